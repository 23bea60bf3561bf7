/*
 * Wraps a filter failure as an AGException, either with an ErrorCode, as the depot and ID
 * generation do, or with only the cause, as when loading the cache fails.
 */
package net.rim.wica.ag.services.filter;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * An exception thrown by FilterService
 */
public class FilterException extends AGException
{
  /**
   * Construct a new FilterException
   * @param err the corresponding error code
   * @param cause the Throwable that caused this exception
   */
  public FilterException(ErrorCode err, Throwable cause)
  {
    super(err, cause);
  }


  /**
   * Construct a new FilterException
   * @param cause the Throwable that caused this exception
   */
  public FilterException(Throwable cause)
  {
    super(cause);
  }
}
