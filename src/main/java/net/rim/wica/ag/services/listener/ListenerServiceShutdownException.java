/*
 * Checked AG exception carrying LISTENER_SERVICE_SHUTDOWN_ERROR, thrown by handleStop and
 * handleDestroy when a listener fails to stop.
 */
package net.rim.wica.ag.services.listener;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * This exception is thrown whenever a AG listener service object is unable to shutdown gracefully.
 */
public class ListenerServiceShutdownException extends AGException {

    /**
     * Constructs an ListenerServiceShutdownException.
     */
    public ListenerServiceShutdownException() {
        super(ErrorCode.LISTENER_SERVICE_SHUTDOWN_ERROR);
    }

    /**
     * Constructs an ListenerServiceShutdownException including another exception.
     * @param cause
     *            the <code>Throwable</code> exception that triggered this exception
     */
    public ListenerServiceShutdownException(Throwable cause) {
        // The cause is the first IOException met while stopping listeners.
        super(ErrorCode.LISTENER_SERVICE_SHUTDOWN_ERROR, cause);
    }
}
