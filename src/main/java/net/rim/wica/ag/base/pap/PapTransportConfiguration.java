/*
 * Holds the PAP transport settings on top of the inherited transport settings: HTTP connection and
 * IO timeouts, the shutdown timeout used by PapTransport.stop, whether PapDeserializer validates,
 * and the listener URL placed in push templates.
 */
package net.rim.wica.ag.base.pap;

import net.rim.firefly.TransportConfiguration;

public class PapTransportConfiguration extends TransportConfiguration
{
    /**
     * Defaults, in milliseconds: 40 s for shutdown, 20 s for connecting and 60 s for IO;
     * validation is off.
     */
    private final static long DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT    = 40000L;
    private final static long DEFAULT_TRANSPORT_CONNECTION_TIMEOUT  = 20000L;
    private final static long DEFAULT_TRANSPORT_IO_TIMEOUT          = 60000L;
    private final static boolean DEFAULT_USE_VALIDATION             = false;

    private long _transportShutdownTimeout;
    private boolean _papValidation;
    /**
     * Stays null unless it is set. PapTransport reads it only in its constructor, so it has to be
     * set before the transport is built.
     */
    private String _papListenerURL;

    public PapTransportConfiguration()
    {
        super();

        setConnectionTimeout( DEFAULT_TRANSPORT_CONNECTION_TIMEOUT );
        setIoTimeout( DEFAULT_TRANSPORT_IO_TIMEOUT );

        _transportShutdownTimeout = DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT;
        _papValidation = DEFAULT_USE_VALIDATION;
     }

    public long getTransportShutdownTimeout()
    {
        return _transportShutdownTimeout;
    }

    public void setTransportShutdownTimeout( long timeout )
    {
         _transportShutdownTimeout = timeout;
    }

    public boolean isPapValidation()
    {
        return _papValidation;
    }

    public void setPapValidation( boolean validation )
    {
        _papValidation = validation;
    }

    public String getPapListenerURL()
    {
        return _papListenerURL;
    }

    public void setPapListenerURL( String listenerURL )
    {
        _papListenerURL = listenerURL;
    }
}
