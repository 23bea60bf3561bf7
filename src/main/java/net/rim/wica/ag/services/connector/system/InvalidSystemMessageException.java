/*
 * Connector exception for a system message that could not be processed. It always carries the
 * CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE error code and the name of the failing action, and can
 * wrap the underlying cause.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.services.connector.ConnectorException;

public class InvalidSystemMessageException extends ConnectorException {
    
    private String _action;
    
    public InvalidSystemMessageException(String action, Throwable cause) {
        super(ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE, cause);
        _action = action;
    }
    
    public InvalidSystemMessageException(String action) {
        super(ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE);
        _action = action;
    }

    @Override
    public void writeParamsToLogMessage(LogMessage logMessage) {
        // The action name is the only extra log parameter, recorded under PARM_ACTION.
        logMessage.addParm(ErrorCode.PARM_ACTION, _action);
    }
}
