/*
 * Gateway exception for a failed HTTP connector startup; it always carries
 * CONNECTOR_HTTP_STARTUP_ERROR, with or without an underlying cause.
 */
package net.rim.wica.ag.services.connector.http;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Thrown when connector startup encounters an error.
 */
public class HttpConnectorStartUpException extends AGException {

  public HttpConnectorStartUpException() {
    super( ErrorCode.CONNECTOR_HTTP_STARTUP_ERROR );
  }

  public HttpConnectorStartUpException( Throwable cause ) {
    super( ErrorCode.CONNECTOR_HTTP_STARTUP_ERROR, cause );
  }
}
