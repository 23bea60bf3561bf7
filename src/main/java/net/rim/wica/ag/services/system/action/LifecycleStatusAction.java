/*
 * Handles a lifecycle status report that a device sends about one application, choosing a branch
 * from the action code and the status code given to the constructor. execute sends provisioning,
 * upgrade, delete and notify reports to the matching private method. That method updates the
 * device's application records through the lifecycle and application services, and may push a
 * quarantine or a delete back to the device. Every outcome is logged through addLogMsgParams,
 * which reads the device PIN and all the identifying fields, so the constructor must have set them
 * before any branch runs. Failures that reach execute as AGException are logged there as a warning
 * and never rethrown.
 */
package net.rim.wica.ag.services.system.action;

import java.sql.Timestamp;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorFactory;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.connector.wse.SubscriptionAccessException;
import net.rim.wica.ag.services.connector.wse.WseConnectorResumeAcknowledgeable;
import net.rim.wica.ag.services.connector.wse.WseSubscription;
import net.rim.wica.ag.services.lifecycle.DMF;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.DeviceWicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.mf.MessageFlowService;
import net.rim.wica.ag.services.mf.MessageFlowServiceFactory;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.ag.services.system.SystemServiceFactory;
import net.rim.wica.common.ReservedWicletConstants;
import net.rim.wica.common.SystemMessageConstants;

import org.apache.commons.logging.Log;

public class LifecycleStatusAction extends IncomingSystemMessageAction
{
  private static final Log LOGGER = LogFactory.getLog(LifecycleStatusAction.class);

  private final int _action;
  /**
   * Unboxed from a non-null Integer, and its meaning depends on _action. For provisioning and
   * upgrade only 900 leads to a record change, for delete only 0 does, and for notify only 1
   * changes state. Every other value is just logged.
   */
  private final int _status;
  /**
   * Device-side id the upgraded application will carry. Only upgradeApplication reads it, and the
   * constructor does not check it for null.
   */
  private final Long _newExternalApplicationId;
  /**
   * Device-side id that the report refers to. It is the key that upgrade and delete use to find
   * the internal wiclet id, and the id under which provisioning records the new link. It is not
   * null-checked here, and every log message carries it.
   */
  private final Long _externalApplicationId;
  private final String _applicationUri;
  /**
   * Parsed once here and shared by every branch. Its toString is what getInternalWicletID
   * receives, and its getD and getM values feed the compatibility test in upgradeApplication.
   */
  private final DMF _applicationVersion;
  private final String _applicationLocale;
  
  public LifecycleStatusAction(Long deviceId, Integer action, Integer status, Long wicletId, Long newWicletId, String wicletUri, 
                               String wicletVersion, String wicletLocale) throws InvalidSystemMessageActionException
  {
    super(deviceId);

    // Only these five are required. Both ids may still be null, and empty strings pass, unlike the
    // stricter checks in ProvisioningRequestAction.
    if(action == null || status == null || wicletUri == null || wicletVersion == null || 
       wicletLocale == null)
    {
      throw new InvalidSystemMessageActionException();
    }

    _action = action.intValue();
    _status = status.intValue();
    _externalApplicationId = wicletId;
    _newExternalApplicationId = newWicletId;
    _applicationUri = wicletUri; 
    _applicationVersion = new DMF(wicletVersion);
    _applicationLocale = wicletLocale; 
  }

  public void execute()
  {
    // One catch covers every branch, so a failure partway through a branch stops it where it is.
    // Earlier side effects, such as a wiclet already added to the device, are not undone.
    try
    {
      // action 0: provisioning
      if(_action == SystemMessageConstants.LS_ACTION_PROVISIONING)
      {
        logReceivedLifecycleAppProvisioning();

        // Only 900 counts as a successful install on the device. Any other status goes to
        // logProvisioningFailureOnDevice, which writes nothing for codes it does not map.
        if(_status == SystemMessageConstants.LS_STATUS_PROV_SUCCESS)
        {
          provisionApplication();
        }
        else
        {
          logProvisioningFailureOnDevice();
        }
      }
      // action 2: delete
      else if(_action == SystemMessageConstants.LS_ACTION_DELETE)
      {
        logReceivedLifecycleAppDelete();

        // A successful delete is reported as 0, unlike the 900 that provisioning and upgrade
        // expect.
        if(_status == SystemMessageConstants.LS_STATUS_DESTROY_SUCCESS)
        {
          deleteApplication();
        }
        else
        {
          logDeleteAppFailureOnDevice();
        }
      }
      // action 1: upgrade
      else if(_action == SystemMessageConstants.LS_ACTION_UPGRADE)
      {
        logReceivedLifecycleAppUpgrade();

        if(_status == SystemMessageConstants.LS_STATUS_PROV_SUCCESS)
        {
          upgradeApplication();
        }
        else
        {
          logUpgradeAppFailureOnDevice();
        }
      }
      // action 3: notify
      else if(_action == SystemMessageConstants.LS_ACTION_NOTIFICATION)
      {
        logReceivedLifecycleNotify();

        // Runs for any status, because notifyError itself decides what to record and how to log
        // it.
        notifyError();  
      }
      else
      {
        logInvalidLifecycleAction();
      }

    }
    catch(AGException e)
    {
      logLifecycleStatusFailure(e);
    }
  }

  /**
   * Resolves the internal id from URI, version and locale, links it to the device under the
   * external id with the current time, then pushes a quarantine if the wiclet or the device link
   * is quarantined. If the gateway has no matching wiclet, the device is told to delete it
   * instead, except for reserved URIs. Push failures are logged and swallowed. Other lifecycle and
   * application failures propagate to execute.
   */
  private void provisionApplication() throws DeviceWicletNotFoundException, LifecycleException, 
                                             ApplicationServiceException
  {
    long deviceId = getDeviceId();

    LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
    ApplicationService ws = ApplicationServiceFactory.createApplicationService();
    long foundWicletId;

    try
    { 
      foundWicletId = ws.getInternalWicletID(_applicationUri, _applicationVersion.toString(),
                                             _applicationLocale);

      // Must run before the quarantine check below, because that check reads the device wiclet
      // record for foundWicletId.
      ls.addWicletToDevice(deviceId, foundWicletId, _externalApplicationId, 
                           new Timestamp(System.currentTimeMillis()), false);
      logAppProvisioned();
      // Push the quarantine if the wiclet or the device wiclet is quarantined.
      if (ws.getWiclet(foundWicletId).isQuarantined() || ls.getDeviceWiclet(deviceId, foundWicletId).isQuarantined())
      {
        // A failed quarantine push is only logged, so the provisioning stays recorded and
        // logAppProvisioned has already run.
        try
      {
          logProvisioningPushingAppQuarantine();
          SystemServiceFactory.createSystemService().pushWicletQuarantine(deviceId, _externalApplicationId.longValue()); 
      } 
        catch (SystemServiceException e)
      { 
          logProvisioningPushingAppQuarantineFailure(e);
      }
      }
    }
    catch(WicletNotFoundException wnfe)
    { 
      // Reached when the first lookup finds no wiclet, in which case nothing was recorded. It is
      // also reached when getWiclet in the quarantine check throws, by which point the device link
      // has already been added.
      logProvisioningAppNotFound(wnfe);

      // Need to delete the wiclet on the device, unless it is a reserved one.
      if (! ReservedWicletConstants.isReservedWiclet(_applicationUri))
      {
        try
        { 
          logProvisioningPushingAppDelete();
          // The device is addressed by the PIN looked up from its id. The null and false arguments
          // are passed on as given.
          SystemServiceFactory.createSystemService().pushApplicationDelete(ls.getDevicePINByID(deviceId), _externalApplicationId, null, false);
        } 
        catch(SystemServiceException ae)
        { 
          logProvisioningPushingAppDeleteFailure(ae);
        }
      }
    }
  }

  /**
   * Maps the old external id to its internal id and the reported URI, version and locale to the
   * new internal id, then reads the old version and flow control state. Next it adds the new
   * wiclet under _newExternalApplicationId, resets its flow control when needed, and for
   * compatible upgrades moves subscriptions and resumes events. Finally it removes the old wiclet.
   * Both lookups sit outside the inner try, so if either fails nothing has been changed yet.
   */
  private void upgradeApplication() throws WicletNotFoundException, DeviceWicletNotFoundException,
                                           LifecycleException, ApplicationServiceException,
                                           SubscriptionAccessException
  {
    ApplicationService ws = ApplicationServiceFactory.createApplicationService();
    LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
    long deviceId = getDeviceId();

    long oldInternalWicletId = ls.getWicletIDByExternalWicletID(deviceId, _externalApplicationId);
    long newInternalWicletId = ws.getInternalWicletID(_applicationUri, _applicationVersion.toString(),
                                                      _applicationLocale);
    DMF oldWicletVersion = null;
    Integer oldWicletFlowControlState = null;

    // Missing old wiclet data is tolerated here. The version stays null, which forces an
    // incompatible upgrade, yet the old wiclet is still removed at the end.
    try
    {
      Wiclet oldWiclet = ws.getWiclet(oldInternalWicletId);

      String oldVersionSpec = oldWiclet.getWicletVersion();

      oldWicletVersion = new DMF(oldVersionSpec);

      DeviceWiclet oldDeviceWiclet = ls.getDeviceWiclet(deviceId, oldInternalWicletId);
      // Only WicletNotFoundException is caught, so a missing device wiclet record here reaches
      // execute before anything is added.
      oldWicletFlowControlState = oldDeviceWiclet.getFlowControlState();
    }
    catch (WicletNotFoundException e)
    {
      logUpgradeOldAppNotFound(e);
    }

    // Compatible when the D and M parts of the versions match
    boolean compatibleUpgrade = ((oldWicletVersion != null) && (oldWicletVersion.getD() == _applicationVersion.getD()) && 
                                  (oldWicletVersion.getM() == _applicationVersion.getM()));
    // Example: compatible versions with an old state of 3 give true. An old state of 0, a null
    // state, or an incompatible version gives false, and then the new wiclet keeps whatever state
    // addWicletToDevice gave it.
    boolean transferFlowControlState = compatibleUpgrade &&
                                       (oldWicletFlowControlState != null) &&
                                       (oldWicletFlowControlState.intValue() != 0);

    // Add the new application, move the subscriptions, then remove the old application
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    // Added before the old wiclet is removed, so both internal ids exist while subscriptions are
    // repointed and events resumed.
    ls.addWicletToDevice(deviceId, newInternalWicletId, _newExternalApplicationId, timestamp, false);

    // Reset the flow control state of the new application to 0 if the old one had a non-zero state
    if (transferFlowControlState)
    {
      MessageFlowService mfs = MessageFlowServiceFactory.createMessageFlowService();
      mfs.updateMessageFlowControlState(deviceId, newInternalWicletId, SystemMessageConstants.FLOW_CONTROL_STATE_SEND_ALL);
    }

    // Switch old subs from the old wiclet to the new wiclet, if it is a compatible change
    if (compatibleUpgrade)
    {
      // Repoints this device's subscriptions from the old internal id to the new one. It runs
      // before the resume below, which is keyed on the new internal id.
      WseSubscription.replaceWicetId(deviceId, oldInternalWicletId, newInternalWicletId);
      // Resume event delivery for the new wiclet
      Connector wseConnector = ConnectorFactory.getInstance().createConnector(Constants.WSEVENTING_CONNECTOR);

      // The principal pairs the device with the new internal id, so only that wiclet's event
      // delivery is resumed.
      ServerPrincipal principal = new ServerPrincipal(deviceId, newInternalWicletId);

      wseConnector.resume(principal, new WseConnectorResumeAcknowledgeable());
    }

    // Remove the old application, whether or not the upgrade is compatible
    ls.removeWicletFromDevice(deviceId, oldInternalWicletId);

    logAppUpgrade(compatibleUpgrade);
  }

  /**
   * Finds the internal id for the external id and removes it from the device. Unlike the other
   * branches, it handles its own failures. An unknown id is logged as a warning and a lifecycle
   * failure at debug level, so neither exception reaches execute.
   */
  private void deleteApplication()
  { 
    long deviceId = getDeviceId();

    try
    { 
      LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
      long internalWicletId = ls.getWicletIDByExternalWicletID(deviceId, _externalApplicationId);
      ls.removeWicletFromDevice(deviceId, internalWicletId);
      logAppDeleted();
    } 
    catch(WicletNotFoundException e)
    { 
      // Not considered an error, but logged
      logDeletingNonExistingApp();
    } 
    catch(LifecycleException e)
    { 
      logAppDeleteFailure(e);
    } 
  }

  /**
   * Only status 1 changes state, by setting the device's memory flag. Every notify, whatever its
   * status, is then logged at error level by logNotifyError.
   */
  private void notifyError()throws DeviceWicletNotFoundException, WicletNotFoundException, 
                                   LifecycleException
  {
    LifecycleService ds = LifecycleServiceFactory.createLifecycleService();
    long deviceId = getDeviceId();

    // status 1: memory threshold reached
    if(_status == SystemMessageConstants.LS_STATUS_NOTIFY_Q_THRESHOLD)
    {
      ds.setMemoryStatus(deviceId, true);
    }

    logNotifyError();
  }

  /**
   * Catch-all used by execute. It attaches the exception both to the message parameters and to the
   * logger call.
   */
  private void logLifecycleStatusFailure(Throwable t)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, 
                                                 ErrorCode.SYSTEM_LS_FAILURE);
    addLogMsgParams(logMsg);
    logMsg.addException(t);
    LOGGER.warn(logMsg, t);
  }

  private void logInvalidLifecycleAction()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, 
                                                 ErrorCode.SYSTEM_LS_INVALID_LS_ACTION);
    addLogMsgParams(logMsg);
    LOGGER.warn(logMsg);
  }

  private void logReceivedLifecycleAppProvisioning()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, 
                                                 ErrorCode.SYSETM_LS_RECEIVED_APP_PROVISIONING);
    addLogMsgParams(logMsg);
    LOGGER.info(logMsg);
  }

  /**
   * Maps a device-side failure status to an error code and logs it. For example, 906 selects the
   * invalid DD code and is logged at warn, while 902 is logged at info. Any status other than 901,
   * 902, 906, 951 or 954 produces no log entry at all.
   */
  private void logProvisioningFailureOnDevice()
  {
    ErrorCode errorCode = null;

    switch( _status )
    {
    case SystemMessageConstants.LS_STATUS_PROV_MEMORY_ERROR:     errorCode = ErrorCode.SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_MEMORY_ERROR; break;
    case SystemMessageConstants.LS_STATUS_PROV_USER_CANCELLED:     errorCode = ErrorCode.SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_USER_CANCELLED; break;     
    case SystemMessageConstants.LS_STATUS_PROV_INVALID_DD:     errorCode = ErrorCode.SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_INVALID_DD; break;
    case SystemMessageConstants.LS_STATUS_PROV_INCOMPATIBLE_VERSION:     errorCode = ErrorCode.SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_INCOMPATIBLE_VERSION; break;
    case SystemMessageConstants.LS_STATUS_PROV_RETRIEVAL_ERROR:     errorCode = ErrorCode.SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_RETRIEVAL_ERROR; break;
    default: /* No error code */ break;
    }

    if( errorCode != null )
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, errorCode);
      addLogMsgParams(logMsg);
      // The raw status is added as the cause, so the exact value is kept even though the code
      // already implies it.
      logMsg.addParm(ErrorCode.PARM_ERR_CAUSE, "Status: " + Integer.toString(_status));

      // user cancellation is logged as info
      if(_status == SystemMessageConstants.LS_STATUS_PROV_USER_CANCELLED)
      {
        LOGGER.info(logMsg);
      }
      else
      {
        LOGGER.warn(logMsg);
      }
    }
  }

  private void logAppProvisioned()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_LS_APP_PROVISIONED);
    addLogMsgParams(logMsg);
    LOGGER.info(logMsg);
  }

  /**
   * Logged at info although an exception is attached, since the caller follows up by pushing a
   * delete.
   */
  private void logProvisioningAppNotFound(Throwable t)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_LS_PROVISIONING_APP_NOT_FOUND);
    addLogMsgParams(logMsg);
    logMsg.addException(t);
    LOGGER.info(logMsg, t);
  }

  private void logProvisioningPushingAppDelete()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_LS_PROVISIONING_PUSHING_APP_DELETE);
    addLogMsgParams(logMsg);
    LOGGER.info(logMsg);
  }

  private void logProvisioningPushingAppDeleteFailure(Throwable t)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_LS_PROVISIONING_PUSHING_APP_DELETE_FAILURE);
    addLogMsgParams(logMsg);
    logMsg.addException(t);
    LOGGER.warn(logMsg, t);
  }

  private void logProvisioningPushingAppQuarantine()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_LS_PROVISIONING_PUSHING_APP_QUARANTINE);
    addLogMsgParams(logMsg);
    LOGGER.info(logMsg);
  }

  private void logProvisioningPushingAppQuarantineFailure(Throwable t)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_LS_PROVISIONING_PUSHING_APP_QUARANTINE_FAILURE);
    addLogMsgParams(logMsg);
    logMsg.addException(t);
    LOGGER.warn(logMsg, t);
  }

  private void logReceivedLifecycleAppUpgrade()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, 
                                                 ErrorCode.SYSETM_LS_RECEIVED_APP_UPGRADE);
    addLogMsgParams(logMsg);
    LOGGER.info(logMsg);
  }

  /**
   * Unlike provisioning failures, every non-900 upgrade status is logged at warn under one code,
   * with the raw status as the cause.
   */
  private void logUpgradeAppFailureOnDevice()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_LS_UPGRADE_APP_FAILURE_ON_DEVICE);
    addLogMsgParams(logMsg);
    logMsg.addParm(ErrorCode.PARM_ERR_CAUSE, "Status: " + Integer.toString(_status));
    LOGGER.warn(logMsg);
  }

  private void logUpgradeOldAppNotFound(Throwable t)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_LS_UPGRADE_OLD_APP_NOT_FOUND);
    addLogMsgParams(logMsg);
    logMsg.addException(t);
    LOGGER.warn(logMsg, t);
  }

  private void logAppUpgrade(boolean compatibleUpgrade)
  {
    if(compatibleUpgrade)
    {
      logCompatibleAppUpgrade();
    }
    else
    {
      logIncompatibleAppUpgrade();
    }
  }

  private void logIncompatibleAppUpgrade()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSTEM_LS_INCOMPATIBLE_APP_UPGRADE);
    addLogMsgParams(logMsg);
    LOGGER.info(logMsg); 
  }

  private void logCompatibleAppUpgrade()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, 
                                                 ErrorCode.SYSTEM_LS_COMPATIBLE_APP_UPGRADE);
    addLogMsgParams(logMsg);
    LOGGER.info(logMsg); 
  }

  private void logReceivedLifecycleAppDelete()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME,
                                                 ErrorCode.SYSETM_LS_RECEIVED_APP_DELETE);
    addLogMsgParams(logMsg);
    LOGGER.info(logMsg);
  }

  private void logDeleteAppFailureOnDevice()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, 
                                                 ErrorCode.SYSTEM_LS_DELETE_APP_FAILURE_ON_DEVICE);
    addLogMsgParams(logMsg);
    logMsg.addParm(ErrorCode.PARM_ERR_CAUSE, "Status: " + Integer.toString(_status));
    LOGGER.warn(logMsg);
  }

  private void logDeletingNonExistingApp()
  { 
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, 
                                                 ErrorCode.SYSTEM_LS_DELEING_NON_EXISTING_APP);
    addLogMsgParams(logMsg);
    LOGGER.warn(logMsg);
  }

  private void logAppDeleted()
  { 
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, 
                                                 ErrorCode.SYSTEM_LS_APP_DELETED);
    addLogMsgParams(logMsg);
    LOGGER.info(logMsg);
  }

  /**
   * Logged only at debug level, even though it reports a failed removal.
   */
  private void logAppDeleteFailure(Throwable t)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, 
                                                 ErrorCode.SYSTEM_LS_APP_DELETE_FAILURE);
    addLogMsgParams(logMsg);
    logMsg.addException(t);
    LOGGER.debug(logMsg, t);
  }

  private void logReceivedLifecycleNotify()
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, 
                                                 ErrorCode.SYSTEM_LS_RECEIVED_NOTIFY);
    addLogMsgParams(logMsg);
    LOGGER.info(logMsg);
  }

  /**
   * Every notify is logged at error level. Status 1 uses the threshold code, and any other status
   * uses the internal error code.
   */
  private void logNotifyError()
  {
    ErrorCode errorCode = ErrorCode.SYSTEM_LS_NOTIFY_INTERNAL_ERROR;

    // status 1: memory threshold reached
    if(_status == SystemMessageConstants.LS_STATUS_NOTIFY_Q_THRESHOLD)
    {
      errorCode = ErrorCode.SYSTEM_LS_NOTIFY_THRESHOLOD;
    }

    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SYSTEM_SERVICE_NAME, errorCode);
    addLogMsgParams(logMsg);
    LOGGER.error(logMsg);
  }

  /**
   * Shared by every lifecycle log message. It looks up the device PIN on each call and passes the
   * external id, which may be null, and the parsed version object as they are.
   */
  private void addLogMsgParams(LogMessage logMsg)
  {
    logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(getDeviceId()));
    logMsg.addParm(ErrorCode.PARM_APP_ID, _externalApplicationId);
    logMsg.addParm(ErrorCode.PARM_APP_URI, _applicationUri);
    logMsg.addParm(ErrorCode.PARM_APP_VERSION, _applicationVersion);
    logMsg.addParm(ErrorCode.PARM_APP_LOCALE, _applicationLocale);
  }
}
