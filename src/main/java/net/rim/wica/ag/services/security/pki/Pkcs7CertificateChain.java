/*
 * Extracts every certificate from DER-encoded PKCS#7 SignedData, which is how CertificateChain
 * reads a chain supplied as bytes. Bouncy Castle parses the bytes, the embedded certificates are
 * exposed through a CertStore of the configured type and provider, and a selector that accepts
 * everything copies them all into an array held for the object's life. Because the store type and
 * provider are public static fields, changing them affects every later construction.
 */
package net.rim.wica.ag.services.security.pki;

import java.security.GeneralSecurityException;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.util.Collection;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

/**
 * Class which can be used to retrieve a certificate chain based on the supplied
 * PKCS#7 SignedData containing a certificate chain.
 */
public class Pkcs7CertificateChain {

	/** Type of CertStore from which certificates are retrieved. */
    public static String CERT_STORE_TYPE = "Collection";

    /** Provider used to retrieve a CertStore. */
    public static String CERT_STORE_PROVIDER = "BC";

    /** Contains the certificate chain represented by this object. */
	private final Certificate[] _certificateChain;
	
	/**
	 * Constructor.
	 * 
	 * @param pkcs7Bytes the PKCS#7 ASN.1 structure, in DER encoded form.
	 * @throws Pkcs7CertificateChainException if the certificate chain 
	 * cannot be retrieved from the supplied PKCS#7 object. 
	 */
	public Pkcs7CertificateChain(byte[] pkcs7Bytes) throws Pkcs7CertificateChainException {
		try {
			CMSSignedData signedData = new CMSSignedData(pkcs7Bytes);
			// Naming the provider means it must be registered with the platform; otherwise a
			// GeneralSecurityException is thrown and rewrapped below.
			CertStore certStore = signedData.getCertificatesAndCRLs(CERT_STORE_TYPE,
					CERT_STORE_PROVIDER);	
			CertSelector certSelector = new SelectAllCertSelector();
			Collection certs = certStore.getCertificates(certSelector);
			_certificateChain = (Certificate[])certs.toArray(new Certificate[0]);
		} catch (GeneralSecurityException e) {
			throw new Pkcs7CertificateChainException(e);
		} catch (CMSException e) {
			throw new Pkcs7CertificateChainException(e);
		}
		
	}
	
	/**
	 * @return the certificate chain extracted from the PKCS#7 object passed to this object's constructor.
	 */
	public Certificate[] getCertificateChain() {return _certificateChain;}	

    /**
     * CertStore.getCertificates needs a selector, so this one matches every certificate; clone
     * returns a fresh instance because the selector holds no state.
     */
    private static class SelectAllCertSelector implements CertSelector
    {
        public boolean match(Certificate cert)
        {
            return true;
        }
        
        public Object clone()
        {
            return new SelectAllCertSelector();
        }
    }    

}
