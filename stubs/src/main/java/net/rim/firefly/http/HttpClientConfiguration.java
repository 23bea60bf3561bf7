/*
 * Stand-in for the outside HTTP library's HttpClientConfiguration (net.rim.firefly, which can't be
 * had): an HTTP client's timeouts, message size limit and TLS settings.
 */
package net.rim.firefly.http;

import net.rim.firefly.TransportConfiguration;
import net.rim.firefly.ssl.SSLConfiguration;

/**
 * Settings of an HttpClient.
 */
public class HttpClientConfiguration extends HttpConfiguration
{
    private SSLConfiguration _sslConfiguration;

    public HttpClientConfiguration()
    {
    }

    /**
     * @param source the transport settings to start from
     */
    public HttpClientConfiguration(TransportConfiguration source)
    {
        super(source);
    }

    /**
     * @return the TLS settings for https targets, or null for the JSSE defaults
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
