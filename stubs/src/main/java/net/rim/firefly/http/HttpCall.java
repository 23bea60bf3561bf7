/*
 * Stand-in for the outside HTTP library's HttpCall (net.rim.firefly, which can't be had): an
 * asynchronous call whose handler fills the request and receives the outcome on a client thread.
 */
package net.rim.firefly.http;

import java.net.URL;

import org.apache.commons.httpclient.HttpState;

/**
 * An asynchronous HTTP call, optionally through a proxy.
 */
public class HttpCall extends AbstractHttpCall
{
    private final HttpClientHandler _handler;

    HttpCall(HttpClient client, URL url, HttpState state, HttpClientHandler handler)
    {
        super(client, url, state);
        _handler = handler;
    }

    /**
     * @param proxyUrl the HTTP proxy to send through
     */
    public void setProxyUrl(URL proxyUrl)
    {
        _proxyUrl = proxyUrl;
    }

    /**
     * Runs the call on a client thread: asks the handler for the request, sends it and hands the
     * response to the handler; any failure, including one thrown by the handler, goes to its
     * onError. If the client is not running, onError is called at once.
     */
    public void send()
    {
        try {
            getClient().execute(new Runnable() {
                public void run()
                {
                    call();
                }
            });
        } catch (RuntimeException e) {
            _handler.onError(e);
        }
    }

    private void call()
    {
        HttpResponse response;
        try {
            HttpRequest request = new HttpRequest();
            _handler.getHttpRequest(request);
            response = exchange(request);
        } catch (Throwable t) {
            _handler.onError(t);
            return;
        }
        try {
            _handler.receiveHttpResponse(response);
        } catch (Throwable t) {
            _handler.onError(t);
        }
    }
}
