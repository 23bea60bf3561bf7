/*
 * Wraps a stored schedule job with static and instance operations that all go through one shared
 * ScheduleJobsDAO. Callers run init with the root folder first. They then either load existing
 * jobs with findAllJobs or create a new one with the many-argument constructor, which writes the
 * job and its device groups before copying the result in. Work is finished by job ID:
 * completeGroup retires one group and refreshes the remaining devices, and completeJob retires
 * every outstanding group and then the job itself.
 */
package net.rim.wica.ag.console.services.schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.rim.wica.ag.console.entities.JobGroup;
import net.rim.wica.ag.console.entities.ScheduleJob;
import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;

public class ScheduleJobBean extends ScheduleJob
{
    /**
     * Shared by every bean, so the folders set by init apply to all later calls.
     */
    private static ScheduleJobsDAO _jobDao = new ScheduleJobsDAOImpl();

    public static void init(String rootDir) throws ServiceNotAvailableException
    {
        _jobDao.init(rootDir);
    }

    /**
     * Each stored job is copied into a new bean; the list is empty when no job file passes the
     * DAO's checks.
     */
    public static List<ScheduleJobBean> findAllJobs()
      throws ServiceNotAvailableException
    {
        ArrayList<ScheduleJobBean> list = new ArrayList<ScheduleJobBean>();
        Iterator<ScheduleJob> iter = _jobDao.loadAllJobs().iterator();

        while (iter.hasNext()) {
            list.add(new ScheduleJobBean(iter.next()));
        }

        return list;
    }

    /**
     * Field references are assigned directly, so the bean shares array and Date objects with job.
     */
    public ScheduleJobBean(ScheduleJob job)
    {
        super();
        this._action = job.getAction();
        this._appName = job.getAppName();
        this._bundleURL = job.getBundleURL();
        this._groupSize = job.getGroupSize();
        this._jobID = job.getJobID();
        this._jobInterval = job.getJobInterval();
        this._mdsisAdmnURL = job.getMdsisAdmnURL();
        this._mdsisSlipURL = job.getMdsisSlipURL();
        this._startTime = job.getStartTime();
        this._status = job.getStatus();
        this._uri = job.getUri();
        this._vendor = job.getVendor();
        this._version = job.getVersion();
        this._devices = job.getDevices();
        this._actionErrorMessage = job.getActionErrorMessage();
        this._actionErrorTimestamp = job.getActionErrorTimestamp();
        this._bundleEndorsed = job.isBundleEndorsed();
    }

    public ScheduleJobBean(ServerInfo serverinfo, String uri, String appName, String version, String vendor,
      boolean endorsed, String bundleURL, int pushAction, Date startTime, long interval, int groupSize,
      String[] devices)
      throws ServiceNotAvailableException
    {
        // newJob writes the job and group files first; the copy constructor then takes the
        // assigned ID and settings.
        this(_jobDao.newJob(serverinfo, uri, appName, version, vendor, endorsed,
          bundleURL, pushAction, startTime, interval, groupSize, devices));

        // newJob never sets devices on the job it returns, so the given array is assigned here.
        _devices = devices;
    }

    public JobGroup getNextGroup()
      throws ServiceNotAvailableException
    {
        return _jobDao.getNextGroupForJob(_jobID);
    }

    public void completeJob(int reason)
      throws ServiceNotAvailableException
    {
        JobGroup grp = getNextGroup();
        // Each completed group file leaves the jobs folder, so the next lookup finds another group
        // until null ends the loop.
        while (grp != null && grp.getDevices().length > 0)
        {
            _jobDao.completeGroup(_jobID, grp.getGroupID(), reason);
            grp = _jobDao.getNextGroupForJob(_jobID);
        }

        // The job file is retired only after its groups, and reason becomes the status, for
        // example JOB_COMPLETED or JOB_CANCELED.
        _jobDao.completeJob(_jobID, reason);
        _status = reason;
    }

    public void completeGroup(String groupID, int reason)
      throws ServiceNotAvailableException
    {
        _jobDao.completeGroup(_jobID, groupID, reason);
        // Becomes null once no group files remain for this job.
        _devices = _jobDao.getRemainingDevices(_jobID);
    }
}
