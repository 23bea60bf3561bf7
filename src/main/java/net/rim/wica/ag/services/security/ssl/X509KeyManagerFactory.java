/*
 * Supplies the SSL layer with a new X509KeyManagerImpl for each connection.
 */
package net.rim.wica.ag.services.security.ssl;

import javax.net.ssl.KeyManager;

import net.rim.firefly.ssl.KeyManagerFactory;

/**
 * This class provides the access to the SSL KeyManager implementation.
 */
public class X509KeyManagerFactory
    implements
        KeyManagerFactory
{
    /**
     * Constructor.
     */
    public X509KeyManagerFactory()
    {
    }


    /**
     * Creates and returns the X509 key manager object.
     * 
     * @param host The host name of the peer that we are communication with.
     * @param port The port number of the peer that we are communication with.
     * @return The X509 key manager object.
     */
    public KeyManager createKeyManager(String host, int port)
    {
        // Host and port are passed on, but the returned manager offers this server's single key
        // pair whatever the peer.
        return new X509KeyManagerImpl(host, port);
    }
}
