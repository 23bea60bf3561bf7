/*
 * Checked exception wrapping the security error raised while signing a generated X.509
 * certificate.
 */
package net.rim.wica.ag.services.security.pki;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Thrown when a problem occurs while attempting to generate an X.509 certificate.
 */
public class X509CertificateGenerationException extends AGException {	
	public X509CertificateGenerationException(Throwable cause) {super(cause);}
}
