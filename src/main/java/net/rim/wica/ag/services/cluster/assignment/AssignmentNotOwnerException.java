/*
 * An AGException subtype whose two constructors pass an ErrorCode, with or without a cause,
 * straight to the parent.
 */
package net.rim.wica.ag.services.cluster.assignment;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class AssignmentNotOwnerException
  extends AGException
{
  public AssignmentNotOwnerException(ErrorCode errorCode)
  {
    super(errorCode);
  }

  public AssignmentNotOwnerException(ErrorCode err, Throwable th)
  {
    super(err, th);
  }
}
