/*
 * Error type for JDBC failures, carrying an optional ErrorCode and cause through to AGException;
 * IDSequencer catches it from connection retrieval and rewraps it as IDException.
 */
package net.rim.wica.ag.base.jdbc;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * A <code>JdbcException</code> is thrown when a JDBC operation fails.
 */
public class JdbcException extends AGException
{
  /**
   * Creates an instance of <code>JdbcException</code>.
   */
  public JdbcException()
  {
    super();
  }

  /**
   * Creates an instance of <code>JdbcException</code> with a specified <code>Throwable</code> to wrap.
   * 
   * @param cause
   *          The <code>Throwable</code> identifying the underlying error condition.
   */
  public JdbcException(Throwable cause)
  {
    super(cause);
  }
  
  
  public JdbcException(ErrorCode errorCode)
  {
    super(errorCode);
  }
  
  public JdbcException (ErrorCode errorCode, Throwable cause)
  {
    super (errorCode, cause);
  }
}
