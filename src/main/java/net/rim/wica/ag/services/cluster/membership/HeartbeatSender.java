/*
 * Timer task that sends one heartbeat to every member node on each run. A non-empty round first
 * bumps the message id, which is then passed to every HeartbeatInvocation and log line of that
 * round, so all messages of one round share an id. For each node it builds the membership URL from
 * the configured protocol, the node's IP and the inter-node port, then creates an HTTP call with a
 * fresh handler and sends it. A RuntimeException is logged as fatal and swallowed, which keeps the
 * timer running later rounds.
 */
package net.rim.wica.ag.services.cluster.membership;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.TimerTask;

import net.rim.firefly.http.HttpCall;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;

import org.apache.commons.logging.Log;

public class HeartbeatSender
    extends TimerTask
{
    private static final Log LOGGER =
        LogFactory.getLog(HeartbeatSender.class);
    /**
     * Starts at 0, so the first non-empty round uses id 1; an empty member list leaves it
     * unchanged, and after Integer.MAX_VALUE it wraps to a negative value.
     */
    private int _msgID;

    public void run()
    {
        try
        {
            List<Node> nodes =
                ClusterServiceFactory.createClusterService().getMembership().
                getMemberNodes();

            // New iteration of heartbeats being sent
            if (!nodes.isEmpty())
                _msgID++;

            for (Node node: nodes)
            {
                // A bad URL for one node is logged inside send and skips only that node, whereas a
                // RuntimeException aborts the rest of the round.
                send(node);
            }
        }
        catch (RuntimeException e)
        {
            LogMessage logMsg =
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
                                         ErrorCode.CLUSTER_MEMBERSHIP_HEARTBEAT_SENDER_TERMINATED);
            logMsg.addParm(ErrorCode.PARM_MSG_ID, _msgID);
            logMsg.addException(e);
            LOGGER.fatal(logMsg);
        }
    }

    private void send(Node node)
    {
        ClusterService svc =
            ClusterServiceFactory.createClusterService();

        // isTracable is read here for the handler and again below for the attempt log, so the two
        // can differ if tracing changes between the reads.
        HeartbeatInvocation handler =
            new HeartbeatInvocation(node, svc.getMembership().isTracable(),
                                    _msgID);
        URL destURL;
        try
        {
            destURL =
                    new URL(svc.getConfig().getInterNodeCommunicationProtocol(),
                            node.getIP(),
                            svc.getConfig().getInterNodeCommunicationPort(),
                            Membership.MEMBERSHIP_URI);
        }
        catch (MalformedURLException e)
        {
            LogMessage logMsg =
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
                                         ErrorCode.CLUSTER_MEMBERSHIP_HEARTBEAT_SEND_FAILURE);
            logMsg.addException(e);
            logMsg.addParm(ErrorCode.PARM_NODE_ID, node.getID());
            logMsg.addParm(ErrorCode.PARM_MSG_ID, _msgID);
            LOGGER.warn(logMsg);
            // No call is created for this node; the other nodes of the round are still sent.
            return;
        }

        HttpCall call =
            svc.getHttpClient().createHttpCall(destURL, handler);

        if (svc.getMembership().isTracable())
        {
            LogMessage logMsg =
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, 
                                         ErrorCode.CLUSTER_MEMBERSHIP_HEARTBEAT_SEND_ATTEMPT);
            logMsg.addParm(ErrorCode.PARM_NODE_ID, node.getID());
            logMsg.addParm(ErrorCode.PARM_MSG_ID, _msgID);
            LOGGER.info(logMsg);
        }

        // The outcome of the call is reported through the handler's callbacks rather than returned
        // here.
        call.send();
    }
}
