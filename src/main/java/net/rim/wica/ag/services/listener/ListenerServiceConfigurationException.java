/*
 * Checked AG exception carrying LISTENER_SERVICE_CONFIG_ERROR, raised when the listener service's
 * port settings are out of range or cannot be read from the admin service.
 */
package net.rim.wica.ag.services.listener;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * This exception is thrown whenever the configuration information (server settings data) of the AG listener service
 * is invalid.
 */
public class ListenerServiceConfigurationException extends AGException {

    /**
     * Constructs an ListenerServiceConfigurationException.
     */
    public ListenerServiceConfigurationException() {
        // Used when a port value is out of range and there is no underlying exception.
        super(ErrorCode.LISTENER_SERVICE_CONFIG_ERROR);
    }

    /**
     * Constructs an ListenerServiceConfigurationException including another exception.
     * @param cause
     *            the <code>Throwable</code> exception that triggered this exception
     */
    public ListenerServiceConfigurationException(Throwable cause) {
        // Used to wrap an AdminException so that its cause is kept.
        super(ErrorCode.LISTENER_SERVICE_CONFIG_ERROR, cause);
    }

}
