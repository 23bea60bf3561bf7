/*
 * Signals that a CS is a duplicate, optionally recording its URL so it can be written into log
 * parameters.
 */
package net.rim.wica.ag.services.cs;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

public class CSConfigDuplicateException extends CSConfigException
{
  private String _csURL;

  public CSConfigDuplicateException()
  {
    super(ErrorCode.CS_DUPLICATED);
  }

  public CSConfigDuplicateException(String csURL)
  {
    super(ErrorCode.CS_DUPLICATED);
    _csURL = csURL;
  }

  public void writeParamsToLogMessage(LogMessage logMessage)
  {
    // The URL is null when the no-argument constructor was used, and it is still added.
    logMessage.addParm(ErrorCode.PARM_CS_URL, _csURL);
  }
}
