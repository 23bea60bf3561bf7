package net.rim.wica.ag.services.cluster.router;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.rim.firefly.http.HttpCall;
import net.rim.firefly.http.HttpClient;
import net.rim.firefly.http.HttpServlet;
import net.rim.mustang.thread.ThreadAllocationException;
import net.rim.mustang.thread.ThreadAllocator;
import net.rim.mustang.thread.ThreadAllocatorFactory;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cluster.assignment.AssignmentNotFoundException;
import net.rim.wica.ag.services.cluster.assignment.AssignmentNotOwnerException;
import net.rim.wica.ag.services.cluster.assignment.AssignmentStorageException;
import net.rim.wica.ag.services.cluster.assignment.Destination;
import net.rim.wica.ag.services.cluster.membership.MembershipEvent;
import net.rim.wica.ag.services.cluster.membership.MembershipEventListener;
import net.rim.wica.ag.services.cluster.membership.Node;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;

import org.apache.commons.logging.Log;

/**
 * Routes an <code>RoutableMessage</code> to the <code>Node</code> that
 * owns it. Routing is always initiated by the peer that initially receives the
 * <code>RoutableMessage</code>. If the peer happens to be the peer that owns
 * the <code>RoutableMessage</code>, the invocation is immediately executed;
 * otherwise, the <code>RoutableMessage</code> is forwarded to the <code>Node</code>
 * that owns it. While the route to the owning peer is suspended, the
 * <code>RoutableMessage</code> is queued. Once the peer comes up, or the route
 * is released, the <code>RoutableMessage</code> is routed again.
 */
public class Router implements MembershipEventListener {

  /**
   * The default maximum thread pool size for the re-routing feature.
   */
  private static final int DFLT_THREAD_POOL_NUM_THREADS = 4;

  /**
   * The default maximum task queue size for the re-routing feature.
   */
  private static final int DFLT_THREAD_POOL_TASK_QUEUE_SIZE = 1600;

  /**
   * A logger for this class
   */
  private static final Log LOGGER = LogFactory.getLog(Router.class);

  /**
   * The URI used for internode routing.
   */
  private static final String ROUTING_URI = "/mds/route";

  private final Map<String, Route> _routes = Collections.synchronizedMap(new HashMap<String, Route>());

  private final ThreadAllocator _threadAllocator = ThreadAllocatorFactory.createThreadAllocator(
      DFLT_THREAD_POOL_NUM_THREADS, DFLT_THREAD_POOL_TASK_QUEUE_SIZE,
      "Rerouting");

  public Router() {
    ListenerService ls = ListenerServiceFactory.getListenerService();
    HttpServlet routerListener = new RoutableMessageListener();
    ls.registerListener(ListenerType.INTER_NODE, ROUTING_URI, routerListener);
  }

  /**
   * Routes a <code>RoutableMessage</code> to this peer or a remote peer.
   * 
   * @param message
   *          The <code>RoutableMessage</code> to be routed.
   */
  public void route(RoutableMessage message) {
    if (message.isForwarded()) {
      routeForwardedMessage(message);
    } else {
      routeOriginalMessage(message);
    }
  }

  /**
   * Destroys the <code>Router</code> service.
   */
  public void destroy() {
    _threadAllocator.destroy();
  }

  private void routeOriginalMessage(RoutableMessage message) {
    // The original node must forward the message we need to determine
    // if this node is the correct node.
    Destination dest = null;
    ClusterService svc = ClusterServiceFactory.createClusterService();
    try {
      dest = svc.getAssignment().lookupAssignment(message.getDeviceID(), true);
      Node self = svc.getConfig().getNode();
      if (self.getID().equals(dest.getID())) {
        // deliver now only if this peer is the correct destination.
        message.complete(message.deliver());

      } else {

        // Forward the RoutableMessage to the peer that owns it.
        // If the route is suspended, the RoutableMessage is queued until
        // the route is unsuspended or released
        Route route = _routes.get(dest.getID());
        if (route == null || !route.addIfSuspended(message)) {
          forward(message, dest);
        }
      }
    } catch (AssignmentStorageException e) {
      logRoutingError(dest, message, e);
      message.complete(null);
      return;
    } catch (AssignmentNotOwnerException e) {
      logRoutingError(dest, message, e);
      message.complete(null);
      return;
    } catch (AssignmentNotFoundException e) {
      logRoutingError(dest, message, e);
      message.complete(null);
      return;
    } finally {
      if (dest != null) {
        svc.getAssignment().returnAssignment(dest);
      }
    }
  }

  private void routeForwardedMessage(RoutableMessage message) {

    Destination dest = null;
    ClusterService svc = ClusterServiceFactory.createClusterService();
    try {
      dest = svc.getAssignment().lookupAssignment(message.getDeviceID(), false);

      byte[] payload = message.deliver();
      message.complete(RoutingUtility.packResult(message.getDeviceID(), payload, null));

    } catch (AssignmentStorageException e) {
      logRoutingError(dest, message, e);
      message.complete(RoutingUtility.packResult(message.getDeviceID(), null, e));
      return;
    } catch (AssignmentNotOwnerException e) {
      logRoutingError(dest, message, e);
      message.complete(RoutingUtility.packResult(message.getDeviceID(), null, e));
      return;
    } catch (AssignmentNotFoundException e) {
      logRoutingError(dest, message, e);
      message.complete(RoutingUtility.packResult(message.getDeviceID(), null, e));
      return;
    } finally {
      if (dest != null) {
        svc.getAssignment().returnAssignment(dest);
      }
    }
  }

  private void logRoutingError(Destination dest, RoutableMessage message,
      Exception e) {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
        ErrorCode.CLUSTER_ROUTING_FAILURE);
    // The destination is unknown when the assignment lookup failed.
    if (dest != null) {
      logMsg.addParm(ErrorCode.PARM_NODE_ID, dest.getID());
    }
    logMsg.addParm(ErrorCode.PARM_DEVICE_ID, message.getDeviceID());
    logMsg.addException(e);
    LOGGER.error(logMsg);
  }

  /**
   * Reroute the forwarded <code>RoutableMessage</code>.
   * 
   * @param message
   *          The <code>RoutableMessage</code> to be forwarded.
   * @param dest
   *          The <code>Node</code> to forward the message to.
   */
  public void handleRoutingError(RoutableMessage message, Destination dest) {

    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
        ErrorCode.CLUSTER_ROUTING_ERROR_HANDLING);
    logMsg.addParm(ErrorCode.PARM_NODE_ID, dest.getID());
    logMsg.addParm(ErrorCode.PARM_DEVICE_ID, message.getDeviceID());
    LOGGER.debug(logMsg);

    // The peer is down - suspend the route and arm the event.
    Route route = _routes.get(dest.getID());
    if (route != null) {
      route.suspend();

      ClusterService svc = ClusterServiceFactory.createClusterService();
      svc.getMembership().armEvent(MembershipEvent.NODE_UP_EVENT, dest.getID(), this);
    }

    try {
      _threadAllocator.allocateThread(new ReroutingTask(message));
    } catch (ThreadAllocationException e) {
      logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
          ErrorCode.CLUSTER_REROUTING_ERROR);
      logMsg.addParm(ErrorCode.PARM_NODE_ID, dest.getID());
      logMsg.addParm(ErrorCode.PARM_DEVICE_ID, message.getDeviceID());
      LOGGER.error(logMsg, e);
      message.complete(null);
    }
  }

  /**
   * Retry an <code>RoutableMessage</code>.
   */
  public void handleRoutingRejection(RoutableMessage message, Destination dest) {
    // We sent to the wrong peer - possibly our assignment data is outdated.
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
        ErrorCode.CLUSTER_ROUTING_REJECTION_HANDLING);
    logMsg.addParm(ErrorCode.PARM_NODE_ID, dest.getID());
    logMsg.addParm(ErrorCode.PARM_DEVICE_ID, message.getDeviceID());
    LOGGER.debug(logMsg);

    ClusterService svc = ClusterServiceFactory.createClusterService();
    svc.getAssignment().removeStaleAssignment(message.getDeviceID());

    try {
      _threadAllocator.allocateThread(new ReroutingTask(message));
    } catch (ThreadAllocationException e) {
      logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
          ErrorCode.CLUSTER_REROUTING_ERROR);
      logMsg.addParm(ErrorCode.PARM_NODE_ID, dest.getID());
      logMsg.addParm(ErrorCode.PARM_DEVICE_ID, message.getDeviceID());
      LOGGER.error(logMsg, e);
      message.complete(null);
    }
  }

  // -------------------------------------------------------------------
  // MembershipEventListener implementation
  // -------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public void handleEvent(MembershipEvent event, String nodeID) {
    if (event.isNodeUpEvent()) {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
          ErrorCode.CLUSTER_PEER_IS_UP_EVENT);
      logMsg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
      LOGGER.info(logMsg);

      Route route = _routes.get(nodeID);
      if (route != null) {
        Set<RoutableMessage> messages = route.unsuspend();
        for (RoutableMessage msg : messages) {
          route(msg);
        }
      }
    }
  }

  /**
   * Release the route to the specified cluster peer. The route is removed
   * and any queued <code>RoutableMessage</code>s are routed again.
   * 
   * @param nodeID
   *          The ID of the peer to release the route.
   */
  public void releaseRoute(String nodeID) {
    Route route = _routes.remove(nodeID);
    if (route != null) {
      Set<RoutableMessage> messages = route.release();
      for (RoutableMessage msg : messages) {
        route(msg);
      }
    }
  }

  /**
   * Suspend the route to the specified cluster peer. Forwarded
   * RoutableMessage are queued for later delivery.
   */
  public void suspendRoute(String nodeID) {
    Route route = _routes.get(nodeID);
    if (route != null) {
      route.suspend();
    }
  }

  /**
   * Create a route for the specified cluster peer.
   */
  public void createRoute(String nodeID) {
    Route route = new Route();
    _routes.put(nodeID, route);

    ClusterService svc = ClusterServiceFactory.createClusterService();
    svc.getMembership().armEvent(MembershipEvent.NODE_UP_EVENT, nodeID, this);
  }

  // -------------------------------------------------------------------
  // Implementation
  // -------------------------------------------------------------------

  /**
   * Forward the <code>RoutableMessage</code> to the specified Node.
   */
  private void forward(RoutableMessage message, Destination dest) {

    ClusterService svc = ClusterServiceFactory.createClusterService();
    URL destURL;
    try {
      destURL = new URL(svc.getConfig().getInterNodeCommunicationProtocol(),
          dest.getIP(), svc.getConfig().getInterNodeCommunicationPort(),
          ROUTING_URI);
    } catch (MalformedURLException e) {
      logRoutingError(dest, message, e);
      message.complete(null);
      return;
    }

    // create the invocation to forward the message
    HttpRoutingInvocation invocation = new HttpRoutingInvocation(message, dest);

    HttpClient client = svc.getHttpClient();
    HttpCall call = client.createHttpCall(destURL, invocation);
    call.send();
  }

  private class ReroutingTask implements Runnable {

    private final RoutableMessage _msg;

    private ReroutingTask(RoutableMessage msg) {
      _msg = msg;
    }

    public void run() {
      Router.this.route(_msg);
    }
  }

}
