/*
 * Stand-in for the enterprise server monitoring client's MDSSMC (com.brarovia.bes.bms.client.mdss),
 * a host that can't be had. The real one passes the statistics to the native monitoring service;
 * there is none here, so each report is accepted and answers status 0 (OK).
 */
package com.brarovia.bes.bms.client.mdss;

/**
 * Monitoring context of one server instance.
 */
public class MDSSMC
{
    private static final int STATUS_OK = 0;

    public int notifyEventsServiceStartEvent()
    {
        return STATUS_OK;
    }

    public int notifyEventsServiceStopEvent()
    {
        return STATUS_OK;
    }

    public void setConfigConfig( String hostName, String serviceName, String version )
    {
    }

    public int setStatisticsInboundProc( int threads, int queued, int messages )
    {
        return STATUS_OK;
    }

    public int setStatisticsOutboundProc( int threads, int queued, int messages )
    {
        return STATUS_OK;
    }

    public int setStatisticsOther( int transportThreads, int devices, int notifications, int pending, int transactions )
    {
        return STATUS_OK;
    }
}
