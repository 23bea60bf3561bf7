/*
 * Declares storage operations for scheduled push jobs: creating a job with its device groups,
 * loading jobs, stepping through and retiring groups, and retiring whole jobs. init must run
 * before the rest, because it sets up the location they read and write.
 */
package net.rim.wica.ag.console.services.schedule;

import java.util.Date;
import java.util.List;

import net.rim.wica.ag.console.entities.JobGroup;
import net.rim.wica.ag.console.entities.ScheduleJob;
import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;

public interface ScheduleJobsDAO
{
	/**
	 * Push action codes; the implementation's loadAllJobs rejects any stored action outside
	 * PUSH_INSTALL to PUSH_UPGRADE.
	 */
	public final static int PUSH_INSTALL = 1;
	public final static int PUSH_UNINSTALL = 2;
	public final static int PUSH_UPGRADE = 3;

	public ScheduleJob newJob(ServerInfo serverInfo, String uri, String appName, String version, String vendor, boolean endorsed,
		                      String bundleURL, int pushAction, Date startTime, long interval, int groupSize, String[] devices)
		              		  throws ServiceNotAvailableException;
	public List<ScheduleJob> loadAllJobs()  throws ServiceNotAvailableException;
	public List<ScheduleJob> loadJobs(ServerInfo serverInfo)  throws ServiceNotAvailableException;
	public JobGroup getNextGroupForJob(String jobID)  throws ServiceNotAvailableException;
	public void completeGroup(String jobID, String groupID, int reason)  throws ServiceNotAvailableException;
	public void completeJob(String jobID, int reason)  throws ServiceNotAvailableException;
	/**
	 * Devices of every group not yet completed for the job, or null when none are left.
	 */
	public String[] getRemainingDevices(String jobID)  throws ServiceNotAvailableException;
	public void init(String rootFolder)  throws ServiceNotAvailableException;
}
