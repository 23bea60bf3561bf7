/*
 * General trust-service failure under one error code; the cause constructor lets callers wrap
 * store access, certificate or duplicate-subject errors raised beneath it.
 */
package net.rim.wica.ag.services.security.trust;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class TrustServiceException extends AGException 
{
 public TrustServiceException()
 {
  super(ErrorCode.SECURITY_TRUST_SERVICE_ERROR);
 }
 
 public TrustServiceException(Throwable e)
 {
  super(ErrorCode.SECURITY_TRUST_SERVICE_ERROR, e);
 }
 
}
