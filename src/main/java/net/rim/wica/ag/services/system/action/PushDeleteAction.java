/*
 * Removes an application from a device, choosing the route from the wiclet type.
 * APPLICATION_TYPE_RE wiclets get a system message through PushDeleteHandler, addressed by the
 * device id the lifecycle service maps from the PIN. Other wiclets are removed through the browser
 * push connector by PIN and external wiclet id. When validation is off the wiclet is never looked
 * up and the system message route is always taken. Every checked failure is logged and converted
 * into a SystemServiceException that execute throws after the try block.
 */
package net.rim.wica.ag.services.system.action;

import java.util.Date;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.connector.ConnectorFactory;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushConnector;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushException;
import net.rim.wica.ag.services.connector.system.InvalidSystemMessageException;
import net.rim.wica.ag.services.connector.system.PushDeleteHandler;
import net.rim.wica.ag.services.connector.system.SystemMessagePushHandler;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.system.SystemServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PushDeleteAction extends OutgoingSystemMessageAction
{
  private static Log       _logger = LogFactory.getLog(PushDeleteAction.class);

  private String          _pin;
  private long            _externalWicletId;
  private long            _expiryTime;
  private boolean         _validateWicletExistence;

  public PushDeleteAction(String pin, long externalWicletId, Date expiryTime, 
      boolean validateWicletExistence)
  {
    _pin = pin;
    _externalWicletId = externalWicletId;
    // A null date falls back to the time taken here in the constructor, not when execute runs, so
    // a delayed execute carries an expiry already in the past.
    _expiryTime = expiryTime == null ? System.currentTimeMillis() : expiryTime.getTime();
    _validateWicletExistence = validateWicletExistence;
  }

  public void execute() throws SystemServiceException
  {
    SystemMessagePushHandler handler = new PushDeleteHandler();
    SystemServiceException ex = null;

    try
    {
      LifecycleService lifecycle = LifecycleServiceFactory.createLifecycleService();
      
      // Skipping validation avoids the application service entirely, so an id it does not know can
      // still be sent as a delete message.
      if(!_validateWicletExistence)
      {
        handler.push(lifecycle.getDeviceID(_pin), this);
      }
      else
      {
        ApplicationService appService = ApplicationServiceFactory.createApplicationService();
        Wiclet wiclet = appService.getWiclet(_externalWicletId);
        // Only this type uses the system message; every other type value goes to the browser push
        // connector.
        if (wiclet.getType() == Constants.APPLICATION_TYPE_RE)
        {
          handler.push(lifecycle.getDeviceID(_pin), this);
        }
        else
        {
          // The factory result is cast without a check, so the BROWSER_PUSH_CONNECTOR key must map
          // to a BrowserPushConnector, or a ClassCastException leaves execute through none of the
          // catch blocks.
          BrowserPushConnector con = (BrowserPushConnector) ConnectorFactory.getInstance()
          .createConnector(Constants.BROWSER_PUSH_CONNECTOR);
          con.removeApplication(_pin, _externalWicletId);
        }
      }
    }
    catch (InvalidSystemMessageException e)
    {
      // Each catch logs under the Push Delete type and only records the wrapped exception, so
      // logging always happens before the throw below.
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Delete");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      ex = new SystemServiceException(ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e);

    }
    catch (WicletNotFoundException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Delete");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      // A missing wiclet becomes AppNotFoundException, letting callers tell an unknown application
      // apart from the generic ADMIN_PUSH_SYSTEM_MSG_ERROR used for every other failure.
      ex = new AppNotFoundException(e);
    }
    catch (LifecycleException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Delete");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      ex = new SystemServiceException(ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e);
    }
    catch (ApplicationServiceException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Delete");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      ex = new SystemServiceException(ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e);
    }
    catch (BrowserPushException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Delete");
      logMsg.addException(e);
      _logger.error(logMsg, e);
      ex = new SystemServiceException(ErrorCode.ADMIN_PUSH_SYSTEM_MSG_ERROR, e);
    }

    // At most one catch can run, so ex holds that single failure, or null when the push or removal
    // completed.
    if (ex != null)
    {
      throw ex;
    }

  }

  public long getWicletId()
  {
    return _externalWicletId;
  }

  /**
   * Epoch milliseconds, fixed when the action was constructed.
   */
  public long getExpiryTime()
  {
    return _expiryTime;
  }

}
