/*
 * Stand-in for the outside HTTP library's HttpClientHandler (net.rim.firefly, which can't be had):
 * the callbacks of an asynchronous HttpCall.
 */
package net.rim.firefly.http;

/**
 * Fills the request of an HttpCall and receives its outcome, on a client thread.
 */
public interface HttpClientHandler
{
    /**
     * Fills the request (method, headers, body) before it is sent; an exception goes to onError.
     */
    void getHttpRequest(HttpRequest httpRequest) throws Exception;

    /**
     * Receives the response; an exception goes to onError.
     */
    void receiveHttpResponse(HttpResponse httpResponse) throws Exception;

    /**
     * Receives the failure of the call or of one of the callbacks above.
     */
    void onError(Throwable t);
}
