/*
 * Exception carrying an ErrorCode; HttpRoutingInvocation treats a returned one as an unreachable
 * peer and reroutes the message.
 */
package net.rim.wica.ag.services.cluster.router;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class RoutingErrorException extends AGException {

  public RoutingErrorException(ErrorCode errorCode) {
    super(errorCode);
  }

}
