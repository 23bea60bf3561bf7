/*
 * HTTP client callback that builds one heartbeat POST to a peer node and reports how it went.
 * getHttpRequest fills the request and, when tracing, records the start time that
 * receiveHttpResponse later subtracts, so the delay is only meaningful when the request is built
 * before the response arrives. The payload carries this node's id, IP and current load, the
 * target's id and IP, and the round's message id. Failures are only logged as warnings, while slow
 * but successful sends are logged at info when tracing is on.
 */
package net.rim.wica.ag.services.cluster.membership;

import net.rim.firefly.http.HttpClientHandler;
import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cluster.ClusterConfig;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;

import org.apache.commons.logging.Log;

public class HeartbeatInvocation
    implements HttpClientHandler
{
    private Node _node;
    /**
     * Set only when tracing; otherwise it stays 0 and is never read, because only the traced
     * branch of receiveHttpResponse uses it.
     */
    private long _invocationTime;
    private boolean _trace;
    private int _msgID;

    private static final Log LOGGER =
        LogFactory.getLog(HeartbeatInvocation.class);
    /**
     * Delay in milliseconds above which a traced, successful heartbeat is reported; 620 ms logs,
     * exactly 500 ms does not since the check is strictly greater.
     */
    private static final long THRESHOLD = 500L;

    public HeartbeatInvocation(Node node, boolean trace, int msgID)
    {
        _node = node;
        _trace = trace;
        _msgID = msgID;
    }

    // *************************************************************************
    // HttpClientHandler interface methods
    // *************************************************************************
    public void getHttpRequest(HttpRequest httpRequest)
        throws Exception
    {
        // Taken before the config is read and the payload packed, so the measured delay includes
        // building the request as well as the round trip.
        if (_trace)
            _invocationTime = System.currentTimeMillis();

        ClusterConfig cfg =
            ClusterServiceFactory.createClusterService().getConfig();
        Node self = cfg.getNode();

        MessagePayload payload = new MessagePayload();
        payload.setMessageType(MessageType.HEARTBEAT);
        payload.setSourceID(cfg.getID());
        payload.setSourceIP(cfg.getHostIP());
        payload.setDestinationID(_node.getID());
        payload.setDestinationIP(_node.getIP());
        payload.setNodeLoad(self.getLoad());
        payload.setMessageID(_msgID);

        httpRequest.setMethod(HttpMethod.POST);
        httpRequest.setBody(payload.pack());
    }

    public void onError(Throwable e)
    {
        LogMessage logMsg =
            LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
                                     ErrorCode.CLUSTER_MEMBERSHIP_HEARTBEAT_SEND_FAILURE);
        logMsg.addException(e);
        logMsg.addParm(ErrorCode.PARM_NODE_ID, _node.getID());
        logMsg.addParm(ErrorCode.PARM_MSG_ID, _msgID);

        LOGGER.warn(logMsg, e);
    }

    public void receiveHttpResponse(HttpResponse httpResponse)
        throws Exception
    {
        // Any status other than 200, even another 2xx code, counts as a send failure; it is only
        // logged, nothing is thrown.
        if (httpResponse.getStatusCode() != 200)
        {
            LogMessage logMsg =
                LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
                                         ErrorCode.CLUSTER_MEMBERSHIP_HEARTBEAT_SEND_FAILURE);
            logMsg.addParm(ErrorCode.PARM_NODE_ID, _node.getID());
            logMsg.addParm(ErrorCode.PARM_MSG_ID, _msgID);
            logMsg.addParm(ErrorCode.PARM_STATUS_DESCRIPTION,
                           httpResponse.getStatusDescription());
            LOGGER.warn(logMsg);
        }
        else if (_trace)
        {
            // For example, a start of 10000 and a response at 10750 give 750 ms, which exceeds the
            // threshold and is logged as the timeout parameter.
            long delay = System.currentTimeMillis() - _invocationTime;

            if (delay > THRESHOLD)
            {
                LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
                                             ErrorCode.CLUSTER_MEMBERSHIP_HEARTBEAT_SEND_DELAY);
                logMsg.addParm(ErrorCode.PARM_NODE_ID, _node.getID());
                logMsg.addParm(ErrorCode.PARM_MSG_ID, _msgID);
                logMsg.addParm(ErrorCode.PARM_TIMEOUT, delay);
                LOGGER.info(logMsg);
            }
        }
    }
}
