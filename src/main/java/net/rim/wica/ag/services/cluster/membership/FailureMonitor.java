/*
 * Timer task that asks the cluster membership to refresh the topology and terminates the server
 * process if the refresh reports failure or throws. Each run fetches the cluster service anew from
 * the factory. A MembershipException or any RuntimeException is logged as an error with the
 * shutting-down-node code before termination, so no exception leaves run; one escaping would
 * cancel the whole java.util.Timer.
 */
package net.rim.wica.ag.services.cluster.membership;

import java.util.TimerTask;

import net.rim.wica.ag.ProcessMgr;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;

import org.apache.commons.logging.Log;

public class FailureMonitor
  extends TimerTask
{
  private static final Log LOGGER = LogFactory.getLog(FailureMonitor.class);

  public void run()
  {
    try
    {
      ClusterService svc = ClusterServiceFactory.createClusterService();
      
      if (!svc.getMembership().updateClusterTopology())
        // Topology update failed; terminate the server process
        ProcessMgr.getInstance().
                terminateServerProcess(ServerMgr.ServerShutdownReason.PROCESS_SHUTDOWN);
    }
    catch (MembershipException e)
    {
      LogMessage logMsg =
        LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, 
                                 ErrorCode.CLUSTER_MEMBERSHIP_SHUTTING_DOWN_NODE);
      logMsg.addException(e);

      LOGGER.error(logMsg, e);

      ProcessMgr.getInstance().
        terminateServerProcess(ServerMgr.ServerShutdownReason.PROCESS_SHUTDOWN);
    }
    catch (RuntimeException e)
    {
      LogMessage logMsg =
        LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME, 
                                 ErrorCode.CLUSTER_MEMBERSHIP_SHUTTING_DOWN_NODE);
      logMsg.addException(e);

      LOGGER.error(logMsg, e);

      ProcessMgr.getInstance().
        terminateServerProcess(ServerMgr.ServerShutdownReason.PROCESS_SHUTDOWN);
    }
  }
}
