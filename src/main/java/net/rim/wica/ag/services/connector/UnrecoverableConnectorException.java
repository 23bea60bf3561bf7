/*
 * Connector exception carrying a numeric status code and an optional status line, both added to
 * log messages.
 */
package net.rim.wica.ag.services.connector;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

public class UnrecoverableConnectorException extends ConnectorException {

    private String _statusDesc = null;
    
    private int _statusCode;

    public UnrecoverableConnectorException(ErrorCode err) {
        super(err);
    }

    public UnrecoverableConnectorException(ErrorCode err, int code, String statusLine) {
        super(err);
        _statusDesc = statusLine;
        _statusCode = code;
    }

    public UnrecoverableConnectorException(ErrorCode err, Throwable th) {
        super(err, th);
    }

    public void writeParamsToLogMessage(LogMessage logMessage) {
        super.writeParamsToLogMessage(logMessage);
        // The code is logged in every case; when a constructor without a code was used it is the
        // default 0.
        logMessage.addParm(ErrorCode.PARM_STATUS, _statusCode);
        
        // The description is set only by the constructor that takes a code and a status line.
        if (_statusDesc != null) {
            logMessage.addParm(ErrorCode.PARM_STATUS_DESCRIPTION, _statusDesc);
        }
    }

}
