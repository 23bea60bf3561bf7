/*
 * Signals that a service the console relies on (admin web service, directory, BES data source,
 * scheduler) cannot be used. Checked, so every service getter declares it and every page handles
 * it, usually by sending the user back to the login page with a message.
 */
package net.rim.wica.ag.console.exception;

/** An exception indicating that a requested service is not available.
 */
public class ServiceNotAvailableException extends Exception {
    public ServiceNotAvailableException() {
        super();
    }

    public ServiceNotAvailableException(String message) {
        super(message);
    }

    public ServiceNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceNotAvailableException(Throwable cause) {
        super(cause);
    }
}
