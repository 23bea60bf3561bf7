/*
 * Implements every push operation by building the matching OutgoingSystemMessageAction subclass
 * from the arguments and executing it straight away. The class keeps no fields, so one shared
 * instance serves all callers, and the start and stop hooks have nothing to do. The quarantine
 * operations first bring the stored quarantine state in line, either through the LifecycleService
 * for one device or through the ApplicationService for the whole wiclet, and only then push
 * notifications. Lower-level failures are rewrapped as SystemServiceException with a specific
 * ErrorCode and the original exception as cause.
 */
package net.rim.wica.ag.services.system;

import java.sql.Date;
import java.util.Iterator;
import java.util.List;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.admin.WicletAdminPolicy;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.authentication.AuthenticationRequest;
import net.rim.wica.ag.services.connector.system.InvalidSystemMessageException;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.DeviceWicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.LifecycleConstants;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.provisioning.WirelessBundleReference;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;
import net.rim.wica.ag.services.system.action.ProvisioningResponseAction;
import net.rim.wica.ag.services.system.action.ProvisioningResponseErrorAction;
import net.rim.wica.ag.services.system.action.PushAuthenticationAction;
import net.rim.wica.ag.services.system.action.PushDeleteAction;
import net.rim.wica.ag.services.system.action.PushInstallAction;
import net.rim.wica.ag.services.system.action.PushPolicyAction;
import net.rim.wica.ag.services.system.action.PushQuarantineAction;
import net.rim.wica.ag.services.system.action.PushUpgradeAction;
import net.rim.wica.ag.services.system.action.ReStatusQueryAction;

/**
 * Implementation of the system service interface.
 */
public class SystemServiceImpl extends AbstractManagedService implements SystemService {
 
  /*
   * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStart()
   */
  public void handleStart() throws Exception {
    // required for the base ManagedService interface.
  }
  
  /*
   * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStop()
   */
  public void handleStop() throws Exception {
    // required for the base ManagedService interface.
  }
 
  /*
   * @see net.rim.wica.ag.services.system.SystemService#pushPolicies(long, net.rim.wica.ag.services.admin.ClientAdminPolicy, net.rim.wica.ag.services.admin.WicletAdminPolicy, net.rim.wica.ag.services.admin.WicletAdminPolicy)
   */
  public void pushPolicies( long deviceID,
                            ClientAdminPolicy cap,
                            WicletAdminPolicy tWap,
                            WicletAdminPolicy uWap ) throws SystemServiceException {

    // Arguments are forwarded unchecked, so any validation of the policies belongs to
    // PushPolicyAction. The action is created per call and dropped after execute, so nothing is
    // kept between pushes.
    OutgoingSystemMessageAction action = new PushPolicyAction( deviceID, cap, tWap, uWap );
    action.execute();
  }

  /*
   * @see net.rim.wica.ag.services.system.SystemService#pushREStatusQuery(long)
   */
  public void pushREStatusQuery( long deviceID ) throws SystemServiceException {
    
    // A runtime status query needs only the numeric device id.
    OutgoingSystemMessageAction action = new ReStatusQueryAction( deviceID );
    action.execute();
  }

  /*
   * @see net.rim.wica.ag.services.system.SystemService#pushApplicationInstall(java.lang.String, net.rim.wica.ag.application.discovery.ApplicationDescriptor, boolean)
   */
  public void pushApplicationInstall( String pin,
                                      ApplicationDescriptor ad,
                                      boolean isInstallRequired ) throws SystemServiceException {

    // This overload addresses the device by PIN string, while policy pushes and status queries use
    // the numeric device id.
    OutgoingSystemMessageAction action = new PushInstallAction( pin, ad, isInstallRequired );
    action.execute();
  }

  /*
   * @see net.rim.wica.ag.services.system.SystemService#pushApplicationInstall(java.lang.String, java.lang.String, java.lang.String, java.lang.String[], java.lang.String, java.lang.String, boolean)
   */
  public void pushApplicationInstall( String pin, String uri, String version, String[] locales, String bundleURL, String vendor, boolean endorsed ) throws SystemServiceException {

    // Uses the same action type as the descriptor overload; the constructor chosen decides whether
    // the wiclet is described by an ApplicationDescriptor or by its individual fields.
    OutgoingSystemMessageAction action = new PushInstallAction( pin, uri, version, locales, bundleURL, vendor, endorsed );
    action.execute();
  }

    /*
   * @see net.rim.wica.ag.services.system.SystemService#pushWicletUpgrade(long, net.rim.wica.ag.application.discovery.ApplicationDescriptor, boolean, java.sql.Date)
   */
  public void pushWicletUpgrade( long deviceId,
                                     ApplicationDescriptor ad,
                                     boolean isRequired,
                                     Date expiryTime ) throws SystemServiceException {

    // The descriptor upgrade takes a numeric device id and an expiry time, whereas the field-based
    // overload below takes a PIN and has no expiry.
    OutgoingSystemMessageAction action = new PushUpgradeAction( deviceId, ad, isRequired, expiryTime );
    action.execute();
  }

  /**
   * Push a wiclet update to a device specification.
   * @param pin             The pin of the device
   * @param uri             The wiclet uri.
   * @param version         The wiclet version.
   * @param locales         Desired locales.
   * @param bundleURL       The bundle URL.
   * @param vendor          The vendor ID.
   * @param endorsed        Whether the wiclet is endorsed.
   *
   * @throws SystemServiceException
   */
  public void pushWicletUpgrade( String pin,
                                 String uri,
                                 String version,
                                 String[] locales,
                                 String bundleURL,
                                 String vendor,
                                 boolean endorsed) throws SystemServiceException {

    // Mirrors the field-based install, using PushUpgradeAction in place of PushInstallAction.
    OutgoingSystemMessageAction action = new PushUpgradeAction( pin, uri, version, locales, bundleURL, vendor, endorsed );
    action.execute();
  }

  /**
   * Push a Delete of a particular wiclet
   * @param pin             The pin of the device
   * @param externalWicletId      The deviceWiclet to delete
   * @param expiryTime        The expiry time of the delete
   * @param validateWicletExistence Whether the existence of the wiclet is validated
   * @throws SystemServiceException
   */
  public void pushApplicationDelete( String pin,
                                     long externalWicletId,
                                     Date expiryTime,
                                     boolean validateWicletExistence ) throws SystemServiceException {

    // validateWicletExistence is only forwarded here; whether the wiclet's presence is actually
    // checked depends on PushDeleteAction.
    OutgoingSystemMessageAction action = new PushDeleteAction( pin, externalWicletId, expiryTime, validateWicletExistence );
    action.execute();
  }
  
  /*
   * @see net.rim.wica.ag.services.system.SystemService#pushWicletQuarantine(long, long)
   */
  public void pushWicletQuarantine(long deviceId, long wicletID ) throws SystemServiceException {

    // Reads the per-device wiclet record so that the lifecycle state is changed only when needed;
    // quarantineWiclet is skipped if the record already says quarantined.
    try {
      LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
      DeviceWiclet w= lifecycleService.getDeviceWiclet(deviceId, wicletID);
      if( !w.isQuarantined() )
          lifecycleService.quarantineWiclet(deviceId, wicletID);
      // The notification is sent in every case, even when the wiclet was already quarantined, so
      // two calls push twice; the true flag selects quarantine.
      OutgoingSystemMessageAction action = new PushQuarantineAction( deviceId, wicletID, true );
      action.execute();
    } catch ( DeviceWicletNotFoundException e ) {
      // A missing device wiclet gets its own error code, and any other lifecycle failure maps to
      // LIFECYCLE_DEPOT_ERROR.
      throw new SystemServiceException(ErrorCode.LIFECYCLE_DEVICEWICLET_NOT_FOUND, e);      
    } catch ( LifecycleException e ) {
      throw new SystemServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
    }
  }

  
  /*
   * @see net.rim.wica.ag.services.system.SystemService#pushWicletUnquarantine(long, long)
   */
  public void pushWicletUnquarantine(long deviceId, long wicletID ) throws SystemServiceException {
    // Mirror image of the quarantine method: state is changed only when the record is quarantined,
    // and the false flag below selects un-quarantine.
    try {
      LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
      DeviceWiclet w= lifecycleService.getDeviceWiclet(deviceId, wicletID);
      if( w.isQuarantined() )
          lifecycleService.unQuarantineWiclet(deviceId, wicletID);
      // Sent even when the wiclet was not quarantined to begin with.
      OutgoingSystemMessageAction action = new PushQuarantineAction( deviceId, wicletID, false );
      action.execute();
    } catch ( DeviceWicletNotFoundException e ) {
      throw new SystemServiceException(ErrorCode.LIFECYCLE_DEVICEWICLET_NOT_FOUND, e);      
    } catch ( LifecycleException e ) {
      throw new SystemServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
    }
  }

  /*
   * @see net.rim.wica.ag.services.system.SystemService#pushWicletQuarantine(long)
   */
  public void pushWicletQuarantine(long wicletID ) throws SystemServiceException {
    // Works on the application-wide Wiclet rather than a per-device record, and acts only when the
    // wiclet is not yet quarantined, so repeat calls send nothing.
    try {
      ApplicationService wicService = ApplicationServiceFactory.createApplicationService();
      Wiclet w = wicService.getWiclet(wicletID);
      if( !w.isQuarantined() ){
          // State is changed before any device is told. If a push fails partway, the wiclet stays
          // quarantined and the remaining devices in the list get no notification.
          wicService.quarantineWiclet(wicletID);
          LifecycleService devService = LifecycleServiceFactory.createLifecycleService();
          // Devices are selected with wiclet status WICLET_INSTALLED, and each matching device id
          // receives its own quarantine push; an empty list changes the state but sends nothing.
          List<Device> list = devService.findDevicesByWicletStatus(wicletID, LifecycleConstants.WICLET_INSTALLED);
          Iterator<Device> iter = list.iterator();
          while( iter.hasNext() ){
              Device dev = iter.next();
              OutgoingSystemMessageAction action = new PushQuarantineAction( dev.getDeviceID(), wicletID, true );
              action.execute();
          }
      }
      
    } catch ( WicletNotFoundException e ) {
      // A missing wiclet is reported as LIFECYCLE_WICLET_NOT_FOUND, a failed push keeps its own
      // error code, and any other failure is reported as LIFECYCLE_DEPOT_ERROR, with the original
      // exception as cause.
      throw new SystemServiceException(ErrorCode.LIFECYCLE_WICLET_NOT_FOUND, e);      
    } catch ( SystemServiceException e ) {
      throw e;
    } catch ( AGException e ) {
      throw new SystemServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
    } 
  }

  
  /*
   * @see net.rim.wica.ag.services.system.SystemService#pushWicletUnquarantine(long)
   */
  public void pushWicletUnquarantine(long wicletID ) throws SystemServiceException {
    // Same flow as the wiclet-wide quarantine with the test inverted: nothing happens unless the
    // wiclet is currently quarantined.
    try {
        ApplicationService wicService = ApplicationServiceFactory.createApplicationService();
        Wiclet w = wicService.getWiclet(wicletID);
        if( w.isQuarantined() ){
            wicService.unQuarantineWiclet(wicletID);
            LifecycleService devService = LifecycleServiceFactory.createLifecycleService();
            // Uses the same status WICLET_INSTALLED as the quarantine path to pick the devices to
            // notify.
            List<Device> list = devService.findDevicesByWicletStatus(wicletID, LifecycleConstants.WICLET_INSTALLED);
            Iterator<Device> iter = list.iterator();
            while( iter.hasNext() ){
                Device dev = iter.next();
                OutgoingSystemMessageAction action = new PushQuarantineAction( dev.getDeviceID(), wicletID, false );
                action.execute();
            }
        }
    } catch ( WicletNotFoundException e ) {
      // Error codes as in the quarantine counterpart.
      throw new SystemServiceException(ErrorCode.LIFECYCLE_WICLET_NOT_FOUND, e);
    } catch ( SystemServiceException e ) {
      throw e;
    } catch ( AGException e ) {
      throw new SystemServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
    }
  }

  
  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.system.SystemService#pushAuthenticationRequest(long, net.rim.wica.ag.services.authentication.AuthenticationRequest)
   */
  public void pushAuthenticationRequest( long deviceId, AuthenticationRequest authRequest ) throws SystemServiceException {
    // The request object is handed to PushAuthenticationAction unchanged.
    OutgoingSystemMessageAction action = new PushAuthenticationAction( deviceId, authRequest );
    action.execute();
  }
  
  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.system.SystemService#pushProvisioningResponse(long, net.rim.wica.ag.services.provisioning.WirelessBundleReference)
   */
  public void pushProvisioningResponse( long deviceId, WirelessBundleReference wbReference ) throws SystemServiceException {
    // Only this method catches InvalidSystemMessageException, which can come from building or
    // executing the provisioning response; it is rewrapped as PROVISIONING_ERROR with the original
    // as cause.
    try{
        OutgoingSystemMessageAction action = new ProvisioningResponseAction( deviceId, wbReference );
        action.execute();
    }catch (InvalidSystemMessageException e) {
        throw new SystemServiceException(ErrorCode.PROVISIONING_ERROR, e);
    }
  }
  
  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.system.SystemService#pushProvisioningErrorResponse(long, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
   */
  public void pushProvisioningErrorResponse(long deviceId, String wicletURI, String version, String locale, String vendor, int errorCode) throws SystemServiceException {
    // errorCode is a plain int passed unchanged into the error response; it is not an ErrorCode
    // value.
    OutgoingSystemMessageAction action = new ProvisioningResponseErrorAction( deviceId, wicletURI, version, locale, vendor, errorCode );
    action.execute();
  }
  
  /*
   * @see net.rim.wica.ag.base.util.ManagedService#getServiceName()
   */
  public String getServiceName() {
    // Fixed name reported through ManagedService.
    return "System Service";
  }
}
