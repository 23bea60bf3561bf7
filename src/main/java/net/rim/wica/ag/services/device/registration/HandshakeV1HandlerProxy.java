/*
 * Hands version 1 register and unregister requests to the cluster router instead of processing
 * them here. Each call builds a fresh HandshakeV1Handler for the same remote address and wraps it,
 * the request fields and the shared DeviceInitSender in a routable message. The only failure
 * handled is a LifecycleException, which is answered with an internal server error through the
 * sender.
 */
package net.rim.wica.ag.services.device.registration;

import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.lifecycle.LifecycleException;

public class HandshakeV1HandlerProxy extends HandshakeHandler
{
  private DeviceInitSender _diSender;

  public HandshakeV1HandlerProxy(DeviceInitSender diSender, String remoteAddr)
  {
    super(remoteAddr);
    _diSender = diSender;
  }

  public void handleV1Regsiter(String pin, String reVersion, byte[] devicePublicKey)
  {
    try {
      HandshakeV1Handler h = new HandshakeV1Handler(getRemoteAddress());
      // The sender travels inside the routed message, so the reply comes from wherever the router
      // delivers it, not from this method.
      DeviceRegistrationV1RoutableMessage rm =  new DeviceRegistrationV1RoutableMessage(pin, devicePublicKey, reVersion, h, _diSender);
      ClusterService svc = ClusterServiceFactory.createClusterService();
      svc.getRouter().route(rm);
    }
    catch (LifecycleException e)
    {
      _diSender.sendInternalServerError();
    }
  }

  public void handleV1Unregsiter(String pin)
  {
    try {
      HandshakeV1Handler h = new HandshakeV1Handler(getRemoteAddress());
      DeviceUnregistrationV1RoutableMessage rm =  new DeviceUnregistrationV1RoutableMessage(pin, h, _diSender);
      ClusterService svc = ClusterServiceFactory.createClusterService();
      svc.getRouter().route(rm);
    }
    catch (LifecycleException e)
    {
      _diSender.sendInternalServerError();
    }
  }

}
