/*
 * Serializable identity of a code signer, stored as a type string plus raw info bytes. From a
 * CodeSigner it takes the subject distinguished name of the first certificate in the signer's
 * path, converts it to bytes with the platform default charset and tags it with the default type;
 * the other constructors take the bytes directly. Equality and hashing treat default-type info as
 * an X509Name, so names that differ only in spacing, key case or part order compare equal, while
 * other types compare byte for byte.
 */
package net.rim.wica.ag.services.security.pki;

import java.io.Serializable;
import java.security.CodeSigner;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import net.rim.wica.ag.services.security.util.SecurityUtil;

/**
 * Contains information about the identity of an entity signing 
 * a piece of software. By default the signer info holds the
 * distinguished name of the signer.
 */
public class Signer implements Serializable {
	private static final String DFLT_SIGNER_TYPE = "X509Name";

	/** Type of signer information, e.g. X.500 Name (DN). Serializable. */
	private String _signerType;
	/** Signer info. Serializable. */
    private byte[] _signerInfo;
    
    public Signer(CodeSigner signer) {
    	/* Get the distinguished name of the signer. */
    	if (signer != null) {
    		String signerDN = getSignerDN(signer);
    		// If no name is found, both fields stay null, so such signers equal each other and
    		// have hash code 0.
    		if (signerDN != null && signerDN.length() > 0) {
    	    	_signerType = DFLT_SIGNER_TYPE;
    	    	_signerInfo = signerDN.getBytes();    			
    		}
    	}	
    }
    
	public Signer(byte[] signer) {
		_signerType = DFLT_SIGNER_TYPE;
		_signerInfo = signer;
	}
	
	public Signer(String type, byte[] info) {
		_signerType = type;
		_signerInfo = info;
	}
	
	public String getSignerType() {
		return _signerType;
	}
	
	public byte[] getSigner() {
		return _signerInfo;
	}
	
	/**
	 * Get the distinguished name of the supplied signer.
	 * @param signer
	 * @return a non-null string containing the distinguished name of the
	 * supplied signer, or null if not available.
	 */
	private String getSignerDN(CodeSigner signer) {
		String signerDN = null;
		if (signer != null) {
			CertPath signerCertPath = signer.getSignerCertPath();
			if (signerCertPath != null) {
				@SuppressWarnings("unchecked")
				List signerCertificateChain = signerCertPath.getCertificates();
				if ((signerCertificateChain != null) && (signerCertificateChain.size() > 0)) {
					/* Get the DN from the top certificate in the chain. */
					X509Certificate signerCertificate = (X509Certificate) signerCertificateChain.get(0);
					if (signerCertificate != null) {
						X500Principal signerX500Principal = signerCertificate.getSubjectX500Principal();
						if (signerX500Principal != null) {
							// getName returns the RFC 2253 form of the name, which X509Name later
							// splits on commas.
							signerDN = signerX500Principal.getName();							
						}
					}
				}
			}
		}
		return signerDN;
	}
	
	public String toString() {
		// Decodes with the default charset, mirroring getBytes in the CodeSigner constructor.
		return _signerInfo == null ? null: new String(_signerInfo);
	}
	
	public boolean equals(Object object) {
		boolean equal = false;
		if (object != null && object instanceof Signer) {
			Signer otherSigner = (Signer) object;
			// Are the types equal?
			boolean typesEqual = 
				_signerType == null && otherSigner._signerType == null ||
				_signerType != null && otherSigner._signerType != null && _signerType.equals(otherSigner._signerType);
			if (typesEqual) {
				if (_signerInfo == null && otherSigner._signerInfo == null) {
					equal = true;
				} else if (_signerInfo != null && otherSigner._signerInfo != null) {
					// Example: info "CN=a, O=b" and "o=b,cn=a" both parse to {CN=a, O=b}, so the
					// two signers are equal.
					if (DFLT_SIGNER_TYPE.equals(_signerType)) {
						// Compare byte[] as X509Name.					
						X509Name thisX509Name = new X509Name(new String(_signerInfo));
						X509Name otherX509Name = new X509Name(new String(otherSigner._signerInfo));
						equal = thisX509Name.equals(otherX509Name);
					} else {
						equal = SecurityUtil.arraysEqual(_signerInfo, otherSigner._signerInfo);
					}
				}
			}			
		}
		return equal;
	}

	public int hashCode() {
		int hashCode = 0;
		if (_signerType != null) {
			hashCode ^= _signerType.hashCode();
		}
		if (_signerInfo != null) {
			// Hashing takes the same branch as equals, so signers equal by X509Name also share a
			// hash code.
			if (DFLT_SIGNER_TYPE.equals(_signerType)) {
				// Compute the hash code of byte[] as X509Name.
				X509Name x509Name = new X509Name(new String(_signerInfo));
				hashCode ^= x509Name.hashCode();
			}
			else {
				hashCode ^= SecurityUtil.arrayHash(_signerInfo);
			}
		}
		return hashCode;		
	}
}
