/*
 * Stand-in for the outside HTTP library's TrustManagerFactory (net.rim.firefly, which can't be
 * had): supplies the JSSE trust manager for a TLS connection.
 */
package net.rim.firefly.ssl;

import javax.net.ssl.TrustManager;

/**
 * Makes the trust manager that checks the peer's certificates.
 */
public interface TrustManagerFactory
{
    /**
     * @param host the peer's host, or null on a server
     * @param port the peer's port (client) or the listening port (server)
     */
    TrustManager createTrustManager(String host, int port);
}
