/*
 * Checked exception wrapping the security error raised while building a PKCS#10 request.
 */
package net.rim.wica.ag.services.security.pki;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Thrown when PKCS#10 CSR generation fails.
 */
public class Pkcs10CsrGenerationException extends AGException {
	public Pkcs10CsrGenerationException(Throwable cause) {super(cause);}
}
