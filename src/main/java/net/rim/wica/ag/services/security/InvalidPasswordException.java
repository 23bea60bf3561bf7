/*
 * Carries only the invalid-password error code; it has no message or cause of its own.
 */
package net.rim.wica.ag.services.security;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class InvalidPasswordException extends AGException {
    public InvalidPasswordException() {
        super(ErrorCode.SECURITY_INVALID_PASSWORD);
    }
}
