/*
 * Rebuilds a message forwarded by another node from an HTTP request body, and answers that node
 * through the held HTTP response. The body holds the destination node ID, the message class name
 * and the message bytes, in the order HttpRoutingInvocation writes them. Delivery, device ID and
 * serialization pass to the rebuilt message, and complete sends the result back as a 200 reply.
 */
package net.rim.wica.ag.services.cluster.router;

import net.rim.firefly.http.HttpResponse;
import net.rim.wica.ag.base.stream.BinaryInputStream;

/**
 * A <code>RoutableMessage</code> that has been forwarded from another
 * <code>Node</code>.
 */
public class ForwardedRoutableMessage implements RoutableMessage {

  private RoutableMessage _delegate;

  private HttpResponse _response;

  private String _destNodeID;

  public ForwardedRoutableMessage(byte[] payload, HttpResponse response)
      throws Exception {

    // deserialize delegate RoutableMessage
    try {
      BinaryInputStream bis = new BinaryInputStream(payload);
      _destNodeID = bis.readString();
      String className = bis.readString();
      // The class is loaded without running its static initializers. A class that does not
      // implement RoutableMessage fails at asSubclass, and RoutableMessageListener answers 400 to
      // any failure here.
      Class clazz = Class.forName(className, false, ForwardedRoutableMessage.class.getClassLoader());
      _delegate = (RoutableMessage) clazz.asSubclass(RoutableMessage.class).newInstance();
      byte[] messageContent = bis.readBytes();
      _delegate.deserialize(messageContent);
    } catch (Exception e) {
      throw new Exception(e);
    }

    _response = response;
  }

  public void complete(byte[] result) {
    _response.setStatusCode(200);
    _response.setStatusDescription("Ok");
    _response.setBody(result);
    _response.complete();
  }

  public byte[] deliver() {
    return _delegate.deliver();
  }

  public void deserialize(byte[] plain)
      throws RoutableMessageSerializationException {
    _delegate.deserialize(plain);
  }

  public long getDeviceID() {
    return _delegate.getDeviceID();
  }

  public byte[] serialize() throws RoutableMessageSerializationException {
    return _delegate.serialize();
  }

  public String getDestNodeID() {
    return _destNodeID;
  }

  public boolean isForwarded() {
    return true;
  }

}
