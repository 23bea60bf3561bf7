/*
 * Signals that a certificate being added has a subject name already held in the trust store.
 */
package net.rim.wica.ag.services.security.trust;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class DuplicateCertificateSubjectException extends AGException
{

 public DuplicateCertificateSubjectException()
 {
  super(ErrorCode.SECURITY_DUPLICATE_CERT_SUBJECT_ERROR);
 }

}
