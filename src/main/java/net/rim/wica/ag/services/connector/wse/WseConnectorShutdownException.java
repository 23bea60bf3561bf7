/*
 * Checked AGException that always carries the WSE connector shutdown error code, either alone or
 * with a wrapped cause.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * This class represents a WSE connector shutdown exception.
 *
 */
public class WseConnectorShutdownException extends AGException
{
  /**
   * Creates a {@link WseConnectorShutdownException} instance.
   */
  public WseConnectorShutdownException()
  {
    // The error code is fixed, so callers cannot choose a different code for this exception.
    super( ErrorCode.CONNECTOR_WSE_SHUTDOWN_ERROR );
  }

  /**
   * Creates a {@link WseConnectorShutdownException} instance using the given cause.
   *
   * @param cause The wrapped cause for this exception.
   */
  public WseConnectorShutdownException( Throwable cause )
  {
    super( ErrorCode.CONNECTOR_WSE_SHUTDOWN_ERROR, cause );
  }
}
