/*
 * Stand-in for the Java browser plug-in's com.sun.deploy.net.proxy.ProxyHandler, a host that can't
 * be had: what a proxy handler is asked.
 */
package com.sun.deploy.net.proxy;

import java.net.URL;

/**
 * Finds the proxies for a URL.
 */
public interface ProxyHandler
{
    void init( BrowserProxyInfo info ) throws ProxyConfigException;

    ProxyInfo[] getProxyInfo( URL url );
}
