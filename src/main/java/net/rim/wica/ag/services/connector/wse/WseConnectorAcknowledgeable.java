/*
 * Base class for the destroy, suspend and resume acknowledgables: it fixes time-to-live at zero
 * and makes expire do nothing, so subclasses supply only ack and nack.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.services.connector.Acknowledgable;

/**
 * This class is an abstract superclass for acknowledgables related to WS-Eventing connectors that
 * provides empty implementations for the {@link Acknowledgable#getTimeToLive()} and
 * {@link Acknowledgable#expire()} methods. This class is used for connector requests that do not
 * supply later messages, thus not requiring timing out.
 */
abstract public class WseConnectorAcknowledgeable implements Acknowledgable
{
  /**
   * Returns 0 so that the associated connector message never times out.
   *
   * @return The time-to-live interval in milliseconds.
   */
  public int getTimeToLive()
  {
    // A constant that none of the shown subclasses override.
    return 0;
  }

  /**
   * This method is a no-op.
   */
  public void expire()
  {
  }
}
