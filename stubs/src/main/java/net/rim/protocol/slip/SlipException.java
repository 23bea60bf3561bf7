/*
 * Stand-in for the outside SLIP library's exception (net.rim.protocol.slip), which can't be had:
 * reports a SLIP message that is malformed, not authenticated by the shared secret, or that the
 * named crypto provider can't process.
 */
package net.rim.protocol.slip;

/**
 * A SLIP request or response could not be built, checked or read.
 */
public class SlipException extends Exception
{
    public SlipException( String message )
    {
        super( message );
    }

    public SlipException( Throwable cause )
    {
        super( cause );
    }
}
