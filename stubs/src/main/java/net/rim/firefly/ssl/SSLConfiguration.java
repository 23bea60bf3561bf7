/*
 * Stand-in for the outside HTTP library's SSLConfiguration (net.rim.firefly, which can't be had):
 * the TLS settings of a client or server, turned into a JSSE SSLContext.
 */
package net.rim.firefly.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

/**
 * TLS settings: the SSLContext protocol, client authentication, and the factories of the key and
 * trust managers (JSSE defaults where a factory is not set).
 */
public class SSLConfiguration
{
    private String _protocolVersion = "TLS";
    private boolean _requestClientAuthentication;
    private boolean _requireClientAuthentication;
    private KeyManagerFactory _keyManagerFactory;
    private TrustManagerFactory _trustManagerFactory;

    public SSLConfiguration()
    {
    }

    /**
     * @param protocolVersion the JSSE SSLContext protocol name, e.g. "TLSv1"
     */
    public void setProtocolVersion(String protocolVersion)
    {
        _protocolVersion = protocolVersion;
    }

    /**
     * @return true if a server asks the client for a certificate
     */
    public boolean isRequestClientAuthentication()
    {
        return _requestClientAuthentication;
    }

    public void setRequestClientAuthentication(boolean requestClientAuthentication)
    {
        _requestClientAuthentication = requestClientAuthentication;
    }

    /**
     * @return true if a server refuses a client without a certificate
     */
    public boolean isRequireClientAuthentication()
    {
        return _requireClientAuthentication;
    }

    public void setRequireClientAuthentication(boolean requireClientAuthentication)
    {
        _requireClientAuthentication = requireClientAuthentication;
    }

    public void setKeyManagerFactory(KeyManagerFactory keyManagerFactory)
    {
        _keyManagerFactory = keyManagerFactory;
    }

    public void setTrustManagerFactory(TrustManagerFactory trustManagerFactory)
    {
        _trustManagerFactory = trustManagerFactory;
    }

    /**
     * Makes a context with managers from the factories for the given peer.
     *
     * @param host the peer's host, or null on a server
     * @param port the peer's port, or the listening port on a server
     * @throws SSLException if JSSE cannot make the context
     */
    public SSLContext createSSLContext(String host, int port) throws SSLException
    {
        KeyManager[] keyManagers = _keyManagerFactory == null ? null
                : new KeyManager[] { _keyManagerFactory.createKeyManager(host, port) };
        TrustManager[] trustManagers = _trustManagerFactory == null ? null
                : new TrustManager[] { _trustManagerFactory.createTrustManager(host, port) };
        try {
            SSLContext context = SSLContext.getInstance(_protocolVersion);
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new SSLException(e);
        }
    }
}
