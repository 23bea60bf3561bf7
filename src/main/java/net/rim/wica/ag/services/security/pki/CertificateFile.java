/*
 * Decodes one certificate from bytes or a stream with the platform's X.509 CertificateFactory and
 * keeps it for later reads, as CertificateChain does when it builds a chain from files. Decoding
 * happens once, in the constructor, and any CertificateException is rewrapped as
 * CertificateFileException.
 */
package net.rim.wica.ag.services.security.pki;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Represents a certificate file whose contents can be used to instantiate a Certificate.
 */
public class CertificateFile {
	
	/** Certificate type requested from the CertificateFactory. */
	private final static String X509 = "X.509";
	private final Certificate _certificate;
	
	/**
	 * Constructor
	 * @param contents the encoded certificate file contents.
	 */
	public CertificateFile(byte[] contents) throws CertificateFileException {
		try {
			// A null array makes the ByteArrayInputStream constructor throw NullPointerException,
			// which is not rewrapped.
			InputStream is = new ByteArrayInputStream(contents);
			CertificateFactory cf = CertificateFactory.getInstance(X509);
			_certificate = cf.generateCertificate(is);
		} catch (CertificateException e) {
			throw new CertificateFileException(e);
		}
	}

	/**
	 * Constructor
	 * @param is an InputStream supplying the encoded certificate.
	 */
	public CertificateFile(InputStream is) throws CertificateFileException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance(X509);
			// The stream is read but never closed here, so the caller keeps ownership of it.
			_certificate = cf.generateCertificate(is);
		} catch (CertificateException e) {
			throw new CertificateFileException(e);
		}
	}
	
	public Certificate getCertificate() {return _certificate;}	
}
