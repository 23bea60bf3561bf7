/*
 * Checked exception for certificate file decoding failures, optionally carrying the
 * CertificateException that caused it.
 */
package net.rim.wica.ag.services.security.pki;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Thrown when a problem is experienced using a certificate file.
 */
public class CertificateFileException extends AGException {
	public CertificateFileException() {}
	public CertificateFileException(Throwable cause) {super(cause);}	
}
