/*
 * Signals that no user exists for a requested username, keeping that name so logging can attach it
 * as a parameter of the log message.
 */
package net.rim.wica.ag.services.security.authentication;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

public class UserNotFoundException
extends AGException
{
  private String _userName = null;
  
  /**
   * Constructs a {@code UserNotFoundException} instance.
   * @param user The user, a {@code String}.
   */
  public UserNotFoundException(String user)
  {
    super(ErrorCode.SECURITY_AUTH_USER_NOT_FOUND);
    _userName = user;
  }

  @Override
  public void writeParamsToLogMessage(LogMessage logMessage)
  {
    // The name is passed through as given, so a null username is logged as a null parameter.
    logMessage.addParm(ErrorCode.PARM_USERNAME, _userName);
  }
  

}
