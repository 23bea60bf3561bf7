/*
 * Connector-specific exception type that passes its error code, its cause, or both to AGException
 * without adding any state of its own.
 */
package net.rim.wica.ag.services.connector.browserPush;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * An exception thrown by the browser push connector support code.
 */
public class BrowserPushException extends AGException
{

    /**
     * Instantiate BrowserPushException.
     * 
     * @param errorCode
     *            The error code for the thrown exception.
     */
    public BrowserPushException(final ErrorCode errorCode)
    {
        // Carries an error code only, with no underlying cause.
        super(errorCode);
    }

    /**
     * Instantiate BrowserPushException.
     *
     * @param errorCode
     *            The error code for the thrown exception.
     * @param cause
     *            A throwable that caused this exception.
     */
    public BrowserPushException(final ErrorCode errorCode, final Throwable cause)
    {
        // Carries both the error code and the wrapped throwable.
        super(errorCode, cause);
    }

    /**
     * Instantiate BrowserPushException.
     * 
     * @param cause
     *            A throwable that caused this exception.
     */
    public BrowserPushException(final Throwable cause)
    {
        // Wraps only a cause; no error code is passed from here.
        super(cause);
    }

}
