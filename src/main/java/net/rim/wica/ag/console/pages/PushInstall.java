/*
 * Drives a console page that pushes an application install, described by an ApplicationDescriptor,
 * to a set of device PINs. activate stores the descriptor, the PINs and the schedule defaults.
 * doConfirm either installs on the devices right away through the admin service or schedules a
 * grouped push, then opens the directory view with a result message.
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

public abstract class PushInstall extends PushAction {

  private static Log _logger = LogFactory.getLog( PushInstall.class );

  // PUBLIC METHODS

  public IPage activate( ApplicationDescriptor appDesc , String[] pins ) {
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
    DirectoryView page = getDirectoryView();
    page.activate( "ALL" );
    return page;
  }

  @Override
  public IPage doConfirm() {
    validateForm();
    List errs = getErrorMessages();
    if ( errs != null && errs.size() > 0 ) {
      return null;
    }
    boolean installNow = getRadioScheduleChoiceValue().equals( NOW );
    String[] pins = getDevicePins();

    try
    {
      // As for upgrades, a chosen time or more PINs than one group go through the scheduler.
      if ( !installNow || ( pins.length > Integer.parseInt( getGroupSize() ) ) ) {
        long now = System.currentTimeMillis();
        Date date = getScheduleDateTime();
        if ( date.getTime() < now ) {
          addErrorMessage( getMessages().getMessage( "schedule-time-too-early" ) );
          return null;
        }

        ScheduleService service = getScheduleService();
        service.schedulePushInstall( getServerInfo() , getAppDesc().getAppURI() , getAppDesc().getAppName() , getAppDesc().getAppVersion() , getAppDesc().getVendor() , getAppDesc().isEndorsed() , getAppDesc().getBundleURL() , date , Integer.parseInt( getPushInterval() ) , Integer.parseInt( getGroupSize() ) , pins );

      } else {
        AdminService service = getAdminService();
        Vendor ven = new Vendor( getAppDesc().getVendor() , null , getAppDesc().isEndorsed() );
        service.installApps( getAppDesc().getAppURI() , getAppDesc().getAppVersion() , ven , getAppDesc().getBundleURL() , pins );
      }
    }
    catch ( ServiceNotAvailableException e )
    {
      String msg = getMessages().getMessage( "no-service" );
      _logger.error( msg , e );
      return getIndexPage( msg );
    }
    catch ( MDSFault ex )
    {
      String msg = getMessages().format( "install-app-error" , ex.getFaultString() );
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
    if ( installNow && ( pins.length <= Integer.parseInt( getGroupSize() ) ) ) {
      page.addInfoMessage( getMessages().getMessage( "app-installed" ) );
    } else {
      page.addInfoMessage( getMessages().getMessage( "app-install-scheduled" ) );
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
