/*
 * An AGException subtype that only forwards an ErrorCode, and optionally a causing Throwable, to
 * its parent constructors.
 */
package net.rim.wica.ag.services.cluster.assignment;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class AssignmentNotFoundException
  extends AGException
{
  public AssignmentNotFoundException(ErrorCode errorCode)
  {
    super(errorCode);
  }

  public AssignmentNotFoundException(ErrorCode err, Throwable th)
  {
    super(err, th);
  }
}
