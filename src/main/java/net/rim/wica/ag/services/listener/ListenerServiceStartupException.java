/*
 * Checked AG exception carrying LISTENER_SERVICE_STARTUP_ERROR, thrown when a listener cannot be
 * started.
 */
package net.rim.wica.ag.services.listener;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * This exception is thrown whenever the listener service object is unable to start gracefully.
 */
public class ListenerServiceStartupException extends AGException {

    /**
     * Constructs a ListenerServiceStartupException.
     */
    public ListenerServiceStartupException() {
        super(ErrorCode.LISTENER_SERVICE_STARTUP_ERROR);
    }

    /**
     * Constructs a ListenerServiceStartupException along with another exception that triggered this exception.
     * @param cause
     *            the <code>Throwable</code> exception that triggered this exception
     */
    public ListenerServiceStartupException(Throwable cause) {
        // handleStart uses this form to wrap the IOException from Listener.start.
        super(ErrorCode.LISTENER_SERVICE_STARTUP_ERROR, cause);
    }
}
