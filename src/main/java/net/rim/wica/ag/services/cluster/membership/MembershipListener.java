/*
 * Handles inter-node membership messages. It unpacks the request body into a MessagePayload,
 * checks that the message is addressed to this node, and then either registers the sender or
 * records its heartbeat. Registration adds the node to Membership, creates a route to it and arms
 * a node-down event through Failover; heartbeats go to processHeartbeatRequest. Every path ends
 * the response with a single complete call: status 404 for bad content, wrong destination or
 * unknown type, and 200 otherwise.
 */
package net.rim.wica.ag.services.cluster.membership;

import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cluster.Failover;
import net.rim.wica.ag.services.cluster.router.Router;

import org.apache.commons.logging.Log;

/**
 * Listener class responsible for accepting and processing node status reports.
 *
 */
public class MembershipListener implements HttpServlet {

  /* *****************************************************************************************************************/
  // Constants
  /* *****************************************************************************************************************/

  /**
   * Logger.
   */
  private static final Log LOGGER = LogFactory.getLog(MembershipListener.class);

  /**
   * Amount of time we are willing to accept as a delay for report processing
   */
  private static final long TOLERABLE_DELAY = 500;

  /* *****************************************************************************************************************/
  // Public Methods
  /* *****************************************************************************************************************/

  /**
   * @see net.rim.firefly.http.HttpServlet#onError(java.lang.Throwable)
   */
  public void onError(Throwable e) {
  	// Do nothing.
  }

  /**
   * @see net.rim.firefly.http.HttpServlet#receive(net.rim.firefly.http.HttpRequest, net.rim.firefly.http.HttpResponse)
   */
  public void receive(HttpRequest httpRequest, HttpResponse httpResponse) {
    // Taken before unpacking, so the trace measurement covers the whole handling of the request.
    long invocationTime = System.currentTimeMillis();
    // First, unpack the content
    MessagePayload payload = new MessagePayload();

    try {
      payload.unpack(httpRequest.getBody());
    }	catch (Exception e) {
      // Any exception from unpack, not only malformed content, ends the request here with 404.
      httpResponse.setStatusCode(404);
      httpResponse.setStatusDescription("Cannot extract content of membership message");
      httpResponse.complete();
      return;
    }

    // Now, check if the message is sent to the appropriate destination
    ClusterService svc = ClusterServiceFactory.createClusterService();
    // Both the ID and the host IP must match this node's config; a message with the right ID but
    // another IP is rejected.
    if (!(svc.getConfig().getID().equals(payload.getDestinationID())
        && svc.getConfig().getHostIP().equals(payload.getDestinationIP()))) {
      httpResponse.setStatusCode(404);
      httpResponse.setStatusDescription("Wrong destination");
      httpResponse.complete();
      return;
    }

    String nodeID = payload.getSourceID();
    String nodeIP = payload.getSourceIP();
    Membership membership = svc.getMembership();
    Router router = svc.getRouter();

    // Verify the message type
    MessageType type = payload.getMessageType();
    if (type.isRegistration()) {
      //Add the registering node to the node list
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
          ErrorCode. CLUSTER_MEMBERSHIP_REGISTRATION_RECEIVED);
      logMsg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
      LOGGER.info(logMsg);
      // addNode ignores an ID it already knows, but createRoute and armEventNodeDown below still
      // run when a node registers again.
      membership.addNode(nodeIP, nodeID);
      //Create a new route to the registered node
      router.createRoute(nodeID);
      Failover.getInstance().armEventNodeDown(nodeID);
    } else if (type.isHeartbeat()) {
    	if (svc.getMembership().isTracable()) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
            ErrorCode.CLUSTER_MEMBERSHIP_HEARTBEAT_RECEIVED);
        logMsg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
        logMsg.addParm(ErrorCode.PARM_MSG_ID, payload.getMessageID());
        LOGGER.info(logMsg);
      }
      // A heartbeat from a node not in the membership is dropped inside processHeartbeatRequest
      // but still answered with 200.
      membership.processHeartbeatRequest(nodeID, payload.getNodeLoad());
    } else {
      httpResponse.setStatusCode(404);
      httpResponse.setStatusDescription("Wrong type of membership message");
      httpResponse.complete();
      return;
    }

    // Success response
    httpResponse.setStatusCode(200);
    httpResponse.setStatusDescription("Ok");
    // Only heartbeats are timed, and only in trace mode; for example, 620 ms of handling exceeds
    // the 500 ms tolerance and is logged.
    if (svc.getMembership().isTracable() && type.isHeartbeat()) {
      long delay = System.currentTimeMillis() - invocationTime;
      if (delay > TOLERABLE_DELAY) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
                                                     ErrorCode.CLUSTER_MEMBERSHIP_HEARTBEAT_RECEIVE_DELAY);
        logMsg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
        logMsg.addParm(ErrorCode.PARM_MSG_ID, payload.getMessageID());
        logMsg.addParm(ErrorCode.PARM_TIMEOUT, delay);
        LOGGER.info(logMsg);
      }
    }
    // Called after the timing check, so the logged delay does not include completing the response.
    httpResponse.complete();
  }
}
