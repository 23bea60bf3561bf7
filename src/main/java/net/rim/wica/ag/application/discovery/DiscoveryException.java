/*
 * Checked exception of the discovery registries: a registry that cannot publish, find or delete an
 * application reports it with a message, the underlying cause, or both.
 */
package net.rim.wica.ag.application.discovery;

public class DiscoveryException extends Exception {
    public DiscoveryException(String message) {
        super(message);
    }

    public DiscoveryException(Throwable cause) {
        super(cause);
    }

    public DiscoveryException(String message, Throwable cause) {
        super(message, cause);
    }
}
