/*
 * Drives a console page that pushes an application upgrade, described by an ApplicationDescriptor,
 * to a set of device PINs. activate stores the descriptor, the PINs and the schedule defaults.
 * doConfirm either upgrades the devices right away through the admin service or schedules a
 * grouped push, then opens the directory view with a result message. The descriptor's URI,
 * version, vendor, endorsed flag and bundle URL feed both paths.
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.application.admin.ws.Vendor;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.ObjectPropertySelectionModel;
import net.rim.wica.ag.console.pages.base.TimeZoneOption;
import net.rim.wica.ag.console.services.AdminService;
import net.rim.wica.ag.console.services.schedule.ScheduleService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.form.IPropertySelectionModel;

public abstract class PushUpgrade extends PushAction {

  private static Log _logger = LogFactory.getLog( PushUpgrade.class );

  // PUBLIC METHODS

  public IPage activate( ApplicationDescriptor appDesc , String[] pins ) {

    // Returns null, leaving navigation to the caller. The same defaults as the uninstall page
    // apply: immediate choice, interval "5" and group size "10".
    setDevicePins( pins );
    setAppDesc( appDesc );
    setRadioScheduleChoiceValue( NOW );
    setPushInterval( "5" );
    setGroupSize( "10" );
    setTimezone( getServerInfo().getUserTimezone() );
    IPropertySelectionModel m = new ObjectPropertySelectionModel( TimeZoneOption.getAllTimeZones() , TimeZoneOption.class , "getDesc" , null , false , "" );
    setTimezoneModel( m );
    return null;
  }

  @Override
  public IPage doCancel() {
    // Returns the directory view without activating it, unlike the success path in doConfirm.
    return getDirectoryView();
  }

  @Override
  public IPage doConfirm() {
    validateForm();
    List errs = getErrorMessages();
    if ( errs != null && errs.size() > 0 ) {
      return null;
    }
    // Only a choice value of exactly 1 counts as immediate.
    boolean installNow = getRadioScheduleChoiceValue().equals( NOW );
    String[] pins = getDevicePins();

    try
    {
      // Scheduling is needed when the user picked a time or when there are more PINs than the
      // group size. For example, 12 PINs with group size 10 are scheduled; 10 PINs go straight to
      // upgradeApps.
      if ( !installNow || ( pins.length > Integer.parseInt( getGroupSize() ) ) ) {
        long now = System.currentTimeMillis();
        Date date = getScheduleDateTime();
        // Rejects a schedule time already in the past, keeping the user on this page with an
        // error.
        if ( date.getTime() < now ) {
          addErrorMessage( getMessages().getMessage( "schedule-time-too-early" ) );
          return null;
        }

        ScheduleService service = getScheduleService();
        // Unlike the uninstall page, this passes the descriptor's real endorsed flag and bundle
        // URL to the scheduler.
        service.schedulePushUpgrade( getServerInfo() , getAppDesc().getAppURI() , getAppDesc().getAppName() , getAppDesc().getAppVersion() , getAppDesc().getVendor() , getAppDesc().isEndorsed() , getAppDesc().getBundleURL() , getScheduleDateTime() , Integer.parseInt( getPushInterval() ) , Integer.parseInt( getGroupSize() ) , pins );

      } else {
        AdminService service = getAdminService();
        // The vendor carries the descriptor's endorsed flag, so the direct upgrade matches what a
        // scheduled one would send.
        Vendor ven = new Vendor( getAppDesc().getVendor() , null , getAppDesc().isEndorsed() );
        service.upgradeApps( getAppDesc().getAppURI() , getAppDesc().getAppVersion() , ven , getAppDesc().getBundleURL() , pins );
      }
    }
    catch ( ServiceNotAvailableException e )
    {
      String msg = getMessages().getMessage( "no-service" );
      _logger.error( msg , e );
      // An unavailable service sends the user to the index page; web-service faults and remote
      // errors instead keep this page with a message.
      return getIndexPage( msg );
    }
    catch ( MDSFault ex )
    {
      String msg = getMessages().format( "upgrade-app-error" , ex.getFaultString() );
      _logger.error( msg , ex );
      addErrorMessage( msg );
      return null;
    }
    catch ( RemoteException ex )
    {
      String msg = getMessages().getMessage( "admin-error" );
      _logger.error( msg , ex );
      addErrorMessage( msg );
      return null;
    }

    DirectoryView page = getDirectoryView();
    // Repeats the branch test in negated form to choose between the done and scheduled messages.
    if ( installNow && ( pins.length <= Integer.parseInt( getGroupSize() ) ) ) {
      String msg = getMessages().getMessage( "app-upgrade" );
      page.addInfoMessage( msg );
    } else {
      String msg = getMessages().getMessage( "app-upgrade-scheduled" );
      page.addInfoMessage( msg );
    }
    page.activate( "ALL" );

    return page;
  }

  @InjectPage("DirectoryView")
  public abstract DirectoryView getDirectoryView();

  /**
   * Persisted in the session so the descriptor stored by activate survives until the form is
   * confirmed.
   */
  @Persist
  public abstract ApplicationDescriptor getAppDesc();

  public abstract void setAppDesc( ApplicationDescriptor a );

}
