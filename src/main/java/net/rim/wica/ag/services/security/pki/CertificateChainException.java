/*
 * Checked exception for chain failures; the cause constructor carries the underlying parse or type
 * error.
 */
package net.rim.wica.ag.services.security.pki;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Thrown when a problem is experienced with a certificate chain.
 */
public class CertificateChainException extends AGException {
	public CertificateChainException() {}
	public CertificateChainException(Throwable cause) {super(cause);}	
}
