/*
 * Contract for managing trusted certificates by alias, building a certificate's issuer chain,
 * checking a chain, and verifying a signed jar's bytes. Store failures surface as
 * TrustServiceException, while verifyJar also separates malformed jars from failed signatures.
 */
package net.rim.wica.ag.services.security.trust;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import net.rim.wica.ag.services.security.pki.Signer;

public interface TrustService
{
 public void addTrustedCertificate(String alias, File certificateFile) throws TrustServiceException;

 public void removeTrustedCertificate(String alias) throws TrustServiceException;

 public Map<String, X509Certificate> getTrustedCertificateMap() throws TrustServiceException;

 public X509Certificate[] getCertificateChain(X509Certificate certificate) throws TrustServiceException;

 public boolean verifyCertificateChain(X509Certificate[] certificateChain) throws TrustServiceException;

 /**
  * Returns the signers accepted for the jar; a jar without a manifest yields an empty set.
  */
 public Set<Signer> verifyJar(byte[] rawJar)
   throws InvalidJarException, InvalidJarSignatureException, TrustServiceException;
}
