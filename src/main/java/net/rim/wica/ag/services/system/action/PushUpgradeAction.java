/*
 * Provisions a wiclet version, then pushes an upgrade of it to one device. Each constructor
 * collects the wiclet URI, version, locales, vendor, bundle URL and endorsement, and resolves
 * whichever of device ID or PIN it was not given through the lifecycle service. execute()
 * completes the bundle URL, provisions the wiclet and loads the resulting Wiclet. It then picks a
 * route by type: RE wiclets go out as a system message, and other types go through the browser
 * push connector. The getters return the values as execute() rewrote them.
 */
package net.rim.wica.ag.services.system.action;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.connector.ConnectorFactory;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushConnector;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushException;
import net.rim.wica.ag.services.connector.system.InvalidSystemMessageException;
import net.rim.wica.ag.services.connector.system.PushUpgradeHandler;
import net.rim.wica.ag.services.connector.system.SystemMessagePushHandler;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningException;
import net.rim.wica.ag.services.provisioning.ProvisioningFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningService;
import net.rim.wica.ag.services.provisioning.WirelessBundleReference;
import net.rim.wica.ag.services.system.SystemServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An object defining a system action for sending an application upgrade
 * request to a DE.
 * 
 */
public class PushUpgradeAction extends OutgoingSystemMessageAction {

  private static Log _logger = LogFactory.getLog( PushUpgradeAction.class );

  // The device ID
  private long _deviceId;
  
  // Boolean flag indicating if the upgrade request is a 
  // mandatory upgrade or optional
  private boolean _upgradeRequired;
  
  // The expiry time for the differ download
  private long _expiryTime;
  
  // The URL for the wiclet bundle.
  private String _bundleUrl;
  
  /**
   * Null until execute() loads the provisioned wiclet, so getWiclet() returns null before that or
   * when loading fails.
   */
  private Wiclet _wiclet;
  
  // Indication whether the wiclet is endorsed or unendorsed
  private boolean _endorsed;
  
  // The languages that need to be upgraded
  private String[] _locales;
  
  private String _vendor;
  private String _desc;
  private String _version;
  private String _uri;
  /**
   * Device PIN; the browser push route addresses the device by this value, while the system
   * message route uses _deviceId.
   */
  private String _pin;

  /**
   * Constructor that takes the upgrade data from an application descriptor
   * 
   * @param deviceId Device ID
   * @param dd Application descriptor
   * @param upgradeRequired True if the upgrade is mandatory
   * @param expiryTime Expiry time, or null for none
   */
  public PushUpgradeAction( long deviceId, ApplicationDescriptor dd, 
      boolean upgradeRequired, Date expiryTime ) {
    _deviceId = deviceId;
    _upgradeRequired = upgradeRequired;
    // A null expiry becomes 0L, the value standing for no expiry; otherwise the Date's epoch
    // milliseconds are kept.
    _expiryTime = (expiryTime == null) ? 0L : expiryTime.getTime(); 
    _bundleUrl = dd.getBundleURL();
    _desc = dd.getAppDescription();
    _version = dd.getAppVersion();
    _uri = dd.getAppURI();
    _endorsed = dd.isEndorsed();
    _vendor = dd.getVendor();
    _locales = dd.getLanguages();
    // The PIN is looked up from the device ID so that both routes in execute() have an address.
    _pin = LifecycleServiceFactory.createLifecycleService().
                                      getDevicePINByID( deviceId );
  }
  
  /**
   * Constructor that is to be used to trigger upgrades using Admin's
   * AG push mechanisim.
   * 
   * @param pin The PIN to send the upgrade request to.
   * @param uri The URI is the wiclet URI
   * @param version The wiclet version
   * 								
   * 
   */
  public PushUpgradeAction( String pin, String uri, String version,
                            String[] locales, String bundleURL, String vendor, boolean endorsed )
                            throws SystemServiceException {
    try {
    	_deviceId = LifecycleServiceFactory.createLifecycleService().
                          	        getDeviceID( pin );
    	// Upgrades built this way are always mandatory and carry no expiry, because _expiryTime
    	// keeps its default of 0.
    	_upgradeRequired = true;
    	_bundleUrl = bundleURL;
    	_version = version;
    	_uri = uri;
    	_endorsed = endorsed;
    	_vendor = vendor;
    	_locales = locales;
    	_pin = pin;
    } catch ( LifecycleException e ) {
    	// if the deviceId cannot be determined the action cannot be built; the failure is reported
    	// with the code execute() uses for a lifecycle failure.
    	throw new SystemServiceException( ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e );
    }  	
  }  

  /**
   * To trigger a system message to be sent to a particular device
   * @throws SystemServiceException if the system messages to the device could
   * not be sent. 
   */
  public void execute() throws SystemServiceException {
  	// Holds the mapped exception from whichever catch ran, so that the single throw at the end
  	// happens after logging.
  	SystemServiceException ex = null;
  	
  	try {
    	AdminService adminService = AdminServiceFactory.createAdminService();
    	ProvisioningService provisioning;
    	
    	String agURL = adminService.getURL();
    	agURL = agURL.substring( 0, agURL.lastIndexOf( '/' ) );
    	// a relative bundle URL is resolved against the AG URL
    	
    	try {
    		new URL( _bundleUrl );
    	} catch ( MalformedURLException exc ) {
    		_bundleUrl = agURL + _bundleUrl;
    	}

    	// No locales leaves this null, and one locale is used as is: {"fr"} gives "fr". Two or
    	// more fall back to "en", so {"fr","de"} gives "en".
    	String locale = null;
    	if ( _locales != null && _locales.length > 0 ) {
  			if ( _locales.length == 1 ) {
  				locale = _locales[0];
  			} else {
  					locale = "en";
  			}
  		}
			
		// The vendor reaches provisioning only for endorsed wiclets; unendorsed ones are
		// provisioned with a null vendor.
		String vendor = ( _endorsed ) ? _vendor : null;
		provisioning = ProvisioningFactory.createProvisioningService();

		// A null locale selects the overload without a locale argument instead of passing null as
		// the locale.
		WirelessBundleReference wbRef = locale != null ? provisioning
							.provisionWiclet( _uri, _version, locale, vendor,
								_bundleUrl, null ) :
								provisioning.provisionWiclet( _uri, _version, vendor, _bundleUrl, null );
		long wicletId = wbRef.getWicletId();
		// _bundleUrl is overwritten with the URL the provisioning service returns, and
		// getBundleUrl() reports that value afterwards.
		_bundleUrl = wbRef.getWirelessBundleUrl();

		_wiclet = ApplicationServiceFactory.createApplicationService().getWiclet(
				wicletId );

		
		// Only RE wiclets use the system message route; every other type is pushed by the browser
		// push connector.
		if ( _wiclet.getType() != Constants.APPLICATION_TYPE_RE ) {
				BrowserPushConnector con = 
					( BrowserPushConnector ) ConnectorFactory.getInstance()
                                         .createConnector( Constants.BROWSER_PUSH_CONNECTOR );	
				// Finds devices holding the same wiclet URI and version, and removes the
				// application from the first record whose PIN matches _pin, ignoring case. The new
				// wicletId is then installed whether or not a match was found.
				List< DeviceWiclet > dws = LifecycleServiceFactory.createLifecycleService()
																						.findDevicesByBrowserPushAppVersion( _wiclet.getWicletURI(), _wiclet.getVersion(), -1 );
				for ( DeviceWiclet dw : dws ) {
					if ( dw.getDevicePIN().equalsIgnoreCase( _pin ) ) {
						con.removeApplication( _pin, dw.getWicletID() );
						break;
					}
				}
						
				con.installApplication( _pin, wicletId );
			 // we use PUSH for RE
		} else {  	
	    	SystemMessagePushHandler handler = new PushUpgradeHandler();
			// With no locales given, the wiclet's own locale becomes the single entry, so
			// getLocales() returns a non-null array when the handler runs.
			if ( _locales == null )
				_locales = new String[] { _wiclet.getLocale() };
	    	// Passes this action, whose getters now expose the rewritten bundle URL, locales and
	    	// wiclet.
	    	handler.push( _deviceId, this );
		}    
    } catch ( ProvisioningException e ) {
	    // Every catch logs the same service and error codes with message type "Push Upgrade"; only
	    // the exception kept for rethrow differs.
	    LogMessage logMsg = LogUtil
					.createLogMessage( ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
							ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE );
	    logMsg.addParm( ErrorCode.PARM_MSG_TYPE, "Push Upgrade" );
	    logMsg.addException( e );
	    _logger.error( logMsg, e );
    	// Provisioning failures surface as AppProvisionException, built from the underlying cause
    	// rather than from the ProvisioningException itself.
    	ex = new AppProvisionException( e.getCause() );	
  	} catch ( AdminException e ) {
	    LogMessage logMsg = LogUtil.createLogMessage(
	        ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME, 
	        ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE );
	    logMsg.addParm( ErrorCode.PARM_MSG_TYPE, "Push Upgrade" );
	    logMsg.addException( e );
	    _logger.error( logMsg, e );
      ex = new SystemServiceException( 
          ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e );
    } catch ( WicletNotFoundException e ) {
      LogMessage logMsg = LogUtil.createLogMessage(
          ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
          ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE );
      logMsg.addParm( ErrorCode.PARM_MSG_TYPE, "Push Upgrade" );
      logMsg.addException( e );
      _logger.error( logMsg, e );
    	// A missing wiclet maps to AppNotFoundException. Each other checked failure becomes a
    	// SystemServiceException with ADMIN_PUSH_SYSTEM_MSG_ERROR.
    	ex = new AppNotFoundException( e );
    } catch ( ApplicationServiceException e ) {
    	LogMessage logMsg = LogUtil.createLogMessage(
          ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME, 
          ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE );
      logMsg.addParm( ErrorCode.PARM_MSG_TYPE, "Push Upgrade" );
      logMsg.addException( e );
  		_logger.error( logMsg, e );
      ex = new SystemServiceException( ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e );    	
    } catch ( InvalidSystemMessageException e ) {
      LogMessage logMsg = LogUtil.createLogMessage(
          ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME, 
          ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE );
      logMsg.addParm( ErrorCode.PARM_MSG_TYPE, "Push Upgrade" );
      logMsg.addException( e );
      _logger.error( logMsg, e );
    	ex = new SystemServiceException( ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e );
    } catch ( LifecycleException e ) {
    	LogMessage logMsg = LogUtil.createLogMessage(
          ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME, 
          ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE );
      logMsg.addParm( ErrorCode.PARM_MSG_TYPE, "Push Upgrade" );
      logMsg.addException( e );
      _logger.error( logMsg, e );
    	ex = new SystemServiceException( ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e );
    } catch ( BrowserPushException e ) {
    	LogMessage logMsg = LogUtil.createLogMessage(
          ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME, 
          ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE );
      logMsg.addParm( ErrorCode.PARM_MSG_TYPE, "Push Upgrade" );
      logMsg.addException( e );
      _logger.error( logMsg, e );
    	ex = new SystemServiceException( ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e );
    }
  	
  	// At most one catch runs, so ex is one exception or null. Unchecked exceptions are not caught
  	// and leave execute() directly.
  	if ( ex != null )
  		throw ex;  	
  }
  
  public Wiclet getWiclet() {
  	return _wiclet;
  }
  
  public String getBundleUrl() {
    return _bundleUrl;
  }
 
  public long getExpiryTime() {  	
  	return _expiryTime;
  }
  
  public boolean isUpgradeRequired() {
  	return _upgradeRequired;
  }
  
  public String[] getLocales() {
    return _locales;
  }
}
