/*
 * Stand-in for the outside HTTP library's HttpServlet (net.rim.firefly, which can't be had): what
 * a server hands each request to.
 */
package net.rim.firefly.http;

/**
 * Answers requests a server receives.
 */
public interface HttpServlet
{
    /**
     * Handles one request. The response goes out when complete() is called on it, which may be
     * later and from another thread.
     */
    void receive(HttpRequest httpRequest, HttpResponse httpResponse);

    /**
     * Told of a request that failed before or while it was handled.
     */
    void onError(Throwable t);
}
