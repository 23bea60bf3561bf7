/*
 * Runs one scheduled push job on the timer, one device group per period. Each run checks for
 * cancellation, pushes the job's action to the current group through an admin connection from
 * ScheduleServiceImpl, marks that group done, then either moves to the next group or completes the
 * job and cancels itself. A failure leaves the group in place, so the next period pushes the same
 * devices again, and the third failure stops the task.
 */
package net.rim.wica.ag.console.services.schedule;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.TimerTask;

import net.rim.wica.ag.application.admin.ws.Vendor;
import net.rim.wica.ag.console.entities.JobGroup;
import net.rim.wica.ag.console.entities.ScheduleJob;
import net.rim.wica.ag.console.exception.AuthenticationException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.services.AdminService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScheduleTask extends TimerTask {
    
    private ScheduleJobBean _job;
    /**
     * The group the next run will push; run replaces it only after a successful push.
     */
    private JobGroup _group;

    private static Log _logger = LogFactory.getLog(ScheduleTask.class);
    /**
     * Counts failures over the task's whole life and is never reset, so three failures spread over
     * different groups also stop it.
     */
    private int _retries = 0;

    public ScheduleJob getJob() {
        return _job;
    }
    public void setJob(ScheduleJobBean job) {
        this._job = job;
    }
    
    public JobGroup getGroup() {
        return _group;
    }
    public void setGroup(JobGroup group) {
        this._group = group;
    }
    public ScheduleTask(ScheduleJobBean job, JobGroup group) {
        this._job = job;
        this._group = group;
    }
    
    @Override
    public void run() {
        try {
            
            // 2: cancelled
            if (_job.getStatus() == ScheduleService.JOB_CANCELED) {
                // A job cancelled elsewhere is noticed only at the next period; the task then
                // finishes it with result 2 and leaves the timer.
                completeJob(ScheduleService.JOB_CANCELED);
                return;
            }
            
            // 3: executing
            _job.setStatus(ScheduleService.JOB_IN_PROGRESS);

            pushMsg();
            
            // Reached only when pushMsg returned without throwing, so a group is never marked done
            // after a failed push.
            _job.completeGroup(_group.getGroupID(), 1);

            if(_logger.isDebugEnabled()) {
                _logger.debug("Admin Console Scheduler: Executed scheduled task. Jobid: " + _job.getJobID() + 
                              " Groupid: " + _group.getGroupID() + 
                              "Pushed Msg to " + Arrays.toString(_group.getDevices()));
            }
            
            JobGroup grp = _job.getNextGroup();
            // No further group, or an empty one, means every device has been handled.
            if (grp == null || grp.getDevices().length == 0) {               
                completeJob(ScheduleService.JOB_COMPLETED);
            } else {
                setGroup(grp);
            }
            
        } catch (Exception e) {
            _logger.error("Admin Console Scheduler: Error executing scheduled task. Jobid: " + _job.getJobID() + 
                    " Groupid: " + _group.getGroupID() + 
                    " " + e);
 
            // Before the third failure the exception is only logged; the task stays on the timer
            // and retries at the next period.
            _retries++;
            if (_retries >= 3 ){
                _logger.info("Admin Console Scheduler: Error executing scheduled task. Jobid: " + _job.getJobID() + 
                        " Groupid: " + _group.getGroupID() + ". Cancel timer");
                // The error is recorded on the job and the task cancelled, but the job itself is
                // not completed.
                _job.setJobError(e);
                this.cancel();
            }
        }
    }
    
    /**
     * Unlike ScheduleServiceImpl.completeJob, this leaves the job in that class's shared map.
     */
    private void completeJob(int result) throws ServiceNotAvailableException {
        _job.completeJob(result);
        this.cancel();
    }
    
    private void pushMsg() throws ServiceNotAvailableException, RemoteException {
        String[] devices = _group.getDevices();
        // An empty group sends nothing and still counts as a successful run.
        if (devices == null || devices.length == 0) {
            return;
        }
        
        // Cached connection for the job's server; one is made on first use.
        AdminService service = ScheduleServiceImpl.getAdminService(_job.getMdsisAdmnURL(), 
                       _job.getMdsisSlipURL(), false);
        try {
            Vendor ven = new Vendor(_job.getVendor(),null, _job.isBundleEndorsed());
            // Any action code other than 1, 2 or 3 sends nothing.
            if (_job.getAction() == ScheduleService.PUSH_INSTALL) {
                service.installApps(_job.getUri(), _job.getVersion(), ven, _job.getBundleURL(), devices);
                
            } else if (_job.getAction() == ScheduleService.PUSH_UNINSTALL) {
                service.unInstallApps(_job.getUri(), _job.getVersion(), ven, devices);

             } else if (_job.getAction() == ScheduleService.PUSH_UPGRADE) {
                 service.upgradeApps(_job.getUri(), _job.getVersion(), ven, _job.getBundleURL(), devices);
             }

        } catch (AuthenticationException e) {
            // On an authentication failure a fresh connection replaces the cached one so the next
            // attempt logs in again; the exception is still thrown so run counts the failure and
            // the group is not marked done.
            service = ScheduleServiceImpl.getAdminService(_job.getMdsisAdmnURL(), _job.getMdsisSlipURL(), true);
            throw e; //need to re-throw it.
        } 
    }

}
