package net.rim.wica.ag.services.security.ssl;

import javax.net.ssl.TrustManager;

import net.rim.firefly.ssl.TrustManagerFactory;

/**
 * Creates inter-node X509TrustManager instances.
 */
public class InterNodeX509TrustManagerFactory
    implements
        TrustManagerFactory
{
    /**
     * Constructor.
     */
    public InterNodeX509TrustManagerFactory()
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
        // Create an internode aware trust manager instance
        return (new InterNodeX509TrustManagerImpl(host, port));
    }
}
