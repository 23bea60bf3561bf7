/*
 * Issues version 3 X.509 certificates for a fixed subject name and public key, signed with an
 * issuer private key supplied per call. The full issue method sets a validity window starting now
 * for the given number of days, turns both names into X500Principals and hands everything to
 * Bouncy Castle's generator. The shorter overloads fill in the missing pieces: one draws a random
 * decimal serial, and issueSelfSigned reuses the subject as issuer.
 */
package net.rim.wica.ag.services.security.pki;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Generates X.509 certificates.
 */
public class X509CertificateGenerator {
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
	
	private final X509Name _subject;
	private final PublicKey _subjectPublicKey;

	public X509CertificateGenerator(X509Name subject, PublicKey subjectPublicKey) {
		_subject = subject;
		_subjectPublicKey = subjectPublicKey;
	}
	
	public X509Certificate issue(String serial, X509Name issuer, PrivateKey issuerPrivateKey, String signatureAlgorithm, int validityPeriodDays, String provider) throws X509CertificateGenerationException {
		// DAY_MILLIS is a long, so the product is computed in long arithmetic; 365 days gives
		// 31,536,000,000 ms without int overflow.
		long validityPeriodMillis = DAY_MILLIS * validityPeriodDays;		
        Date startDate = new Date();            // Time now
        Date expiryDate = new Date(startDate.getTime() + validityPeriodMillis);
        // The serial must be a decimal string; anything else throws NumberFormatException, which
        // is not wrapped.
        BigInteger serialNumber = new BigInteger(serial);  // Serial number
        X500Principal subjectDN = new X500Principal(_subject.getSpec());
        X500Principal issuerDN = new X500Principal(issuer.getSpec());
        
        X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
        certificateGenerator.setSerialNumber(serialNumber);
        certificateGenerator.setSubjectDN(subjectDN);
        certificateGenerator.setIssuerDN(issuerDN);
        certificateGenerator.setNotBefore(startDate);
        certificateGenerator.setNotAfter(expiryDate);
        certificateGenerator.setPublicKey(_subjectPublicKey);
        certificateGenerator.setSignatureAlgorithm(signatureAlgorithm);
        
        try {
        	return certificateGenerator.generate(issuerPrivateKey, provider);
        } catch (GeneralSecurityException e) {
        	throw new X509CertificateGenerationException(e);
        }
	}

	public X509Certificate issue(X509Name issuer, PrivateKey issuerPrivateKey, String signatureAlgorithm, int validityPeriodDays, String provider) throws X509CertificateGenerationException {
		String serial = generateRandomCertificateSerial();
        return issue(serial, issuer, issuerPrivateKey, signatureAlgorithm, validityPeriodDays, provider);
	}
	
	public X509Certificate issueSelfSigned(PrivateKey issuerPrivateKey, String signatureAlgorithm, int validityPeriodDays, String provider) throws X509CertificateGenerationException {
		// Subject and issuer names are the same, so the certificate is self-issued; the key passed
		// here signs it.
		return issue(_subject, issuerPrivateKey, signatureAlgorithm, validityPeriodDays, provider);
	}
	
	/** Generates a certificate serial, which can be used to identify an issued certificate. */
	private String generateRandomCertificateSerial()
	{
		String serialPart1 = String.valueOf(generateRandomPositiveLong());
		String serialPart2 = String.valueOf(generateRandomPositiveLong());
		// The two numbers are joined as text, not added: 123 and 456 give serial 123456, so the
		// serial can run to about 38 digits.
		String serial = serialPart1 + serialPart2;
        return serial;
	}
	
	private Long generateRandomPositiveLong() {
		SecureRandom random = new SecureRandom();
		long rLong = random.nextLong();
		if (rLong < 0) {
			rLong = -1 * rLong;
		}
		return Long.valueOf(rLong);
	}
}
