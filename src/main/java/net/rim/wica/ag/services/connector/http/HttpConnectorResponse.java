/*
 * Wraps a response InternalMessage while forwarding ack, nack and expire to the ConnectorMessage
 * of the originating request, so acknowledging, rejecting or expiring the response acts on that
 * request. Its time to live is always Integer.MAX_VALUE.
 */
package net.rim.wica.ag.services.connector.http;

import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.message.InternalMessage;

/**
 *
 * HttpConnectorResponse represents the response from the http connector.
 */

public class HttpConnectorResponse extends ConnectorMessage {
  /**
   * The originating request, which receives every lifecycle call made on this response.
   */
  private ConnectorMessage _request;

  /**
   * Constructor
   *
   * @param request the http request
   * @param internalMessage the response
   */
  public HttpConnectorResponse( ConnectorMessage request, InternalMessage internalMessage ) {
    super( internalMessage );
    _request = request;
  }

  /**
   * @see net.rim.wica.ag.services.connector.ConnectorMessage#ack
   */
  @Override
  public void ack() {
    _request.ack();
  }

  /**
   * @see net.rim.wica.ag.services.connector.ConnectorMessage#nack(Throwable)
   */
  @Override
  public void nack( Throwable t ) {
    _request.nack( t );
  }

  /**
   * @see net.rim.wica.ag.services.connector.ConnectorMessage#getTimeToLive()
   */
  @Override
  public int getTimeToLive() {
    // always give it an infinite amount of time to live
    return Integer.MAX_VALUE;
  }

  /**
   * @see net.rim.wica.ag.services.connector.ConnectorMessage#expire()
   */
  @Override
  public void expire() {

    // the request should expire when the response expires
    _request.expire();
  }
}
