/*
 * Base lifecycle exception that only passes an ErrorCode, and optionally a cause, on to
 * AGException.
 */
package net.rim.wica.ag.services.lifecycle;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class LifecycleException extends AGException
{
  public LifecycleException(ErrorCode err)
  {
    super(err);
  }

  public LifecycleException(ErrorCode err, Throwable th)
  {
    super(err, th);
  }

}
