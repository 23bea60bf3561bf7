/*
 * Exception declared by RoutableMessage serialize and deserialize. It is built from a cause, an
 * ErrorCode, or both, and each constructor passes its arguments unchanged to AGException.
 */
package net.rim.wica.ag.services.cluster.router;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class RoutableMessageSerializationException extends AGException {

  public RoutableMessageSerializationException(Throwable cause) {
    super(cause);
  }

  public RoutableMessageSerializationException(ErrorCode errorCode) {
    super(errorCode);
  }

  public RoutableMessageSerializationException(ErrorCode errorCode,
      Throwable cause) {
    super(errorCode, cause);
  }

}
