/*
 * Connector exception that can carry a response status line and adds it to log messages.
 */
package net.rim.wica.ag.services.connector;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

public class ConnectionException extends ConnectorException {
    
    private String _status = null;    
    
    public ConnectionException(ErrorCode err) {
        super(err);
    }
    
    public ConnectionException(ErrorCode err, String statusLine) {
        super(err);
        _status = statusLine;
    }   

    public ConnectionException(ErrorCode err, Throwable th) {
        super(err, th);
    }
    
    public void writeParamsToLogMessage(LogMessage logMessage) {
        super.writeParamsToLogMessage(logMessage);
        // Only the statusLine constructor sets the status, so the parameter is logged just for
        // exceptions built with it; a null status line also leaves it out.
        if (_status != null) {
            logMessage.addParm(ErrorCode.PARM_STATUS, _status);
        }
    }
}
