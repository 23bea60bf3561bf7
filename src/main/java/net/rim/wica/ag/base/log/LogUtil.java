/*
 * Creates LogMessage instances, whose constructor and init are package-private. The two-argument
 * forms write the service and event header, and the no-argument form returns an empty message with
 * no service.
 */
package net.rim.wica.ag.base.log;

import net.rim.wica.ag.base.error.ErrorCode;

public class LogUtil
{
    public static LogMessage createLogMessage(ErrorCode opType, ErrorCode opName)
    {
       LogMessage logMsg = new LogMessage();
       logMsg.init(opType, opName);
       return logMsg;
    }
    public static LogMessage createLogMessage(String opType, String opName)
    {
       LogMessage logMsg = new LogMessage();
       logMsg.init(opType, opName);
       return logMsg;
    }
    public static LogMessage createLogMessage()
    {
       return new LogMessage();
    }
} // end class LogUtil
