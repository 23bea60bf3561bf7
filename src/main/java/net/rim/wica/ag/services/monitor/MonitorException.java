/*
 * Signals a monitor-service failure, carrying an ErrorCode and the underlying cause through
 * AGException.
 */
package net.rim.wica.ag.services.monitor;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Represents errors reported by the MonitorDepot service.
 */
public class MonitorException extends AGException
{
  public MonitorException (ErrorCode err, Throwable th)
  {
    super(err, th);
  }
}
