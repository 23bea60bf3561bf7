/*
 * Checked AGException that always carries the WSE connector startup error code, either alone or
 * with a wrapped cause.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * This class represents a WSE connector startup exception.
 *
 */
public class WseConnectorStartupException extends AGException
{
  /**
   * Creates a {@link WseConnectorStartupException} instance.
   */
  public WseConnectorStartupException()
  {
    // The error code is fixed, so callers cannot choose a different code.
    super( ErrorCode.CONNECTOR_WSE_STARTUP_ERROR );
  }

  /**
   * Creates a {@link WseConnectorStartupException} instance using the given cause.
   *
   * @param cause The wrapped cause for this exception.
   */
  public WseConnectorStartupException( Throwable cause )
  {
    super( ErrorCode.CONNECTOR_WSE_STARTUP_ERROR, cause );
  }
}
