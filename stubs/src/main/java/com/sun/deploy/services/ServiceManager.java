/*
 * Stand-in for the Java browser plug-in's com.sun.deploy.services.ServiceManager, a host that
 * can't be had: keeps the platform service id and hands out the one Service.
 */
package com.sun.deploy.services;

/**
 * Chooses the platform service.
 */
public final class ServiceManager
{
    private static int _serviceId;
    private static final Service SERVICE = new Service();

    private ServiceManager()
    {
    }

    public static void setService( int serviceId )
    {
        _serviceId = serviceId;
    }

    public static Service getService()
    {
        return SERVICE;
    }
}
