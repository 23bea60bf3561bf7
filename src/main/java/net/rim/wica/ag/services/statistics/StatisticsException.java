/*
 * Statistics-specific AGException that passes its error code and root cause straight to the
 * superclass.
 */
package net.rim.wica.ag.services.statistics;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Generic statistics exception.
 **/
public class StatisticsException extends AGException
{
  /**
   * Constructor.
   * 
   * @param err
   *          error code
   * @param th
   *          root cause
   **/
  public StatisticsException(ErrorCode err, Throwable th)
  {
    super(err, th);
  }
}
