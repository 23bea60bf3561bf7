package net.rim.wica.ag.services.listener;

import net.rim.firefly.http.HttpServlet;
import net.rim.firefly.http.HttpServletFactory;

/**
 * ListenerFactory is a simple factory class that can be used to produce
 * listeners of the appropriate type (i.e. factory). It is generally used to
 * assist creation of a class that intercepts all incoming requests and
 * partitions the requests up via the uri field.
 * <p>
 * Each partition will be one-to-one with the listener defined by that
 * partition.
 * <p>
 * ListenerMultiplexer is an example of a full functioning multiplexer.
 */
public class ListenerFactory implements HttpServletFactory {

  /**
   * _httpServlet - the servlet.
   */
  private HttpServlet _httpServlet;

  /**
   * New ListenerFactory implementation.
   * 
   * @param httpServlet
   *          a servlet that handles all inbound requests
   */
  public ListenerFactory( HttpServlet httpServlet ) {
    _httpServlet = httpServlet;
  }

  /**
   * newServlet returns the appropriate Listener object.
   * 
   * @return the appropriate Listener object.
   */
  public HttpServlet newServlet() {

    return _httpServlet;
  }
}
