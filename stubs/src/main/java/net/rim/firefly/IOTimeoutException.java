/*
 * Stand-in for the outside HTTP library's IOTimeoutException (net.rim.firefly, which can't be
 * had): a read on an open connection did not complete within the configured I/O timeout.
 */
package net.rim.firefly;

import java.io.IOException;

/**
 * Thrown (or handed to an error callback) when the peer did not answer in time.
 */
public class IOTimeoutException extends IOException
{
    public IOTimeoutException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
