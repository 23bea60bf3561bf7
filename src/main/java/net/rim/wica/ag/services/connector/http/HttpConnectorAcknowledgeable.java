/*
 * Acknowledgement base for the HTTP connector: zero time-to-live, and expiry does nothing.
 */
package net.rim.wica.ag.services.connector.http;

import net.rim.wica.ag.services.connector.Acknowledgable;

public abstract class HttpConnectorAcknowledgeable implements Acknowledgable
{

    public int getTimeToLive()
    {
        return 0;
    }

    public void expire()
    {

    }

}
