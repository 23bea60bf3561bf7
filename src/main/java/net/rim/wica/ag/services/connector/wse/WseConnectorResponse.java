/*
 * Response message for WS-Eventing requests that can pass its acknowledgement back to the request
 * that caused it. Built from an internal message alone, its ack and nack do nothing. Built with a
 * request as well, they call that request's ack and nack. Time-to-live is zero and expire does
 * nothing, the same as in the acknowledgable base class.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.message.InternalMessage;

/**
 * This class represents a response to a WS-Eventing connector request.
 */
public class WseConnectorResponse extends ConnectorMessage
{
  /**
   * Null when the one-argument constructor was used; the null checks in ack and nack depend on
   * this.
   */
  private ConnectorMessage _wseConnectorRequest;

  /**
   * Creates a {@link WseConnectorResponse} instance using the given internal message instance.
   *
   * @param im The internal message associated with this response.
   */
  public WseConnectorResponse( InternalMessage im )
  {
    super( im );
  }

  /**
   * Creates a {@link WseConnectorResponse} instance using the given internal message instance and
   * WS-Eventing connector request. This constructor is used for connector requests that queue later
   * messages.
   *
   * @param im The internal message associated with this response.
   * @param wseConnectorRequest The WS-Eventing connector request.
   */
  public WseConnectorResponse( InternalMessage im, ConnectorMessage wseConnectorRequest )
  {
    super( im );

    _wseConnectorRequest = wseConnectorRequest;
  }

  /**
   * Calls the ack method of an associated connector request that initiated the queuing of this
   * response, if there is one.
   */
  public void ack()
  {
    // With a stored request, acknowledging this response acknowledges that request; without one,
    // nothing happens.
    if( _wseConnectorRequest != null )
      _wseConnectorRequest.ack();
  }

  /**
   * Calls the nack method of an associated connector request that initiated the queuing of this
   * response, if there is one.
   *
   * @param t The reason for the nack.
   */
  public void nack( Throwable t )
  {
    // The throwable is passed on unchanged, so the request sees the same failure cause as this
    // response.
    if( _wseConnectorRequest != null )
      _wseConnectorRequest.nack( t );
  }

  public int getTimeToLive()
  {
    // Return 0 indicating this message never expires.

    return 0;
  }

  public void expire()
  {
    // This method is a no-op.
  }
}
