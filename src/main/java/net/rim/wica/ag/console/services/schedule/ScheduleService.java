/*
 * Declares the scheduling service: starting and stopping it on a folder, scheduling install,
 * uninstall and upgrade pushes to devices in timed groups, and listing, finding or completing
 * jobs. The status codes also serve as completion reasons, and the storage layer writes a Canceled
 * header only for JOB_CANCELED.
 */
package net.rim.wica.ag.console.services.schedule;

import java.util.Date;
import java.util.List;

import net.rim.wica.ag.console.entities.ScheduleJob;
import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;

public interface ScheduleService
{
    /**
     * These codes are also the reason given to completeJob; ScheduleJobBean stores that reason as
     * the job's status.
     */
    public final static int JOB_ERROR = -1;
    public final static int JOB_COMPLETED = 1;
    public final static int JOB_CANCELED = 2;
    public final static int JOB_IN_PROGRESS = 3;
    public final static int JOB_PENDING = 4;

    /**
     * Same values as ScheduleJobsDAO's push actions, so codes pass between the two unchanged.
     */
    public final static int PUSH_INSTALL = 1;
    public final static int PUSH_UNINSTALL = 2;
    public final static int PUSH_UPGRADE = 3;

    void start(String folder)
      throws ServiceNotAvailableException;

    void schedulePushInstall(ServerInfo serverInfo, String uri, String appName, String version, String vendor, boolean endorsed,
                             String bundleURL, Date startTime, long intervalMs, int groupSize, String[] devices)
      throws ServiceNotAvailableException;

    /**
     * Uninstall takes no bundle URL; the storage layer records an empty one when none is given.
     */
    void schedulePushUninstall(ServerInfo serverInfo, String uri, String appName, String version, String vendor, boolean endorsed,
                               Date startTime, long intervalMs, int groupSize, String[] devices)
      throws ServiceNotAvailableException;
    
    void schedulePushUpgrade(ServerInfo serverInfo, String uri, String appName, String version, String vendor, boolean endorsed,
      String bundleURL, Date startTime, long intervalMs, int groupSize, String[] devices)
      throws ServiceNotAvailableException;
    
    void stop();

    List<ScheduleJob> getPendingJobs(ServerInfo serverInfo)
      throws ServiceNotAvailableException;

    void completeJob(String jobid, int reason)
      throws ServiceNotAvailableException;
    
    ScheduleJob getJob(String jobID);
}
