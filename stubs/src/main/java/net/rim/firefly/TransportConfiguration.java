/*
 * Stand-in for the outside HTTP library's TransportConfiguration (net.rim.firefly, which can't be
 * had): the connection and I/O timeouts shared by the HTTP client and server settings.
 */
package net.rim.firefly;

/**
 * Timeouts of a transport, in milliseconds.
 */
public class TransportConfiguration
{
    private long _connectionTimeout = 10000L;
    private long _ioTimeout = 10000L;

    public TransportConfiguration()
    {
    }

    /**
     * Copies the timeouts of another configuration.
     */
    protected TransportConfiguration(TransportConfiguration source)
    {
        _connectionTimeout = source._connectionTimeout;
        _ioTimeout = source._ioTimeout;
    }

    public long getConnectionTimeout()
    {
        return _connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout)
    {
        _connectionTimeout = connectionTimeout;
    }

    public long getIoTimeout()
    {
        return _ioTimeout;
    }

    public void setIoTimeout(long ioTimeout)
    {
        _ioTimeout = ioTimeout;
    }
}
