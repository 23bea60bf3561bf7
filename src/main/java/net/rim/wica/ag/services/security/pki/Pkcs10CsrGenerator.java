/*
 * Builds a PKCS#10 certificate signing request for a fixed subject name and key pair and returns
 * it as PEM-style text. The subject X509Name becomes an X500Principal through its spec string,
 * Bouncy Castle creates and signs the request with the subject private key, and the DER bytes are
 * Base64-encoded and framed with begin and end lines. Signature algorithm and provider are chosen
 * per call.
 */
package net.rim.wica.ag.services.security.pki;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

import net.rim.wica.ag.base.util.Base64;

import org.bouncycastle.jce.PKCS10CertificationRequest;

/**
 * Used to create a PKCS#10 CSR (Certificate Signing Request).
 */
public class Pkcs10CsrGenerator {
	private final X509Name _subject;
	private final PublicKey _subjectPublicKey;
	private final PrivateKey _subjectPrivateKey;
	
	private final static String CSR_BEGIN_TAG = "-----BEGIN NEW CERTIFICATE REQUEST-----";
	private final static String CSR_END_TAG = "\n-----END NEW CERTIFICATE REQUEST-----";

	public Pkcs10CsrGenerator(X509Name subject, PublicKey subjectPublicKey, PrivateKey subjectPrivateKey) {
		_subject = subject;
		_subjectPublicKey = subjectPublicKey;
		_subjectPrivateKey = subjectPrivateKey;
	}
	
	private PKCS10CertificationRequest generateCsr(String signatureAlgorithm, String provider) throws Pkcs10CsrGenerationException {		
		try {
			X500Principal subjectX500Principal = new X500Principal(_subject.getSpec());
			// The null argument means the request carries no attributes; GeneralSecurityException
			// from an unknown algorithm or provider or a bad key surfaces as
			// Pkcs10CsrGenerationException.
			return new PKCS10CertificationRequest(signatureAlgorithm, subjectX500Principal, _subjectPublicKey, null, _subjectPrivateKey, provider);
		} catch (GeneralSecurityException e) {
			throw new Pkcs10CsrGenerationException(e);
		}		
	}
	
	public String generateBase64EncodedCsr(String signatureAlgorithm, String provider) throws Pkcs10CsrGenerationException {
		PKCS10CertificationRequest csr = generateCsr(signatureAlgorithm, provider);
		byte[] derEncodedCsr = csr.getDEREncoded();
		String base64DerEncodedCsr = Base64.encode(derEncodedCsr);
		// Break the CSR string into 64 character lines.
		StringBuffer csrBuffer = new StringBuffer();		
		csrBuffer.append(CSR_BEGIN_TAG);
		for (int i = 0; i < base64DerEncodedCsr.length(); i++) {
			// A newline goes before index 0 and every 64th character, so the body starts on its
			// own line; a 130-character encoding gives lines of 64, 64 and 2 characters, and the
			// end tag supplies the final newline.
			if (i % 64 == 0) {
				csrBuffer.append('\n');
			}	
			csrBuffer.append(base64DerEncodedCsr.charAt(i));
		}
		csrBuffer.append(CSR_END_TAG);
		return csrBuffer.toString();
	}
}
