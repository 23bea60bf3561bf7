/*
 * Reacts to peer failures. At start, ClusterServiceImpl arms a NODE_DOWN event for each peer with
 * this singleton as listener, going through the cluster service's membership. When the event
 * fires, the handler stops forwarding to that peer, moves its devices to the surviving nodes and
 * then drops its route. Arming needs the service's membership to exist already.
 */
package net.rim.wica.ag.services.cluster;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cluster.assignment.AssignmentStorageException;
import net.rim.wica.ag.services.cluster.membership.MembershipEvent;
import net.rim.wica.ag.services.cluster.membership.MembershipEventListener;

import org.apache.commons.logging.Log;

/**
 * Failover is a class that handles failover scenario for the node membership.
 */
public class Failover implements MembershipEventListener
{
    private static Failover _self = null;
    private static final Log LOGGER = LogFactory.getLog(Failover.class);
    
    /**
     * Lazy creation under the class lock gives every caller the same listener object.
     */
    public static synchronized Failover getInstance()
    {
        if (_self == null)
        {
            _self = new Failover();
        }
        return _self;
    }
    
    /**
     * Arm event NODE_DOWN for the given node. Whenever a peer goes down
     * it will notify this class about the occurrence of the NODE_DOWN event.
     * 
     * @param nodeID node ID.
     */
    public void armEventNodeDown(String nodeID)
    {
        // The factory returns the cluster service singleton, whose getMembership is non-null only
        // once handleStart has built it.
        ClusterService svc = ClusterServiceFactory.createClusterService();
        svc.getMembership().armEvent(MembershipEvent.NODE_DOWN_EVENT, nodeID, this);
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.cluster.membership.MembershipEventListener#handleEvent(net.rim.wica.ag.services.cluster.membership.MembershipEvent, java.lang.String)
     */
    public void handleEvent(MembershipEvent event, String nodeID)
    {
        // Other event kinds are ignored.
        if (event.isNodeDownEvent())
        {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_PEER_IS_DOWN_EVENT);
            logMsg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
            LOGGER.info(logMsg);
            
            // Stop message forwarding to this node
            ClusterService svc = ClusterServiceFactory.createClusterService();
            // Suspending first keeps new messages off the dead node while its assignments move;
            // the route is still released at the end when reassignment fails, because that storage
            // error is only logged here.
            svc.getRouter().suspendRoute(nodeID);
            
            try
            {
                // Re-assign devices from this node to other nodes
                svc.getAssignment().reassignAllDevices(nodeID);
            }
            catch (AssignmentStorageException e)
            {
                // The failure does not propagate to the membership code that delivered the event.
                logMsg = 
                    LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, ErrorCode.CLUSTER_ASSIGNMENT_REASSIGNMENT_ERROR);
                logMsg.addParm(ErrorCode.PARM_NODE_ID, nodeID);
                logMsg.addException(e);
                LOGGER.error(logMsg);
            }
            
            // Release the route to this node
            svc.getRouter().releaseRoute(nodeID);
        }
    }
}
