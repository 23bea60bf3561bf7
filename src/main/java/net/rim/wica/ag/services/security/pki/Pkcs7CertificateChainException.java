/*
 * Checked exception wrapping the Bouncy Castle or security error raised while reading certificates
 * from PKCS#7 data.
 */
package net.rim.wica.ag.services.security.pki;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Thrown when an error occurs while attempting to obtain a certificate chain from
 * an existing PKCS#7 object.
 */
public class Pkcs7CertificateChainException extends AGException {
	public Pkcs7CertificateChainException(Throwable cause) {super(cause);}
}
