/*
 * Signals a CS that was judged invalid, keeping its URL for the log message parameters.
 */
package net.rim.wica.ag.services.cs;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

public class CSConfigInvalidException extends AGException
{
  private String _mdsURL;

  public CSConfigInvalidException(String mdsURL)
  {
    super(ErrorCode.CS_INVALID);
    _mdsURL = mdsURL;
  }

  public void writeParamsToLogMessage(LogMessage logMessage)
  {
    logMessage.addParm(ErrorCode.PARM_CS_URL, _mdsURL);
  }
}
