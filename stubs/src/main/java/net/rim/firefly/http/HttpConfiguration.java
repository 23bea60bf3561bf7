/*
 * Stand-in for the outside HTTP library's HttpConfiguration (net.rim.firefly, which can't be had):
 * the settings of an HTTP transport that this stand-in's server and client use. The JDK's HTTP
 * server and commons-httpclient manage their own buffers, scheduling and connection counts, so the
 * settings for those are accepted and not used.
 */
package net.rim.firefly.http;

import net.rim.firefly.AcceptorFilter;
import net.rim.firefly.TransportConfiguration;

/**
 * Settings of an HTTP transport; the defaults are those the server's configuration files fall
 * back to.
 */
public class HttpConfiguration extends TransportConfiguration
{
    private int _serverSocketBacklog = 360;
    private int _defaultThreadPoolNumThreads = 8;
    private int _maxHttpMessageSize = 4 * 1024 * 1024;
    private AcceptorFilter _acceptorFilter;

    public HttpConfiguration()
    {
    }

    /**
     * Copies another configuration's timeouts and, from an HttpConfiguration, its HTTP settings.
     */
    protected HttpConfiguration(TransportConfiguration source)
    {
        super(source);
        if (source instanceof HttpConfiguration) {
            HttpConfiguration http = (HttpConfiguration) source;
            _serverSocketBacklog = http._serverSocketBacklog;
            _defaultThreadPoolNumThreads = http._defaultThreadPoolNumThreads;
            _maxHttpMessageSize = http._maxHttpMessageSize;
            _acceptorFilter = http._acceptorFilter;
        }
    }

    public int getServerSocketBacklog()
    {
        return _serverSocketBacklog;
    }

    public void setServerSocketBacklog(int serverSocketBacklog)
    {
        _serverSocketBacklog = serverSocketBacklog;
    }

    /**
     * @return the number of threads a server answers requests with
     */
    public int getDefaultThreadPoolNumThreads()
    {
        return _defaultThreadPoolNumThreads;
    }

    public void setDefaultThreadPoolNumThreads(int defaultThreadPoolNumThreads)
    {
        _defaultThreadPoolNumThreads = defaultThreadPoolNumThreads;
    }

    /**
     * @return the largest body, in bytes, a server accepts in a request and a client in a response
     */
    public int getMaxHttpMessageSize()
    {
        return _maxHttpMessageSize;
    }

    public void setMaxHttpMessageSize(int maxHttpMessageSize)
    {
        _maxHttpMessageSize = maxHttpMessageSize;
    }

    /**
     * @return the filter a server applies to every connection, or null
     */
    public AcceptorFilter getAcceptorFilter()
    {
        return _acceptorFilter;
    }

    public void setAcceptorFilter(AcceptorFilter acceptorFilter)
    {
        _acceptorFilter = acceptorFilter;
    }

    /** Accepted and not used: the JDK's server schedules its own timers. */
    public void setSchedulerTickDelay(long schedulerTickDelay)
    {
    }

    /** Accepted and not used: the JDK's server and commons-httpclient size their own buffers. */
    public void setInputBufferSize(int inputBufferSize)
    {
    }

    /** Accepted and not used: the JDK's server and commons-httpclient size their own buffers. */
    public void setOutputBufferSize(int outputBufferSize)
    {
    }

    /** Accepted and not used: the JDK's server does not cap its connections. */
    public void setMaxNumberConnections(int maxNumberConnections)
    {
    }

    /** Accepted and not used: the JDK's server does not cap its connections. */
    public void setCcDropToNumberConnections(int ccDropToNumberConnections)
    {
    }

    /** Accepted and not used: requests wait for a free thread without a bound. */
    public void setDefaultThreadPoolTaskQueueSize(int defaultThreadPoolTaskQueueSize)
    {
    }
}
