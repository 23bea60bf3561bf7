/*
 * Stand-in for the outside HTTP library's KeyManagerFactory (net.rim.firefly, which can't be had):
 * supplies the JSSE key manager for a TLS connection.
 */
package net.rim.firefly.ssl;

import javax.net.ssl.KeyManager;

/**
 * Makes the key manager that presents this side's certificate.
 */
public interface KeyManagerFactory
{
    /**
     * @param host the peer's host, or null on a server
     * @param port the peer's port (client) or the listening port (server)
     */
    KeyManager createKeyManager(String host, int port);
}
