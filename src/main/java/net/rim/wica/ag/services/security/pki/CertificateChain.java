/*
 * Holds an ordered list of certificates built from one of four sources: DER-encoded PKCS#7 bytes
 * parsed through Pkcs7CertificateChain, an array of CertificateFile objects, or a plain or X.509
 * certificate array. Every constructor drops null entries, so the stored list never holds nulls,
 * and a null source gives an empty chain. Callers read the chain back either as generic
 * certificates or as X.509 certificates through getX509Certificates, which fails with
 * CertificateChainException if any entry is of another type.
 */
package net.rim.wica.ag.services.security.pki;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CertificateChain {
	private final List _certificates;
	
	public CertificateChain(byte[] pkcs7Bytes) throws CertificateChainException {
		try {
			Pkcs7CertificateChain pkcs7CertificateChain = new Pkcs7CertificateChain(pkcs7Bytes);
			Certificate[] certificates = pkcs7CertificateChain.getCertificateChain();
			_certificates = toCertificateList(certificates);
		} catch (Pkcs7CertificateChainException e) {
			// Parse failures are rewrapped so callers of this class only handle
			// CertificateChainException.
			throw new CertificateChainException(e);
		}
	}

	public CertificateChain(CertificateFile[] certificateFiles) {
		_certificates = new LinkedList();
		if (certificateFiles != null) {
			for (int i = 0; i < certificateFiles.length; ++i) {
				CertificateFile certificateFile = certificateFiles[i];
				if (certificateFile != null) {
					// A file that yields no certificate is skipped rather than stored as null.
					Certificate certificate = certificateFile.getCertificate();
					if (certificate != null) {
						_certificates.add(certificate);
					}
				}
			}
		}
	}

	public CertificateChain(Certificate[] certificates) {
		_certificates = toCertificateList(certificates);
	}

	public CertificateChain(X509Certificate[] certificates) {
		// The X.509 array is accepted where a Certificate[] is expected through array covariance,
		// so it goes through the same null-dropping copy.
		_certificates = toCertificateList(certificates);
	}
	
	private List toCertificateList(Certificate[] certificateArray) {
		List certificateList = new LinkedList();
		if (certificateArray != null) {
			for (int i = 0; i < certificateArray.length; ++i) {
				Certificate certificate = certificateArray[i];
				if (certificate != null) {
					certificateList.add(certificate);
				}
			}
		}
		return certificateList;
	}
	
	public Certificate[] getCertificates() {
		return (Certificate[]) _certificates.toArray(new Certificate[0]);
	}

	public X509Certificate[] getX509Certificates() throws CertificateChainException {
		int numCertificates = _certificates.size();
		X509Certificate[] x509Certificates = new X509Certificate[numCertificates];
		for (int i = 0; i < numCertificates; ++i) {
			Certificate certificate = (Certificate) _certificates.get(i);
			// The first entry that is not X.509 aborts the whole conversion; no partial array is
			// returned.
			if (certificate == null || !(certificate instanceof X509Certificate)) {
				throw new CertificateChainException(new InvalidCertificateTypeException());
			}
			x509Certificates[i] = (X509Certificate) certificate;
		}
		return x509Certificates;
	}
}
