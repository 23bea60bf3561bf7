/*
 * Error type for id generation, created empty or wrapping a cause; IDFactory and IDSequencer wrap
 * digest, SQL and JDBC failures in it.
 */
package net.rim.wica.ag.base.id;

import net.rim.wica.ag.base.exception.AGException;

public class IDException extends AGException
{
  /**
   * Creates an instance of <code>IDException</code>.
   */
  public IDException()
  {
    super();
  }

  /**
   * Creates an instance of <code>IDException</code> with a specified <code>Throwable</code> to wrap.
   * 
   * @param cause
   *          The <code>Throwable</code> identifying the underlying error condition.
   */
  public IDException(Throwable cause)
  {
    super(cause);
  }
}
