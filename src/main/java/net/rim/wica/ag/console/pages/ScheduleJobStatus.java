/*
 * Drives a console page that lists pending scheduled jobs and acts on one chosen by its job ID.
 * activate and every action reload the pending list from the schedule service, so the table
 * reflects changes made by cancellation. The actions cancel a job, open the detail view of the
 * job's application, or open the device list of a job still pending. Status and action codes are
 * compared as plain integers, whose meanings are given in the inline comments.
 */
package net.rim.wica.ag.console.pages;

import java.util.List;

import net.rim.wica.ag.application.admin.ws.AppSearchOption;
import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.console.entities.ScheduleJob;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.BasePage;
import net.rim.wica.ag.console.pages.base.SecureBasePage;
import net.rim.wica.ag.console.services.AdminService;
import net.rim.wica.ag.console.services.schedule.ScheduleService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.Bean;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.bean.EvenOdd;

public abstract class ScheduleJobStatus extends SecureBasePage
{
  private static Log _logger = LogFactory.getLog( ScheduleJobStatus.class );

  // PUBLIC METHOD

  public IPage activate() {

    try {
      // On service unavailability the previously persisted list is left as it was and only an
      // error is shown.
      List<ScheduleJob> joblist = getScheduleService().getPendingJobs( getServerInfo() );
      setPendingJobs( joblist );
    }
    catch ( ServiceNotAvailableException ex)
    {
      String msg = getMessages().getMessage( "no-service" );
      _logger.error( msg , ex );
      addErrorMessage( msg );
    }

    return null;
  }

  public boolean isJobPending() {
    // True only when the list is non-null and has at least one job, so an empty result and a
    // failed first load both show no jobs.
    return ( ( null != getPendingJobs() ) && ( getPendingJobs().size() > 0 ) );
  }

  public IPage doCancelJob( String jobID ) {

    // Stays null for statuses other than 3 and 4, so no info message is shown for them.
    String msg = null;
    try {
      ScheduleService s = getScheduleService();
      ScheduleJob job = s.getJob( jobID );
      if ( null != job ) {
        // status 3: in progress, status 4: waiting to run
        if ( job.getStatus() == ScheduleService.JOB_IN_PROGRESS ) {
          msg = getMessages().getMessage( "job-in-progress-canceled" );
        } else if ( job.getStatus() == ScheduleService.JOB_PENDING ) {
          msg = getMessages().getMessage( "job-canceled" );
        }
        // mark the job as canceled
        s.completeJob( jobID , ScheduleService.JOB_CANCELED );
        if ( msg != null ) {
          addInfoMessage( msg );
        }
      }
      // Reloaded even when the job ID was not found, so a stale row disappears from the table.
      List<ScheduleJob> joblist = s.getPendingJobs( getServerInfo() );
      setPendingJobs( joblist );
    }
    catch ( ServiceNotAvailableException ex)
    {
      msg = getMessages().getMessage( "no-service" );
      _logger.error( msg , ex );
      addErrorMessage( msg );
    }

    return null;
  }
  
  public IPage doViewApp( String jobID ) {

    try {
      ScheduleService s = getScheduleService();
      ScheduleJob job = s.getJob( jobID );
      if ( job != null ) {
        String msg;
        // action 2: uninstall, the application is looked up among the installed ones
        if ( job.getAction() == ScheduleService.PUSH_UNINSTALL ) {
          AdminService admin = getAdminService();
          try{
             Application[] apps = admin.findApplications( job.getUri() , AppSearchOption.URI_PATTERN );
             if ( ( null != apps ) ){
                for ( Application app: apps ) {
                   // The first application found by URI pattern whose version matches, ignoring
                   // case, wins; the rest are not examined.
                   if ( app.getVersion().equalsIgnoreCase( job.getVersion() )){
                      InstalledApplicationDetailView page = getInstalledApplicationDetailView();
                      BasePage p = ( BasePage ) page.activate( app.getID() );
                      if( null != p ){
                         List<String> errors = p.getErrorMessages();
                         // Copies the errors reported by the activated detail page onto this
                         // page's error list before returning the detail page.
                         setErrorMessages( errors );
                      }
                      return page;                      
                   }
                } //End for
             }
             msg = getMessages().format( "app-not-found" , job.getAppName() );
          } catch ( Exception e) {
            msg = getMessages().format( "error-search-app" , job.getAppName() );
            _logger.error( msg , e );
          }
          
          addErrorMessage( msg );
          return null;
        } else {
          // Install and upgrade jobs open the catalogue detail view by the job's URI.
          ApplicationDetailView page = getApplicationDetailView();
          BasePage p = ( BasePage ) page.activate( job.getUri() );
          if( null != p ){
             List<String> errors = p.getErrorMessages();
             setErrorMessages( errors );
          }
          return page;
        }
      }
    }
    catch ( ServiceNotAvailableException ex)
    {
      String msg = getMessages().getMessage( "no-service" );
      _logger.error( msg , ex );
      addErrorMessage( msg );
    }    
    
    // Reached for an unknown job ID with no message, or after a service-unavailable error.
    return null;
  }

  public IPage doViewDevices( String jobID ) {
    // Starts as an empty string, so a pending job whose action is not 1, 2 or 3 opens the device
    // view with an empty message.
    String msg = "";
    List<ScheduleJob> joblist = null;
    try {
      ScheduleService s = getScheduleService();
      ScheduleJob job = s.getJob( jobID );
      if ( null == job ) {
        return null;
      }
      DevicesView page;
      switch ( job.getStatus() ) {
        // Completed or canceled jobs no longer have a device list to show, so the page stays,
        // reports the status and refreshes the pending list.
        case ScheduleService.JOB_COMPLETED: // completed
          msg = getMessages().getMessage( "job-completed" );
          addInfoMessage( msg );
          joblist = getScheduleService().getPendingJobs( getServerInfo() );
          setPendingJobs( joblist );
          return null;
        case ScheduleService.JOB_CANCELED: // canceled
          msg = getMessages().getMessage( "job-canceled" );
          addInfoMessage( msg );
          joblist = getScheduleService().getPendingJobs( getServerInfo() );
          setPendingJobs( joblist );
          return null;
        case ScheduleService.JOB_IN_PROGRESS: // in progress
        case ScheduleService.JOB_PENDING: // waiting to run
          String[] pins = job.getDevices();
          // A pending job with a null or empty device array is reported instead of opening an
          // empty device view.
          if ( pins == null || pins.length < 1 ) {
            msg = getMessages().getMessage( "no-device" );
            addInfoMessage( msg );
            joblist = getScheduleService().getPendingJobs( getServerInfo() );
            setPendingJobs( joblist );
            return null;
          }
          switch ( job.getAction() ) {
            case ScheduleService.PUSH_INSTALL: // install
              msg = getMessages().format( "view-device-install" , job.getAppName() );
              break;
            case ScheduleService.PUSH_UNINSTALL: // uninstall
              msg = getMessages().format( "view-device-uninstall" , job.getAppName() );
              break;
            case ScheduleService.PUSH_UPGRADE: // upgrade
              msg = getMessages().format( "view-device-upgrade" , job.getAppName() );
              break;
          }
          page = getDevicesView();
          page.activate( pins , msg );
          break;
        default:
          // Any other status returns without a message or a refresh.
          return null;
      }
      return page;
    }
    catch ( ServiceNotAvailableException ex)
    {
      msg = getMessages().getMessage( "error-search-device" );
      _logger.error( msg , ex );
      addErrorMessage( msg );
    }
    
    return null;
  }

  // PAGE PROPERTIES
  @Persist
  public abstract void setPendingJobs( List<ScheduleJob> pendingJobs );

  /**
   * Persisted across requests, so the table survives the action links that return null and stay on
   * this page.
   */
  public abstract List<ScheduleJob> getPendingJobs();

  /**
   * Not persisted; it holds only the row currently being handled while the table is processed.
   */
  public abstract void setCurrentRow( ScheduleJob currentRow );

  public abstract ScheduleJob getCurrentRow();

  /**
   * Tapestry's EvenOdd bean alternates between the values "even" and "odd", which can be used to
   * style table rows.
   */
  @Bean
  public abstract EvenOdd getEvenOdd();

  // INJECTED PAGES
  @InjectPage("ApplicationDetailView")
  public abstract ApplicationDetailView getApplicationDetailView();

  @InjectPage("InstalledApplicationDetailView")
  public abstract InstalledApplicationDetailView getInstalledApplicationDetailView();

  @InjectPage("DevicesView")
  public abstract DevicesView getDevicesView();
}
