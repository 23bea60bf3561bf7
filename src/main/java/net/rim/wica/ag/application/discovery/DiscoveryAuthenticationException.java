/*
 * A checked exception that the discovery code uses to signal that the registry rejected the
 * supplied credentials; it offers the four standard constructors.
 */
package net.rim.wica.ag.application.discovery;

/**
 * Authentication exception.
 */
public class DiscoveryAuthenticationException extends Exception {
    public DiscoveryAuthenticationException() {
        super();
    }

    public DiscoveryAuthenticationException(String message) {
        super(message);
    }

    public DiscoveryAuthenticationException(Throwable cause) {
        super(cause);
    }

    public DiscoveryAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
