/*
 * Installs an application on a device identified by PIN. Execute first makes the bundle URL
 * absolute against the admin service URL, then provisions the wiclet to get its id and final
 * bundle URL, then loads the wiclet and branches on its type. APPLICATION_TYPE_RE wiclets are sent
 * as a system message through PushInstallHandler, which receives this action, so the getters must
 * already reflect the provisioned state. Other types are installed through the browser push
 * connector after any copy of the same URI and version on that device is removed. Checked failures
 * are logged and rethrown as one SystemServiceException.
 */
package net.rim.wica.ag.services.system.action;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.connector.ConnectorFactory;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushConnector;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushException;
import net.rim.wica.ag.services.connector.system.InvalidSystemMessageException;
import net.rim.wica.ag.services.connector.system.PushInstallHandler;
import net.rim.wica.ag.services.connector.system.SystemMessagePushHandler;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningException;
import net.rim.wica.ag.services.provisioning.ProvisioningFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningService;
import net.rim.wica.ag.services.provisioning.WirelessBundleReference;
import net.rim.wica.ag.services.security.bundle.BundleSecurityAttributes;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.common.SystemMessageConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PushInstallAction extends OutgoingSystemMessageAction
{
  private static Log      _logger = LogFactory.getLog(PushInstallAction.class);

  private String          _pin;
  private int             _installAction;
  private String          _bundleUrl;
  /**
   * Null until execute loads it; if called earlier, getWiclet returns null and the hash and
   * security getters throw NullPointerException.
   */
  private Wiclet          _wiclet;
  private boolean         _endorsed;
  /**
   * Languages from the descriptor or the caller; on the system message route a null value is
   * replaced by the wiclet's own locale.
   */
  private String          _locales[];
  private String          _vendor;
  private String          _desc;
  private String          _version;
  private String          _uri;

  /**
   * Install action is INSTALL_WICLET_REQUIRED (3) when an install is required and
   * INSTALL_WICLET_RECOMMENDED (4) otherwise; the wiclet itself is resolved
   * only later, in execute.
   */
  public PushInstallAction(String pin, ApplicationDescriptor dd, boolean isInstallRequired)
  {
    _pin = pin;
    _installAction = isInstallRequired ? SystemMessageConstants.INSTALL_WICLET_REQUIRED
                                       : SystemMessageConstants.INSTALL_WICLET_RECOMMENDED;
    _bundleUrl = dd.getBundleURL();
    _desc = dd.getAppDescription();
    _version = dd.getAppVersion();
    _uri = dd.getAppURI();
    _endorsed = dd.isEndorsed();
    _vendor = dd.getVendor();
    _locales = dd.getLanguages();
  }

  /**
   * Always uses install action 3, the value the descriptor constructor picks for a required
   * install, and leaves the description unset.
   */
  public PushInstallAction(String pin, String uri, String version, String[] locales,
      String bundleURL, String vendor, boolean endorsed)
  {
    _pin = pin;
    _installAction = SystemMessageConstants.INSTALL_WICLET_REQUIRED;
    _bundleUrl = bundleURL;
    _version = version;
    _uri = uri;
    _endorsed = endorsed;
    _vendor = vendor;
    _locales = locales;
  }

  public void execute() throws SystemServiceException
  {
    SystemServiceException ex = null;
    try
    {
      AdminService adminService = AdminServiceFactory.createAdminService();
      String agURL = adminService.getURL();
      agURL = agURL.substring(0, agURL.lastIndexOf('/'));
      try
      {
        new URL(_bundleUrl);
      }
      catch (MalformedURLException exc)
      {
        _bundleUrl = agURL + _bundleUrl;
      }

      String locale = null;
      // A single locale is used as given, while two or more collapse to en whatever they contain,
      // e.g. {fr, de} yields en. Null or empty leaves locale null.
      if (_locales != null && _locales.length > 0)
      {
        if (_locales.length == 1)
        {
          locale = _locales[0];
        }
        else
        {
          locale = "en";
        }
      }
      // The vendor is passed to provisioning only for endorsed applications; otherwise null is
      // sent.
      String vendor = _endorsed ? _vendor : null;
      
      ProvisioningService provisioning = ProvisioningFactory.createProvisioningService();
      // A null locale selects the overload that takes no locale argument.
      WirelessBundleReference wbRef = locale != null ?
          provisioning.provisionWiclet(_uri, _version, locale, vendor, _bundleUrl, null) :
            provisioning.provisionWiclet(_uri, _version, vendor, _bundleUrl, null);
            
      long wicletId = wbRef.getWicletId();
      // The provisioned URL replaces the one computed above, so getBundleUrl reports what
      // provisioning returned.
      _bundleUrl = wbRef.getWirelessBundleUrl();
      
      ApplicationService appService = ApplicationServiceFactory.createApplicationService();
      LifecycleService lifecycle = LifecycleServiceFactory.createLifecycleService();
      
      // Looks up the wiclet by the id provisioning just returned, which is why this step can only
      // follow provisionWiclet.
      _wiclet = appService.getWiclet(wicletId);
      
      if(_wiclet.getType() != Constants.APPLICATION_TYPE_RE)
      {
        BrowserPushConnector con = (BrowserPushConnector) ConnectorFactory.getInstance()
          .createConnector(Constants.BROWSER_PUSH_CONNECTOR);

        // Remove an existing installation of this application version on the device first.
        List<DeviceWiclet> dws = lifecycle.findDevicesByBrowserPushAppVersion(_wiclet.getWicletURI(), _wiclet.getVersion(), -1);
        // PINs compare case-insensitively, and only the first matching entry is removed before the
        // install.
        for (DeviceWiclet dw : dws)
        {
          if (dw.getDevicePIN().equalsIgnoreCase(_pin) )
          {
            con.removeApplication(_pin, dw.getWicletID());
            break;
          }
        }
        
        // Installs by the newly provisioned wiclet id, which need not equal the id of any entry
        // removed above.
        con.installApplication(_pin, wicletId);
      }
      else
      {
        SystemMessagePushHandler handler = new PushInstallHandler();
        // Defaulting to the wiclet's own locale ensures getLocales returns an array to the handler
        // when no languages were supplied.
        if (_locales == null)
        {
          _locales = new String[] { _wiclet.getLocale() };
        }
        // The PIN is mapped to a device id first; a LifecycleException from that mapping stops the
        // push.
        handler.push(lifecycle.getDeviceID(_pin), this);
      }
    }
    catch (ProvisioningException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Install");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      // Wraps the cause of the ProvisioningException rather than the exception itself.
      ex = new AppProvisionException(e.getCause());
    }
    catch (AdminException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Install");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      ex = new SystemServiceException(ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e);
    }
    catch (WicletNotFoundException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Install");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      // An unknown wiclet becomes AppNotFoundException; all other failures share
      // ADMIN_PUSH_SYSTEM_MSG_ERROR or, for provisioning, AppProvisionException.
      ex = new AppNotFoundException(e);
    }
    catch (ApplicationServiceException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Install");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      ex = new SystemServiceException(ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e);
    }
    catch (InvalidSystemMessageException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Install");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      ex = new SystemServiceException(ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e);

    }
    catch (LifecycleException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Install");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      ex = new SystemServiceException(ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e);
    }
    catch (BrowserPushException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Install");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      ex = new SystemServiceException(ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e);
    }
    
    // Only the first failure can be recorded, since it ends the try block; success leaves ex null.
    if (ex != null)
    {
      throw ex;
    }

  }

  public Wiclet getWiclet()
  {
    return _wiclet;
  }

  public String getBundleUrl()
  {
    return _bundleUrl;
  }

  /**
   * Returns the value set by the constructor; execute never changes it.
   */
  public int getIntallAction()
  {
    return _installAction;
  }

  public String[] getLocales()
  {
    return _locales;
  }

  /**
   * Reads from the wiclet loaded in execute, so this getter and the next two require that execute
   * got past the wiclet lookup.
   */
  public byte[] getWirelessBundleHash()
  {
    return _wiclet.getWirelessBundleHash();
  }

  public String getWirelessBundleHashType()
  {
    return _wiclet.getWirelessBundleHashType();
  }

  public BundleSecurityAttributes getSecurityAttributes()
  {
    return _wiclet.getSecurityAttributes();
  }

}
