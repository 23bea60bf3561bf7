/*
 * Signals that no CS matched a lookup, keeping whichever URL or ID was given so it can be written
 * to the log.
 */
package net.rim.wica.ag.services.cs;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

public class CSConfigNotFoundException extends AGException
{
  private String _mdsURL;
  /**
   * -1 marks "no ID given"; the log writer adds the ID only when it is non-negative.
   */
  private long _mdsID = -1L;

  public CSConfigNotFoundException()
  {
    super(ErrorCode.CS_NOT_FOUND);
  }

  public CSConfigNotFoundException(long mdsID)
  {
    super(ErrorCode.CS_NOT_FOUND);
    _mdsID = mdsID;
  }

  public CSConfigNotFoundException(String mdsURL)
  {
    super(ErrorCode.CS_NOT_FOUND);
    _mdsURL = mdsURL;
  }

  /**
   * Always reports CS_NOT_FOUND; the code argument is not passed on.
   */
  public CSConfigNotFoundException(ErrorCode err, Throwable th)
  {
    super(ErrorCode.CS_NOT_FOUND, th);
  }

  public void writeParamsToLogMessage(LogMessage logMessage)
  {
    // The URL parameter is always added, even when null.
    logMessage.addParm(ErrorCode.PARM_CS_URL, _mdsURL);
    if (_mdsID >= 0) {
      logMessage.addParm(ErrorCode.PARM_CS_ID, _mdsID);
    }
  }
}
