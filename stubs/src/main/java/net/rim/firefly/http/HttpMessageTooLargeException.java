/*
 * Stand-in for the outside HTTP library's HttpMessageTooLargeException (net.rim.firefly, which
 * can't be had): a message body exceeded the configured maximum size.
 */
package net.rim.firefly.http;

import java.io.IOException;

/**
 * A request (server side) or response (client side) body was larger than allowed.
 */
public class HttpMessageTooLargeException extends IOException
{
    public HttpMessageTooLargeException(int maxSize)
    {
        super("HTTP message body larger than " + maxSize + " bytes");
    }
}
