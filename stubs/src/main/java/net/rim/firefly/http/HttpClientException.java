/*
 * Stand-in for the outside HTTP library's HttpClientException (net.rim.firefly, which can't be
 * had): a blocking call failed before a response was read.
 */
package net.rim.firefly.http;

import java.io.IOException;

/**
 * Thrown by BlockingHttpCall when the exchange fails; the cause tells why.
 */
public class HttpClientException extends IOException
{
    public HttpClientException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
