/*
 * Reports a subscription-related mapping failure for a named operation. The caller supplies the
 * error code, and can add a cause and a filter. Logging writes the parent's parameters first, then
 * the operation name, then the filter.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

public class MappingSubscriptionException extends MappingLoadException
{
    private String _operationName;
    /**
     * Set only by the four-argument constructor. A null filter is left out of the log message
     * rather than written.
     */
    private String _filter = null;

    public MappingSubscriptionException(ErrorCode err, String opName) 
    {
        super(err);
        _operationName = opName;
    }
    
    public MappingSubscriptionException(ErrorCode err, String opName, 
                                        Throwable e) 
    {
        super(err, e);
        _operationName = opName;
    }
    
    public MappingSubscriptionException( ErrorCode err, String opName, 
                                         String filter, Throwable e) 
    {
        super(err, e);
        _operationName = opName;
        _filter = filter;
    }
    
    @Override
    public void writeParamsToLogMessage(LogMessage logMessage)
    {
        super.writeParamsToLogMessage(logMessage);
        logMessage.addParm(ErrorCode.PARM_OPERATION, _operationName);
        if( _filter != null )
        {
            logMessage.addParm(ErrorCode.PARM_FILTER, _filter);
        }
    }
}
