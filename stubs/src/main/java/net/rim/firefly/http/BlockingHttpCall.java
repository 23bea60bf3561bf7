/*
 * Stand-in for the outside HTTP library's BlockingHttpCall (net.rim.firefly, which can't be had):
 * a call that sends a request without a body on the caller's thread and returns the response.
 */
package net.rim.firefly.http;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.httpclient.HttpState;

/**
 * A call that blocks until the response is read.
 */
public class BlockingHttpCall extends AbstractHttpCall
{
    BlockingHttpCall(HttpClient client, URL url, HttpState state)
    {
        super(client, url, state);
    }

    /**
     * Sends a GET.
     */
    public HttpResponse send() throws HttpClientException
    {
        return send(HttpMethod.GET);
    }

    /**
     * @throws HttpClientException if no response could be read; the cause tells why
     */
    public HttpResponse send(HttpMethod method) throws HttpClientException
    {
        HttpRequest request = new HttpRequest();
        request.setMethod(method);
        try {
            return exchange(request);
        } catch (IOException e) {
            throw new HttpClientException(e);
        }
    }
}
