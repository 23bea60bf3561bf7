/*
 * Mapping-load exception raised with the MAPPING_NOTIFICATION_ERROR code. It holds a notification
 * message string and logs it under the message-name parameter, after the superclass parameters.
 */
package net.rim.wica.ag.services.application.parser;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.services.application.MappingLoadException;

public class MappingNotificationException extends MappingLoadException
{

  private String _notifyMsg; 

  public MappingNotificationException(String notifyMsg)
  {
    super(ErrorCode.MAPPING_NOTIFICATION_ERROR);
    _notifyMsg = notifyMsg;
  }

  @Override
  public void writeParamsToLogMessage(LogMessage logMessage)
  {
    super.writeParamsToLogMessage(logMessage);
    logMessage.addParm(ErrorCode.PARM_MSG_NAME, _notifyMsg);
  }

}
