/*
 * The gateway does not know the push's destination device.
 */
package net.rim.wica.ag.base.pap;

/**
 * The gateway does not know the push's destination device.
 */
public class DestinationException extends PapException
{
    public DestinationException( String message )
    {
        super( message );
    }
}
