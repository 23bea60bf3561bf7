/*
 * Carries a provisioning error for one device as plain values fixed at construction, and execute
 * sends them through a ProvisioningResponseErrorHandler, passing the device id and the action
 * itself. Nothing is validated, so null strings and any error code reach the handler as given.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.connector.system.InvalidSystemMessageException;
import net.rim.wica.ag.services.connector.system.ProvisioningResponseErrorHandler;
import net.rim.wica.ag.services.connector.system.SystemMessagePushHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProvisioningResponseErrorAction extends OutgoingSystemMessageAction
{
  private static Log _logger = LogFactory.getLog(ProvisioningResponseErrorAction.class);

  private long               _deviceId;
  private String             _wicletURI;
  private String             _wicletVersion;
  private String             _locale;
  private String             _vendor;
  private int                _errorCode;

  /**
   * Unlike the successful response, nothing is looked up here, so construction cannot fail and
   * every field keeps exactly the value received.
   */
  public ProvisioningResponseErrorAction(long deviceId, String wicletURI, String wicletVersion,
      String locale, String vendor, int errorCode)
  {
    _deviceId = deviceId;
    _wicletURI = wicletURI;
    _wicletVersion = wicletVersion;
    _locale = locale;
    _vendor = vendor;
    _errorCode = errorCode;
  }

  public void execute()
  {
    SystemMessagePushHandler handler = new ProvisioningResponseErrorHandler();
    // A rejected message is logged under the Provisioning Response Error type and not rethrown, so
    // execute does not report this failure to its caller.
    try
    {
      handler.push(_deviceId, this);
    }
    catch (InvalidSystemMessageException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Provisioning Response Error");
      logMsg.addException(e);
      _logger.error(logMsg, e);

    }
  }

  public String getWicletURI()
  {
    return _wicletURI;
  }

  public String getWicletVersion()
  {
    return _wicletVersion;
  }

  public String getLocale()
  {
    return _locale;
  }

  public String getVendor()
  {
    return _vendor;
  }

  public int getErrorCode()
  {
    // The code is passed through unchanged; this class gives it no range or meaning of its own.
    return _errorCode;
  }
}
