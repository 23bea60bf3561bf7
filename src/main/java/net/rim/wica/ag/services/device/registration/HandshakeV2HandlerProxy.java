/*
 * Handles version 2 handshake traffic on the side that talks directly to the device. A hello is
 * answered at once with a ServerHelloV1 carrying the server id and the encoded certificate chain.
 * Register and unregister are not processed here; each is wrapped, together with a new
 * HandshakeV2Handler and the DeviceInitSender, in a routable message and handed to the cluster
 * router. Every failure becomes an error reply through the sender and is not thrown.
 */
package net.rim.wica.ag.services.device.registration;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.pki.CertificateChainException;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairAccessException;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairService;
import net.rim.wica.transport.handshake.EncodedCertificate;
import net.rim.wica.transport.handshake.HandshakeMessageException;
import net.rim.wica.transport.handshake.HandshakeMessageFactory;
import net.rim.wica.transport.handshake.HandshakeMessageHandlerException;
import net.rim.wica.transport.handshake.RegisterV1;
import net.rim.wica.transport.handshake.ServerHelloV1;
import net.rim.wica.transport.handshake.UnregisterV1;

public class HandshakeV2HandlerProxy extends HandshakeHandler
{
  private DeviceInitSender _diSender;
  private HandshakeMessageFactory _hmFactory;

  public HandshakeV2HandlerProxy(HandshakeMessageFactory hmFactory, DeviceInitSender diSender, String remoteAddr)
  {
    super(remoteAddr);
    _hmFactory = hmFactory;
    _diSender = diSender;
  }

  public void handleHello()
  {
    // The hello is created first but sent only after every step below succeeds, so a failure never
    // sends a partial hello.
    ServerHelloV1 serverHelloV1 = _hmFactory.createServerHelloV1(2);

    SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
    ServerKeyPairService skpService = ssf.createServerKeyPairService();

    try {
      Certificate[] certChain = skpService.getCertificateChain();
      // Each certificate is copied in the order the key pair service returns the chain, as the
      // bytes from getEncoded.
      EncodedCertificate[] encodedCertificateChain = new EncodedCertificate[certChain.length];
      for (int i = 0; i < certChain.length; i++) {
        Certificate cert = certChain[i];
        byte[] encodedCert = cert.getEncoded();
        encodedCertificateChain[i] = new EncodedCertificate(encodedCert);
      }
      // Advertises version 2, the same version used to create this message and the OK replies in
      // HandshakeV2Handler.
      serverHelloV1.setServerVersion(2);
      serverHelloV1.setServerId(getServerId());
      serverHelloV1.setServerCertificateChain(encodedCertificateChain);
      byte[] responseMessageBytes = serverHelloV1.serialize();

      _diSender.send(responseMessageBytes);
    }
    //Hello internal errors
    catch (ServerKeyPairAccessException e) {
      // Key pair, chain and encoding failures are server faults and get an internal server error.
      // Only a HandshakeMessageException from building the hello is answered as a bad request.
      logServerCertificateError(e);
      _diSender.sendInternalServerError();
    }
    catch (CertificateChainException e) {
      logServerCertificateError(e);
      _diSender.sendInternalServerError();
    }
    catch (CertificateEncodingException e) {
      logServerCertificateError(e);
      _diSender.sendInternalServerError();
    }
    //other handleHello errors
    catch (HandshakeMessageException e) {
      logHelloMessageError(e);
      _diSender.sendBadRequestError();
    }
    catch (AGException e) {
      logHelloMessageError(e);
      _diSender.sendInternalServerError();
    }
  }

  /**
   * Processing is deferred: the routed message carries the handler and the sender, so the reply is
   * sent after routing. Any failure while creating or routing the message, including a
   * HandshakeMessageException, gets an internal server error.
   */
  public void handleRegister(RegisterV1 m)
  {
    try {
      HandshakeV2Handler handler = new HandshakeV2Handler(_hmFactory, getRemoteAddress());
      DeviceRegistrationV2RoutableMessage rm = new DeviceRegistrationV2RoutableMessage(m, handler, _diSender);
      ClusterService svc = ClusterServiceFactory.createClusterService();
      svc.getRouter().route(rm);
    }
    catch (LifecycleException e) {
      _diSender.sendInternalServerError();
    }
    catch (HandshakeMessageException e) {
      _diSender.sendInternalServerError();
    }
  }

  public void handleUnregister(UnregisterV1 m) throws HandshakeMessageHandlerException
  {
    try {
      HandshakeV2Handler handler = new HandshakeV2Handler(_hmFactory, getRemoteAddress());
      DeviceUnregistrationV2RoutableMessage rm = new DeviceUnregistrationV2RoutableMessage(m, handler, _diSender);
      ClusterService svc = ClusterServiceFactory.createClusterService();
      svc.getRouter().route(rm);
    }
    catch (LifecycleException e) {
      _diSender.sendInternalServerError();
    }
    catch (HandshakeMessageException e) {
      _diSender.sendInternalServerError();
    }
  }


  /**
   * The same lookup as in HandshakeV2Handler: the admin service's id, read on each call.
   */
  private long getServerId()
    throws AGException
  {
    AdminService adminService = AdminServiceFactory.createAdminService();
    return adminService.getID();
  }

}
