/*
 * Signals that no monitored message matches a given ID, carrying MONITORED_MSG_NOT_FOUND and
 * adding that ID to logged parameters.
 */
package net.rim.wica.ag.services.monitor;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * Thrown when a MonitoredMessage with a given id cannot be found
 * in the Monitor Depot.
 */
public class MonitoredMessageNotFoundException extends AGException
{
  private String _msgID;

  public MonitoredMessageNotFoundException(long msgID)
  {
    super (ErrorCode.MONITORED_MSG_NOT_FOUND);

    // Kept as decimal text, the form in which it is added to log messages.
    _msgID = Long.toString(msgID);
  }

  public void writeParamsToLogMessage(LogMessage logMessage)
  {
    // The base class's parameters are written first, then the message ID under PARM_MSG_ID.
    super.writeParamsToLogMessage(logMessage);
    logMessage.addParm(ErrorCode.PARM_MSG_ID, _msgID);
  }
}
