/*
 * Signals a malformed jar, or one whose entries and manifest disagree, optionally wrapping the
 * underlying cause.
 */
package net.rim.wica.ag.services.security.trust;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class InvalidJarException extends AGException
{
 public InvalidJarException()
 {
  super(ErrorCode.SECURITY_INVALID_JAR);
 }

 public InvalidJarException(Throwable e)
 {
  super(ErrorCode.SECURITY_INVALID_JAR, e);
 }
}
