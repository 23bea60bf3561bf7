/*
 * Signals that the authentication service could not reach or check a user, and always carries the
 * SECURITY_AUTH_SERVICE_ERROR code.
 */
package net.rim.wica.ag.services.security.authentication;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

@SuppressWarnings("serial")
public class AuthenticationServiceException extends AGException
{
    // /////////////////////////////////////////////////////////////////
    // Public Constructors
    public AuthenticationServiceException()
    {
        super(ErrorCode.SECURITY_AUTH_SERVICE_ERROR);
    }

    /**
     * Wraps a lower-level failure as its cause, so callers handle a single exception type.
     */
    public AuthenticationServiceException(Throwable e)
    {
        super(ErrorCode.SECURITY_AUTH_SERVICE_ERROR, e);
    }
}
