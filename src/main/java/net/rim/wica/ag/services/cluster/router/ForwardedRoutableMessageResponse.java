/*
 * Carries a forwarded message's outcome back to the requesting node: either a payload or an
 * exception that stopped delivery. serialize writes the encoded exception and then the payload, so
 * deserialize must read them in that same order. HttpRoutingInvocation builds one with the
 * no-argument constructor and then fills its fields through deserialize.
 */
package net.rim.wica.ag.services.cluster.router;

import net.rim.wica.ag.base.stream.BinaryInputStream;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.base.stream.BinaryStreamException;

/**
 * Response to the requesting node when a <code>RoutableMessage</code> is
 * forwarded.
 */
class ForwardedRoutableMessageResponse {

  private byte[] _payload;
  private Exception _exception;

  ForwardedRoutableMessageResponse(byte[] payload, Exception e) {
    _payload = payload;
    _exception = e;
  }

  ForwardedRoutableMessageResponse() {
  }

  byte[] getPayload() {
    return _payload;
  }

  Exception getException() {
    return _exception;
  }

  byte[] serialize() throws BinaryStreamException {
    byte[] exception = RoutingUtility.serializeException(_exception);
    BinaryOutputStream bos = new BinaryOutputStream();
    bos.writeBytes(exception);
    bos.writeBytes(_payload);
    return bos.toByteArray();
  }

  void deserialize(byte[] bytes) throws Exception {
    BinaryInputStream bis = new BinaryInputStream(bytes);

    byte[] exception = bis.readBytes();
    _exception = RoutingUtility.deserializeException(exception);
    _payload = bis.readBytes();
  }

}
