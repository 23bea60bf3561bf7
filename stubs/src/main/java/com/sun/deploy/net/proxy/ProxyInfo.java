/*
 * Stand-in for the Java browser plug-in's com.sun.deploy.net.proxy.ProxyInfo, a host that can't be
 * had: one proxy entry (HTTP and SOCKS host and port; null and -1 when not set).
 */
package com.sun.deploy.net.proxy;

/**
 * One proxy entry.
 */
public class ProxyInfo
{
    private String _proxy;
    private int _port = -1;
    private String _socksProxy;
    private int _socksPort = -1;

    public String getProxy()
    {
        return _proxy;
    }

    public int getPort()
    {
        return _port;
    }

    public String getSocksProxy()
    {
        return _socksProxy;
    }

    public int getSocksPort()
    {
        return _socksPort;
    }
}
