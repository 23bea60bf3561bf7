/*
 * Supplies a new X509TrustManagerImpl for each connection, bound to the peer's host and port.
 */
package net.rim.wica.ag.services.security.ssl;

import javax.net.ssl.TrustManager;

import net.rim.firefly.ssl.TrustManagerFactory;

/**
 * Creates X509TrustManager instances.
 */
public class X509TrustManagerFactory
    implements
        TrustManagerFactory
{
    /**
     * Constructor.
     */
    public X509TrustManagerFactory()
    {
    }


    /**
     * Produces an X509TrustManager instance.
     * 
     * @param host The host name of the peer that we are communication with.
     * @param port The port number of the peer that we are communication with.
     * @return X509TrustManager instance.
     */
    public TrustManager createTrustManager(String host, int port)
    {
        // The constructor rejects a null host with IllegalArgumentException, which propagates to
        // the caller of this factory.
        return new X509TrustManagerImpl(host, port);
    }
}
