/*
 * Checked exception for an invalid certificate, with or without an underlying cause.
 */
package net.rim.wica.ag.services.security.pki;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Thrown when a certificate is found to be invalid.
 */
public class InvalidCertificateException extends AGException {
	public InvalidCertificateException() {}
	public InvalidCertificateException(Throwable cause) {super(cause);}
}
