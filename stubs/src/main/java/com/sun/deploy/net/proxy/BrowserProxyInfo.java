/*
 * Stand-in for the Java browser plug-in's com.sun.deploy.net.proxy.BrowserProxyInfo, a host that
 * can't be had: the proxy settings handed to a ProxyHandler.
 */
package com.sun.deploy.net.proxy;

/**
 * Proxy type and auto-config script URL.
 */
public class BrowserProxyInfo
{
    private int _type;
    private String _autoConfigURL;

    public void setType( int type )
    {
        _type = type;
    }

    public void setAutoConfigURL( String url )
    {
        _autoConfigURL = url;
    }
}
