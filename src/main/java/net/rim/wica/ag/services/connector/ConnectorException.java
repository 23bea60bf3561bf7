/*
 * Base exception for connector failures; it adds nothing to AGException but the two constructors
 * taking an error code.
 */
package net.rim.wica.ag.services.connector;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class ConnectorException extends AGException {
    public ConnectorException(ErrorCode err) {
        super(err);
    }

    public ConnectorException(ErrorCode err, Throwable th) {
        super(err, th);
    }
}
