/*
 * Stand-in for the Java browser plug-in's com.sun.deploy.net.proxy.ProxyConfigException, a host
 * that can't be had: a proxy configuration could not be loaded.
 */
package com.sun.deploy.net.proxy;

/**
 * A proxy configuration could not be loaded.
 */
public class ProxyConfigException extends Exception
{
    public ProxyConfigException( String message )
    {
        super( message );
    }
}
