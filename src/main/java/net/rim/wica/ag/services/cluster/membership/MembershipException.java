/*
 * Wraps membership database and internal failures in an AGException carrying an ErrorCode,
 * optionally with the underlying cause.
 */
package net.rim.wica.ag.services.cluster.membership;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Membership service exception.
 *
 */
public class MembershipException extends AGException {

  public MembershipException(ErrorCode errorCode) {
    super(errorCode);
  }

  public MembershipException(ErrorCode err, Throwable th) {
    super(err, th);
  }
}
