/*
 * Keeps one static timer that drives scheduled push jobs (install, uninstall or upgrade of an
 * application on a set of devices) and a static map of the jobs still tracked in memory. start
 * reloads every stored job. The schedule methods build new ones. Both take the job's first device
 * group, finish the job at once if that group is missing or empty, and otherwise register a
 * ScheduleTask that pushes one group per timer period. Tasks share the admin connections cached
 * here by admin URL. The maps are created on the first start, so start must run before any other
 * method.
 */
package net.rim.wica.ag.console.services.schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.rim.wica.ag.console.entities.JobGroup;
import net.rim.wica.ag.console.entities.ScheduleJob;
import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.services.AdminService;
import net.rim.wica.ag.console.services.ServiceLocator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScheduleServiceImpl implements ScheduleService {

    /**
     * One timer thread serves every job, so tasks run one after another and a slow push delays the
     * rest; stop cancels it for all jobs at once and start makes a new one.
     */
    private static Timer _timer = new Timer();
    
    /**
     * Admin connections keyed by admin URL and reused by every job aimed at the same server; null
     * until the first start.
     */
    private static Map<String, AdminService> _adminMap;
    
    /**
     * Jobs still tracked, keyed by job ID; entries leave through completeJob or when
     * getPendingJobs finds them cancelled or completed.
     */
    private static Map<String, ScheduleJobBean> _jobMap;
    
    private static Log _logger = LogFactory.getLog(ScheduleTask.class);
    
    /**
     * Set only at the end of start, so a second start keeps the existing maps and adds the
     * reloaded jobs to them.
     */
    private static boolean _inited = false;
    
    public static AdminService getAdminService(String adminURL, String slipURL, boolean retry) throws ServiceNotAvailableException {
        // With retry false a cached connection is returned as is; with retry true, or when none is
        // cached, a new one is connected and replaces the entry, which is how a task recovers
        // after an authentication failure.
        AdminService ret = _adminMap.get(adminURL);
        if (ret == null || retry) {
            ret = ServiceLocator.getAdminService();
            ret.connectToMDSSAdmin(adminURL, slipURL);
            _adminMap.put(adminURL, ret);
        }
        return ret;
    }

    public void start(String appRootFolder) throws ServiceNotAvailableException {
        if(!_inited) {
            _adminMap = new HashMap<String, AdminService>();
            _jobMap = new HashMap<String, ScheduleJobBean>();
        }
        // A timer cancelled by stop cannot take tasks again, so a start after stop makes a new one.
        if(_timer == null) {
            _timer = new Timer();
        }

        ScheduleJobBean.init(appRootFolder);

        List<ScheduleJobBean> joblist = ScheduleJobBean.findAllJobs();
        // One timestamp for the whole loop, so every job is judged against the same moment.
        long now = System.currentTimeMillis();

        for (ScheduleJobBean job : joblist) {
            JobGroup grp = job.getNextGroup();
            // A job with no group left, or an empty one, is closed as completed (1) and never
            // reaches the map or the timer.
            if (grp == null || grp.getDevices().length == 0) {
                job.completeJob(JOB_COMPLETED);
                continue;
            }

            // 4: not started yet, 3: executing
            if (job.getStartTime().getTime() > now) {
                job.setStatus(JOB_PENDING);
            } else {
                job.setStatus(JOB_IN_PROGRESS);
            }

            _jobMap.put(job.getJobID(), job);
            
            ScheduleTask task = new ScheduleTask(job, grp);
            // Timer.schedule uses fixed delay: a start time already past runs the task at once,
            // and each later run comes one interval after the previous one actually began.
            _timer.schedule(task, task.getJob().getStartTime(), task
                    .getJob().getJobInterval());
        }

        _inited = true;
    }
 
   
    public void schedulePushInstall(ServerInfo serverinfo, String uri, String appName, String version,
            String vendor, boolean isBundleEndorsed, String bundleURL, Date startTime, long interval, int grouptSize, String[] devices) throws ServiceNotAvailableException {

        // Action code 1 means install; ScheduleTask maps 1, 2 and 3 to install, uninstall and
        // upgrade.
        createScheduleTask(serverinfo, uri, appName, version, vendor, isBundleEndorsed, bundleURL, 1, 
                startTime, interval, grouptSize, devices);
    }

    public void schedulePushUninstall(ServerInfo serverinfo, String uri, String appName, String version,
            String vendor, boolean isBundleEndorsed, Date startTime, long interval, int grouptSize, String[] devices) throws ServiceNotAvailableException {

           // An uninstall needs no bundle, so an empty bundle URL is stored.
           createScheduleTask(serverinfo, uri, appName, version, vendor, isBundleEndorsed, "", 2, 
               startTime, interval, grouptSize, devices);
    }
    
    public void schedulePushUpgrade(ServerInfo serverinfo, String uri, String appName, String version,
            String vendor, boolean isBundleEndorsed, String bundleURL, Date startTime, long interval, int grouptSize, String[] devices) throws ServiceNotAvailableException {
        
        createScheduleTask(serverinfo, uri, appName, version, vendor, isBundleEndorsed, bundleURL, 3, 
                startTime, interval, grouptSize, devices);
    }
    
    public List<ScheduleJob> getPendingJobs(ServerInfo info) throws ServiceNotAvailableException {
        ArrayList<ScheduleJob> jobList = new ArrayList<ScheduleJob>();
        ArrayList<String> obList = new ArrayList<String>();
        Iterator iterator = _jobMap.values().iterator();
        while(iterator.hasNext()) {
            ScheduleJob job =  (ScheduleJobBean) iterator.next();
            // Only jobs whose admin URL matches the given server are looked at.
            if(job.getMdsisAdmnURL().equals(info.getAdminURL())) {
				// 2: cancelled, 1: completed
				if (job.getStatus() == JOB_CANCELED || job.getStatus() == JOB_COMPLETED) {
					obList.add(job.getJobID());
				} else {
	                jobList.add(job);
				}
            }
        }
        // Finished jobs are removed after the loop rather than inside it, because removing from
        // the map while iterating its values would throw a ConcurrentModificationException.
        for (String jobID : obList) {
        	_jobMap.remove(jobID);
        }
        return jobList;
    }

    public void stop() {
        _timer.cancel();
        _timer = null;
    }
    
    private void createScheduleTask(ServerInfo serverinfo, String uri, String appName, String version,
            String vendor, boolean isBundleEndorsed, String bundleURL, int pushAction,  Date startTime, long interval, int grouptSize, String[] devices) throws ServiceNotAvailableException {

            // Both URLs are checked before the job is built, so no job is created without a server
            // to connect to.
            String adminURL = serverinfo.getAdminURL();
            if (adminURL == null || "".equals(adminURL)) {
                throw new ServiceNotAvailableException("Admin url is null.");
            }
            
            String slipURL = serverinfo.getSLIPURL();
            if (slipURL == null || "".equals(slipURL)) {
                throw new ServiceNotAvailableException("Slip url is null.");
            }

            // Worked example: an interval of 5 becomes 5 * 60 * 1000 = 300000 ms between group
            // pushes.
            long intv = interval * 60 * 1000; //interval is given in minutes
            ScheduleJobBean job = new ScheduleJobBean(serverinfo, uri, appName, version, vendor, isBundleEndorsed, bundleURL, pushAction, 
                    startTime, intv, grouptSize, devices);
            
            // Same empty-group rule as in start: the new job is completed at once and nothing is
            // scheduled.
            JobGroup grp = job.getNextGroup();
            if (grp == null || grp.getDevices().length == 0) {
                job.completeJob(JOB_COMPLETED);
                return;
            }
            
            _jobMap.put(job.getJobID(), job);

            ScheduleTask task = new ScheduleTask(job, grp);
            _timer.schedule(task, task.getJob().getStartTime(), task
                    .getJob().getJobInterval());
    }
    

    public  void completeJob(String jobID, int result) throws ServiceNotAvailableException {
        // Unknown or already removed IDs are ignored; otherwise the status is set and the entry
        // removed before the job's own completeJob runs.
        ScheduleJobBean job = _jobMap.get(jobID);
        if (job != null) {
            job.setStatus(result);
            _jobMap.remove(jobID);
            job.completeJob(result);
            if(_logger.isDebugEnabled()) {
                // Result 2 is logged as a cancel, any other value as a completion.
                if (result == JOB_CANCELED) {
                    _logger.debug("Admin Console Scheduler: job. Jobid: " + jobID + " canceled!");
                } else {
                    _logger.debug("Admin Console Scheduler: job. Jobid: " + jobID + " completed!");
                }
            }
        }
    }

    public ScheduleJob getJob(String jobID) {
        // Returns null for IDs never added or already removed.
        return _jobMap.get(jobID);
    }

}
