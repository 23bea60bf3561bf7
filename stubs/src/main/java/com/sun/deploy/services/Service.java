/*
 * Stand-in for the Java browser plug-in's com.sun.deploy.services.Service, a host that can't be
 * had. The plug-in's proxy auto-config handler runs PAC scripts in the browser's JavaScript
 * engine, which is not here, so this service offers no auto proxy handler and PacProxySelector
 * answers direct connections, as it is written to when the service has none.
 */
package com.sun.deploy.services;

import com.sun.deploy.net.proxy.ProxyHandler;

/**
 * The platform service of the browser plug-in.
 */
public class Service
{
    /**
     * @return null: no auto proxy handler on this host
     */
    public ProxyHandler getAutoProxyHandler()
    {
        return null;
    }
}
