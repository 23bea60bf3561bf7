/*
 * Stand-in for the outside HTTP library's HttpServerConfiguration (net.rim.firefly, which can't be
 * had): an HTTP server's transport settings, its security realm and its TLS settings.
 */
package net.rim.firefly.http;

import net.rim.firefly.http.authentication.SecurityRealm;
import net.rim.firefly.ssl.SSLConfiguration;

/**
 * Settings of an HttpServer or HttpsServer.
 */
public class HttpServerConfiguration extends HttpConfiguration
{
    private SecurityRealm _securityRealm;
    private SSLConfiguration _sslConfiguration;

    /**
     * @param source the transport settings to start from
     */
    public HttpServerConfiguration(HttpConfiguration source)
    {
        super(source);
    }

    /**
     * @return the realm every request is checked against, or null to let all requests through
     */
    public SecurityRealm getSecurityRealm()
    {
        return _securityRealm;
    }

    public void setSecurityRealm(SecurityRealm securityRealm)
    {
        _securityRealm = securityRealm;
    }

    /**
     * @return the TLS settings an HttpsServer uses
     */
    public SSLConfiguration getSslConfiguration()
    {
        return _sslConfiguration;
    }

    public void setSslConfiguration(SSLConfiguration sslConfiguration)
    {
        _sslConfiguration = sslConfiguration;
    }
}
