/*
 * Handles a device's request to provision an application definition identified by URI, version,
 * locale and vendor. execute asks the provisioning service for a wireless bundle reference and
 * pushes it back to the device. If provisioning fails, it pushes an error response instead,
 * carrying the request's identifiers and the code 517. Failures of either push are logged and
 * swallowed, so execute ends normally in every checked-failure path.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.provisioning.ProvisioningException;
import net.rim.wica.ag.services.provisioning.ProvisioningFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningService;
import net.rim.wica.ag.services.provisioning.WirelessBundleReference;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.ag.services.system.SystemServiceFactory;

import org.apache.commons.logging.Log;

public class ProvisioningRequestAction extends IncomingSystemMessageAction
{
  private static final Log LOGGER = LogFactory.getLog(ProvisioningRequestAction.class);

  /**
   * Set once by the constructor and only read by execute.
   */
  private String _uri;
  private String _version;
  private String _locale;
  private String _vendor;
  private String _bundleUrl;
  private String _dedicatedUrl;

  public ProvisioningRequestAction(Long deviceId, String uri, String version, String locale,
                                   String vendor, String bundleUrl, String dedicatedUrl)
                                   throws InvalidSystemMessageActionException
  {
    super(deviceId);

    // URI, version, locale and bundle URL must be non-null and non-empty. Vendor and dedicatedUrl
    // are optional and are passed on as given, possibly null.
    if (uri == null || uri.length() <= 0 ||
        version == null || version.length() <= 0 ||
        locale == null || locale.length() <= 0 ||
        bundleUrl == null || bundleUrl.length() <= 0)
    {
      throw new InvalidSystemMessageActionException();
    }

    _uri = uri;
    _version = version;
    _locale = locale;
    _vendor = vendor;
    _bundleUrl = bundleUrl;
    _dedicatedUrl = dedicatedUrl;
  }

  public void execute()
  {
    long deviceId = getDeviceId();
    ProvisioningService ps = ProvisioningFactory.createProvisioningService();

    try
    {
      // The service receives the request fields unchanged. A ProvisioningException skips the
      // success log and the response push and goes straight to the error response.
      WirelessBundleReference wbReference = ps.provisionWiclet(_uri, _version, _locale, _vendor,
                                                               _bundleUrl, _dedicatedUrl);

      logAppProvisioned(deviceId);
      try
      {
        // A failed response push is only logged. The provisioning already done is kept.
        SystemServiceFactory.createSystemService().pushProvisioningResponse(deviceId, wbReference);
      }
      catch (SystemServiceException ae)
      {
        logPushingAppProvisioningResponseFailure(deviceId, ae);
      }
    }
    catch (ProvisioningException e)
    {
      logAppProvisioningFailure(deviceId, e);
      try
      {
        // Echoes the request's URI, version, locale and vendor but not the bundle URLs. 517 is
        // passed as given.
        SystemServiceFactory.createSystemService().pushProvisioningErrorResponse(deviceId, _uri,
                                                                                 _version, _locale,
                                                                                 _vendor, 517);
      }
      catch (SystemServiceException ae)
      {
        logPushingAppProvisioningFailureNotificationFailure(deviceId, ae);
      }
    }
  }

  /**
   * These log messages carry only the device PIN, not the requested URI or version.
   */
  private void logAppProvisioned(long deviceId)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_PR_APP_DEFINITION_PROVISIONED);
    logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(deviceId));
    LOGGER.info(logMsg);
  }

  private void logAppProvisioningFailure(long deviceId, Throwable t)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_PR_APP_DEFINITION_PROVISIONING_FAILURE);
    logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(deviceId));
    logMsg.addException(t);
    LOGGER.warn(logMsg, t);
  }

  private void logPushingAppProvisioningResponseFailure(long deviceId, Throwable t)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_PR_PUSHING_APP_DEFINITION_PROVISIONING_RESPONSE_FAILURE);
    logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(deviceId));
    logMsg.addException(t);
    LOGGER.warn(logMsg, t);
  }

  private void logPushingAppProvisioningFailureNotificationFailure(long deviceId, Throwable t)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_PR_PUSHING_APP_DEFINITION_PROVISIONING_FAILURE_NOTIF_FAILURE);
    logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(deviceId));
    logMsg.addException(t);
    LOGGER.warn(logMsg, t);
  }
}
