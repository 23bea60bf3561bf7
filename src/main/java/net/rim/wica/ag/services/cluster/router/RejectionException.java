/*
 * Exception that carries only an ErrorCode, passed unchanged to the AGException base class.
 */
package net.rim.wica.ag.services.cluster.router;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class RejectionException extends AGException {

  public RejectionException(ErrorCode errorCode) {
    super(errorCode);
  }

}
