package net.rim.wica.ag.services.security.authentication;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class UserAccessException
extends AGException
{

  /**
   * Constructs a {@code UserAccessException} instance.
   */
  public UserAccessException()
  {
    super(ErrorCode.SECURITY_AUTH_USER_ACCESS_ERROR);
  }

  /**
   * Constructs a {@code UserAccessException} instance.
   * @param cause the cause of the exception.
   */
  public UserAccessException(Throwable cause)
  {
    super(ErrorCode.SECURITY_AUTH_USER_ACCESS_ERROR, cause);
  }

}
