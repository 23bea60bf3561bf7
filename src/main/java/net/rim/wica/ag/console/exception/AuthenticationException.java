/*
 * Signals that the server refused the console's credentials, or that the session has not signed in
 * yet. It is a ServiceNotAvailableException, so pages that only catch the parent still handle it.
 */
package net.rim.wica.ag.console.exception;

/** An exception indicating that authentication is required or was rejected.
 */
public class AuthenticationException extends ServiceNotAvailableException {
    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }
}
