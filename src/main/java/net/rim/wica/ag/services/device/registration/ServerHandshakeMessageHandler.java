/*
 * Dispatches each incoming handshake message by its type, as the server end of a
 * HandshakeMessageHandler. A client hello is answered according to the server version the factory
 * picks for the device's version. Register and unregister always go to a fresh
 * HandshakeV2HandlerProxy. Message types that only a server sends are answered with a bad request.
 */
package net.rim.wica.ag.services.device.registration;

import net.rim.wica.transport.handshake.ClientHello;
import net.rim.wica.transport.handshake.ClientHelloV1;
import net.rim.wica.transport.handshake.FailureV1;
import net.rim.wica.transport.handshake.HandshakeMessageException;
import net.rim.wica.transport.handshake.HandshakeMessageFactory;
import net.rim.wica.transport.handshake.HandshakeMessageHandler;
import net.rim.wica.transport.handshake.HandshakeMessageHandlerException;
import net.rim.wica.transport.handshake.OkV1;
import net.rim.wica.transport.handshake.RegisterV1;
import net.rim.wica.transport.handshake.ServerHello;
import net.rim.wica.transport.handshake.ServerHelloV1;
import net.rim.wica.transport.handshake.UnregisterV1;

public class ServerHandshakeMessageHandler extends HandshakeHandler implements HandshakeMessageHandler
{
  private HandshakeMessageFactory _hmf;
  private DeviceInitSender _sender;
  /**
   * Kept alongside the value given to the superclass so it can be passed to each proxy this class
   * creates.
   */
  private String _remoteAddr;

  public ServerHandshakeMessageHandler(HandshakeMessageFactory hmFactory, DeviceInitSender diSender, String remoteAddr)
  {
    super(remoteAddr);
    _hmf = hmFactory;
    _sender = diSender;
    _remoteAddr = remoteAddr;
  }

  private void handleClientHello(ClientHello m)
  {
    int deviceSecurityVersion = m.getDeviceVersion();
    int serverSecurityVersion = _hmf.getServerVersion(deviceSecurityVersion);
    // A result of -1 is echoed back in a plain ServerHello, and a result of 2 is answered by the
    // version 2 proxy. Any other result gets no reply at all.
    if (serverSecurityVersion == -1 ) {
      try {
        ServerHello serverHello = _hmf.createServerHello();
        serverHello.setServerVersion(-1);
        byte[] responseMessageBytes = serverHello.serialize();
        _sender.send(responseMessageBytes);
      }
      catch (HandshakeMessageException e) {
        // A failure to serialize is only logged; the device is sent nothing.
        logHelloMessageError(e);
      }
    } else  if (serverSecurityVersion == 2) {
      HandshakeV2HandlerProxy hV2Handler = new HandshakeV2HandlerProxy(_hmf, _sender, _remoteAddr);
      hV2Handler.handleHello();
    }
  }

  @Override
  public void handleMessage(ClientHello m) throws HandshakeMessageHandlerException
  {
    handleClientHello(m);
  }

  @Override
  public void handleMessage(ServerHello m) throws HandshakeMessageHandlerException
  {
    handleInvalidMessage();
  }

  @Override
  public void handleMessage(ClientHelloV1 m) throws HandshakeMessageHandlerException
  {
    handleClientHello(m);
  }

  @Override
  public void handleMessage(ServerHelloV1 m) throws HandshakeMessageHandlerException
  {
    handleInvalidMessage();
  }

  @Override
  public void handleMessage(RegisterV1 m) throws HandshakeMessageHandlerException
  {
    // Register is not gated on an earlier hello or a version check here; the message goes straight
    // to the version 2 proxy.
    HandshakeV2HandlerProxy hV2Handler = new HandshakeV2HandlerProxy(_hmf, _sender, _remoteAddr);
    hV2Handler.handleRegister(m);
  }

  @Override
  public void handleMessage(UnregisterV1 m) throws HandshakeMessageHandlerException
  {
    HandshakeV2HandlerProxy hV2Handler = new HandshakeV2HandlerProxy(_hmf, _sender, _remoteAddr);
    hV2Handler.handleUnregister(m);
  }

  @Override
  public void handleMessage(OkV1 m) throws HandshakeMessageHandlerException
  {
    handleInvalidMessage();
  }

  @Override
  public void handleMessage(FailureV1 m) throws HandshakeMessageHandlerException
  {
    handleInvalidMessage();
  }

  /**
   * Logs and replies with a bad request without throwing, so the declared
   * HandshakeMessageHandlerException never comes from these paths.
   */
  private void handleInvalidMessage()
  {
    logInvalidMessage();
    _sender.sendBadRequestError();
  }

}
