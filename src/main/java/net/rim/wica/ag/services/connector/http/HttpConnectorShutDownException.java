/*
 * Gateway exception for a failed HTTP connector shutdown; it always carries
 * CONNECTOR_HTTP_SHUTDOWN_ERROR, with or without an underlying cause.
 */
package net.rim.wica.ag.services.connector.http;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Thrown when connector shutdown encounters an error.
 */
public class HttpConnectorShutDownException extends AGException {

  public HttpConnectorShutDownException() {
    super( ErrorCode.CONNECTOR_HTTP_SHUTDOWN_ERROR );
  }

  public HttpConnectorShutDownException( Throwable cause ) {
    super( ErrorCode.CONNECTOR_HTTP_SHUTDOWN_ERROR, cause );
  }
}
