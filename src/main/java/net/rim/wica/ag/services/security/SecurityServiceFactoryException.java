/*
 * Wraps start-up, stop and per-device sequence failures from the security factory, always under
 * one factory error code.
 */
package net.rim.wica.ag.services.security;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class SecurityServiceFactoryException extends AGException {

    /**
     * Generic constructor.
     */
    public SecurityServiceFactoryException() {
        super(ErrorCode.SECURITY_SERVICE_FACTORY_ERROR);
    }

    /**
     * Constructor which take a cause.
     */
    public SecurityServiceFactoryException(Throwable cause) {
        // Keeps the underlying exception as the cause so its details survive the wrapping.
        super(ErrorCode.SECURITY_SERVICE_FACTORY_ERROR, cause);
    }
}
