/*
 * Stand-in for the outside HTTP library's HttpRequest (net.rim.firefly, which can't be had): a
 * request a server received, or one a client call sends.
 */
package net.rim.firefly.http;

import java.net.InetAddress;

/**
 * An HTTP request: method, request URI, headers, body and, on the server side, the address it
 * came from.
 */
public class HttpRequest extends HttpMessage
{
    private HttpMethod _method = HttpMethod.GET;
    private String _requestUri;
    private InetAddress _remoteAddress;

    /**
     * An empty GET request for a client call to fill.
     */
    HttpRequest()
    {
    }

    /**
     * A request a server received.
     */
    HttpRequest(HttpMethod method, String requestUri, InetAddress remoteAddress)
    {
        _method = method;
        _requestUri = requestUri;
        _remoteAddress = remoteAddress;
    }

    public HttpMethod getMethod()
    {
        return _method;
    }

    public void setMethod(HttpMethod method)
    {
        _method = method;
    }

    /**
     * @return the URI of the request line as sent, path and query, e.g. "/stop?x=1"
     */
    public String getRequestUri()
    {
        return _requestUri;
    }

    /**
     * @return the address the request came from (server side)
     */
    public InetAddress getRemoteAddress()
    {
        return _remoteAddress;
    }

    /**
     * @return the Content-Type header, or null
     */
    public String getContentType()
    {
        return getHeader("Content-Type");
    }
}
