/*
 * Sends an authentication request to one device: the constructor stores the device id and request
 * unchanged, and execute passes them, with the action itself, to a PushAuthenticationHandler.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.authentication.AuthenticationRequest;
import net.rim.wica.ag.services.connector.system.InvalidSystemMessageException;
import net.rim.wica.ag.services.connector.system.PushAuthenticationHandler;
import net.rim.wica.ag.services.connector.system.SystemMessagePushHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PushAuthenticationAction extends OutgoingSystemMessageAction
{
  private static Log _logger = LogFactory.getLog(PushAuthenticationAction.class);

  private long _deviceId;
  private AuthenticationRequest _authRequest;

  public PushAuthenticationAction(long deviceId, AuthenticationRequest authRequest)
  {
    _deviceId = deviceId;
    _authRequest = authRequest;
  }
  
  /**
   * Returns the stored reference directly, so changes made through it before execute runs are what
   * the handler receives.
   */
  public AuthenticationRequest getAuthenticationRequest()
  {
    return _authRequest;
  }

  public void execute()
  {
    SystemMessagePushHandler handler = new PushAuthenticationHandler();
    // An invalid message is logged and swallowed, so the caller of execute learns nothing of the
    // failure.
    try
    {
      handler.push(_deviceId, this);
    }
    catch (InvalidSystemMessageException e)
    {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME,
                                                   ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
      logMsg.addParm(ErrorCode.PARM_MSG_TYPE, "Push Policy");
      logMsg.addException(e);
      _logger.error(logMsg, e);

    }
  }
}
