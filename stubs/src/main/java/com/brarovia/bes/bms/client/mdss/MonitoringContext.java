/*
 * Stand-in for the enterprise server monitoring client's MonitoringContext
 * (com.brarovia.bes.bms.client.mdss), a host that can't be had (the real one is backed by a native
 * library). It hands out MDSSMC stand-ins and answers status 0 (OK).
 */
package com.brarovia.bes.bms.client.mdss;

import com.brarovia.bes.bms.client.common.OutInteger;

/**
 * Entry point of the monitoring client.
 */
public class MonitoringContext
{
    private static final int STATUS_OK = 0;
    private static final MonitoringContext INSTANCE = new MonitoringContext();

    public static MonitoringContext instance()
    {
        return INSTANCE;
    }

    public static String getVersion()
    {
        return "stand-in";
    }

    public static int initStore( boolean create )
    {
        return STATUS_OK;
    }

    public static void unInitStore()
    {
    }

    public static int startupComplete()
    {
        return STATUS_OK;
    }

    public MDSSMC getMDSSMC( int instanceId, OutInteger status )
    {
        status.value = STATUS_OK;
        return new MDSSMC();
    }

    public int releaseMDSSMC( MDSSMC mc )
    {
        return STATUS_OK;
    }
}
