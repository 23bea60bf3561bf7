/*
 * Wraps the cause of a failure, such as session-id generation or the request push failing.
 */
package net.rim.wica.ag.services.authentication;

/**
 * Catch-all exception class for user-based authentication-related exceptions.
 */
public class AuthenticationException extends Exception
{
  /**
   * Constructor.
   */
  public AuthenticationException(Throwable cause)
  {
    super(cause);
  }
}
