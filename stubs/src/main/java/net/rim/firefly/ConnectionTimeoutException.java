/*
 * Stand-in for the outside HTTP library's ConnectionTimeoutException (net.rim.firefly, which can't
 * be had): a connection was not set up within the configured connection timeout.
 */
package net.rim.firefly;

import java.io.IOException;

/**
 * Thrown (or handed to an error callback) when a connection could not be made in time.
 */
public class ConnectionTimeoutException extends IOException
{
    public ConnectionTimeoutException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
