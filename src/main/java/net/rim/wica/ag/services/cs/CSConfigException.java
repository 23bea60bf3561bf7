/*
 * Base checked exception for CS configuration failures, carrying an error code and optional cause.
 */
package net.rim.wica.ag.services.cs;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class CSConfigException extends AGException
{
  public CSConfigException(ErrorCode err)
  {
    super(err);
  }

  public CSConfigException(ErrorCode err, Throwable th)
  {
    super(err, th);
  }
}
