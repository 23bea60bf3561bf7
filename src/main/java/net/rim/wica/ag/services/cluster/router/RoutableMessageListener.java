package net.rim.wica.ag.services.cluster.router;

import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;

import org.apache.commons.logging.Log;

/**
 * A service that receives Routable Message forwarded from other nodes in
 * the cluster.
 */
public class RoutableMessageListener implements HttpServlet {

  private static final Log LOGGER = LogFactory.getLog(RoutableMessageListener.class);

  public void onError(Throwable e) {

  }

  /**
   * Receive a Routable Message request from another node in the cluster.
   */
  public void receive(HttpRequest httpRequest, HttpResponse httpResponse) {

    if (!ClusterServiceFactory.createClusterService().getState().equals(
        ManagedService.State.STARTED)) {
      // Cluster Service has not been started - inform caller that requested
      // resource cannot be found.
      httpResponse.setStatusCode(404);
      httpResponse.setStatusDescription("Resource Not Found");
      httpResponse.complete();
      return;
    }

    ForwardedRoutableMessage forwardedMessage;
    try {
      forwardedMessage = new ForwardedRoutableMessage(
          httpRequest.getBody(), httpResponse);
    } catch (Exception e) {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
          ErrorCode.CLUSTER_ROUTING_FAILURE);
      logMsg.addException(e);
      LOGGER.warn(logMsg);
      httpResponse.setStatusCode(400);
      httpResponse.setStatusDescription("Bad request.");
      httpResponse.complete();
      return;
    }

    // Confirm that this node is the destination.
    ClusterService svc = ClusterServiceFactory.createClusterService();
    if (!svc.getConfig().getID().equals(
        forwardedMessage.getDestNodeID())) {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
          ErrorCode.CLUSTER_ROUTING_REJECTION);
      logMsg.addParm(ErrorCode.PARM_NODE_ID, forwardedMessage.getDestNodeID());
      logMsg.addParm(ErrorCode.PARM_DEVICE_ID, forwardedMessage.getDeviceID());
      LOGGER.warn(logMsg);

      forwardedMessage.complete(RoutingUtility.packResult(forwardedMessage.getDeviceID(),
          null, new RoutingErrorException(ErrorCode.CLUSTER_ROUTING_REJECTION)));
      return;
    }

    // This node is the destination, so route it.
    svc.getRouter().route(forwardedMessage);
  }

}
