/*
 * Stand-in for the outside HTTP library's HttpServletFactory (net.rim.firefly, which can't be
 * had): gives a server the servlet for each request.
 */
package net.rim.firefly.http;

/**
 * Supplies the servlet that answers a request; asked once per request.
 */
public interface HttpServletFactory
{
    HttpServlet newServlet();
}
