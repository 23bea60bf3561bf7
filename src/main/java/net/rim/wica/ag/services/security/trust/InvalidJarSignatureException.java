/*
 * Signals that a jar entry's signature failed to verify while its bytes were read, optionally
 * passing the underlying security error along as the cause.
 */
package net.rim.wica.ag.services.security.trust;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class InvalidJarSignatureException extends AGException 
{
 public InvalidJarSignatureException()
 {
  super(ErrorCode.SECURITY_INVALID_JAR_SIGNATURE);
 }
 
 public InvalidJarSignatureException(Throwable e)
 {
  super(ErrorCode.SECURITY_INVALID_JAR_SIGNATURE, e);
 }
}
