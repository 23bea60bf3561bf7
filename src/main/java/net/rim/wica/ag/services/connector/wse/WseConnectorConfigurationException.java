/*
 * Checked AGException thrown by the WseConnectorConfiguration constructor: the no-argument form
 * marks a missing host or bad port, and the cause form wraps an AdminException or
 * MalformedURLException.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.exception.AGException;

/**
 * This class represents a WS-Eventing connector configuration exception. This exception is thrown
 * when the server settings needed by the connector are missing or invalid.
 */
public class WseConnectorConfigurationException extends AGException
{
  /**
   * Creates a {@link WseConnectorConfigurationException} instance.
   */
  public WseConnectorConfigurationException()
  {
    super();
  }

  /**
   * Creates a {@link WseConnectorConfigurationException} instance with the given cause.
   *
   * @param cause The wrapped cause for this exception.
   */
  public WseConnectorConfigurationException( Throwable cause )
  {
    super( cause );
  }
}
