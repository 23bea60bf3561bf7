/*
 * Drives a console page that uninstalls one application from a set of device PINs. activate stores
 * the application, the PINs and the form defaults. doConfirm then either calls the admin service
 * at once or hands the work to the schedule service. It finishes on the installed-application list
 * with a result message, so activate must run before the form is submitted.
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.application.admin.ws.Vendor;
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

public abstract class PushUninstall extends PushAction {
  private static Log _logger = LogFactory.getLog(PushUninstall.class);

  // PUBLIC METHODS

  public IPage activate( Application app , String[] pins ) {
    setDevicePins( pins );
    setApp( app );
    setRadioScheduleChoiceValue( NOW );
    setPushInterval( "5" );
    setGroupSize( "10" );
    setTimezone( getServerInfo().getUserTimezone() );
    // Builds the timezone drop-down from every TimeZoneOption, labelled by getDesc, and makes a
    // new model on each activation.
    IPropertySelectionModel m = new ObjectPropertySelectionModel( TimeZoneOption.getAllTimeZones() , TimeZoneOption.class , "getDesc" , null , false , "" );
    setTimezoneModel( m );
    return null;
  }

  @Override
  public IPage doCancel() {
    InstalledApplicationView page = getInstalledApplicationView();
    page.activate( "ALL" );
    return page;
  }

  @Override
  public IPage doConfirm() {
    // Any error from validateForm redisplays this page before a service is contacted.
    validateForm();
    List errs = getErrorMessages();
    if ( errs != null && errs.size() > 0 ) {
      return null;
    }

    String[] pins = getDevicePins();
    boolean installNow = getRadioScheduleChoiceValue().equals( NOW );

    try
    {
      // The scheduler is used when a later time was chosen or when the PINs exceed one group. For
      // example, 25 PINs with group size 10 are scheduled even for an immediate request, while 8
      // PINs are uninstalled directly.
      if ( !installNow || ( pins.length > Integer.parseInt( getGroupSize() ) ) ) {
        long now = System.currentTimeMillis();
        Date date = getScheduleDateTime();
        // A time earlier than the current clock is rejected; an equal time passes.
        if ( date.getTime() < now ) {
          addErrorMessage( getMessages().getMessage( "schedule-time-too-early" ) );
          return null;
        }

        ScheduleService service = getScheduleService();
        // The endorsed flag is always false for a scheduled uninstall.
        service.schedulePushUninstall( getServerInfo() , getApp().getUri() , getApp().getName() , getApp().getVersion() , getApp().getVendor() , false , getScheduleDateTime() , Integer.parseInt( getPushInterval() ) , Integer.parseInt( getGroupSize() ) , pins );
      } else {
        AdminService service = getAdminService();
        Vendor ven = new Vendor( getApp().getVendor() , null , false );
        service.unInstallApps( getApp().getUri() , getApp().getVersion() , ven , pins );
      }
    }
    catch ( ServiceNotAvailableException e )
    {
      String msg = getMessages().getMessage( "no-service" );
      _logger.error( msg , e );
      // Only service unavailability leaves this page, going to the index page with the message;
      // the other failures stay here with an error.
      return getIndexPage( msg );
    }
    catch ( MDSFault ex )
    {
      String msg = getMessages().format( "uninstall-app-error" , ex.getFaultString() );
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

    InstalledApplicationView page = getInstalledApplicationView();
    // Tests the negation of the branch condition above, so the message matches the path actually
    // taken.
    if ( installNow && ( pins.length <= Integer.parseInt( getGroupSize() ) ) ) {
      String msg = getMessages().getMessage( "app-uninstalled" );
      page.addInfoMessage( msg );
    } else {
      String msg = getMessages().getMessage( "app-uninstall-scheduled" );
      page.addInfoMessage( msg );
    }
    page.activate( "ALL" );

    return page;
  }

  // INJECTED PAGES

  @InjectPage("InstalledApplicationView")
  public abstract InstalledApplicationView getInstalledApplicationView();

  /**
   * Persisted in the session, so the application stored by activate is still there when the
   * submission reaches doConfirm.
   */
  @Persist
  public abstract void setApp( Application app );

  public abstract Application getApp();
}
