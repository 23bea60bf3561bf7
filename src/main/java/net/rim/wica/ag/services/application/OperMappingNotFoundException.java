/*
 * Carries the wiclet id and the message name whose operation mapping was not found. When logged,
 * they are written as the application id and message name parameters, always under
 * OPER_MAPPING_NOT_FOUND.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * 
 * Signals that the mapping of a given operation can't be found
 * 
 */

public class OperMappingNotFoundException extends MappingLoadException
{
    private long    _wicletId;
    private String  _msgName;

    public OperMappingNotFoundException(long wicletId, String msgName) 
    {
        super(ErrorCode.OPER_MAPPING_NOT_FOUND);

        _wicletId = wicletId;
        _msgName  = msgName;
    }
    
    @Override
    public void writeParamsToLogMessage(LogMessage logMessage)
    {
        logMessage.addParm(ErrorCode.PARM_APP_ID, _wicletId);
        logMessage.addParm(ErrorCode.PARM_MSG_NAME, _msgName);
    }
}
