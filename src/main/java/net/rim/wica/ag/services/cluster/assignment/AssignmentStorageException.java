/*
 * Carries an ErrorCode, and optionally the Throwable that caused it, up to AGException; it adds no
 * state or behaviour.
 */
package net.rim.wica.ag.services.cluster.assignment;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class AssignmentStorageException
  extends AGException
{
  public AssignmentStorageException(ErrorCode errorCode)
  {
    super(errorCode);
  }

  public AssignmentStorageException(ErrorCode err, Throwable th)
  {
    super(err, th);
  }
}
