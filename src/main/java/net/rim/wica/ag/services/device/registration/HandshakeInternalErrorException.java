/*
 * Signals an internal failure during handshake processing, identified by an ErrorCode and
 * optionally a cause, both passed straight to AGException.
 */
package net.rim.wica.ag.services.device.registration;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Represents an exception thrown during handshake processing.
 */
public class HandshakeInternalErrorException extends AGException {
    public HandshakeInternalErrorException(ErrorCode errorCode) {
        super(errorCode);
    }
    
    /**
     * HandshakeV1Handler uses only the code-only form, because it logs the original exception
     * itself before throwing this one.
     */
    public HandshakeInternalErrorException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
