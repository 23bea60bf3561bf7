package net.rim.wica.ag.services.security.trust;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.CodeSigner;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.security.auth.x500.X500Principal;

import net.rim.wica.ag.services.security.pki.InvalidCertificateException;
import net.rim.wica.ag.services.security.pki.Signer;
import net.rim.wica.ag.services.security.store.SecureStoreAccessException;
import net.rim.wica.ag.services.security.util.IntersectionSet;

public class TrustServiceImpl implements TrustService 
{
 private static final String META_DATA_FS = "META-INF/";
 private static final String META_DATA_BS = "META-INF\\";
 private static final String BASIC_CONSTRAINTS_OID = "2.5.29.19";

 private TrustStore _trustStore;

 public TrustServiceImpl(TrustStore trustStore)
 {
  _trustStore = trustStore;
 }

 public void addTrustedCertificate(String alias, File certificateFile) 
   throws TrustServiceException
 {
  try
  {
   _trustStore.addCertificate(alias, certificateFile);
  }
  catch (SecureStoreAccessException e)
  {
   throw new TrustServiceException(e);
  }
  catch (InvalidCertificateException e)
  {
   throw new TrustServiceException(e);
  }
  catch (DuplicateCertificateSubjectException e)
  {
   throw new TrustServiceException(e);
  }
 }

 public void removeTrustedCertificate(String alias) throws TrustServiceException
 {
  try
  {
   _trustStore.removeCertificate(alias);
  }
  catch (SecureStoreAccessException e)
  {
   throw new TrustServiceException(e);
  }
 }

 public Map<String, X509Certificate> getTrustedCertificateMap() throws TrustServiceException
 {
  try
  {
   return _trustStore.getCertificateMap();
  }
  catch (SecureStoreAccessException e)
  {
   throw new TrustServiceException(e);
  }
 }

 public X509Certificate[] getCertificateChain(X509Certificate certificate) throws TrustServiceException
 {
  try
  {
   return buildCertificateChain(certificate);
  }
  catch (SecureStoreAccessException e)
  {
   throw new TrustServiceException(e);
  }
 }

 private X509Certificate[] buildCertificateChain(X509Certificate certificate) throws SecureStoreAccessException
 {
  List certificateChain = new LinkedList();
  Set certificateChainSubjects = new HashSet();

  X500Principal subject = certificate.getSubjectX500Principal();
  X500Principal issuer = certificate.getIssuerX500Principal();

  certificateChainSubjects.add(subject);
  certificateChain.add(certificate);
  // Loop until the top of the chain is reached. The top of the chain has been
  // reached if:
  // 1. The subject of the top certificate's issuer name appears in the chain
  // (a loop in the chain)
  // 2. The next issuer in the chain is not located in the trust store.
  while (!certificateChainSubjects.contains(issuer))
  {
   X509Certificate issuerCertificate = _trustStore.getCertificate(issuer);
   if (issuerCertificate == null)
   {
    break;
   }
   certificateChain.add(issuerCertificate);
   certificateChainSubjects.add(issuer);
   issuer = issuerCertificate.getIssuerX500Principal();
  }

  int certificateChainLength = certificateChain.size();
  X509Certificate resultCertificateChain[] = new X509Certificate[certificateChainLength];

  for (int i = 0; i < certificateChainLength; i++)
  {
   resultCertificateChain[i] = (X509Certificate) certificateChain.get(i);
  }

  return resultCertificateChain;
 }

 private boolean verifyCertificateChainLink(X509Certificate certificate, X509Certificate issuerCertificate)
 {
  boolean certificateChainLinkValid = false;
  try
  {
   certificateChainLinkValid = checkCertificateChainLinkValidity(certificate, issuerCertificate);
  }
  catch (CertificateException e)
  {
   certificateChainLinkValid = false;
  }
  catch (InvalidKeyException e)
  {
   certificateChainLinkValid = false;
  }
  catch (NoSuchAlgorithmException e)
  {
   certificateChainLinkValid = false;
  }
  catch (NoSuchProviderException e)
  {
   certificateChainLinkValid = false;
  }
  catch (SignatureException e)
  {
   certificateChainLinkValid = false;
  }

  return certificateChainLinkValid;
 }

 private boolean checkCertificateChainLinkValidity(X509Certificate certificate, X509Certificate issuerCertificate) 
   throws CertificateException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException
 {
  boolean certificateChainLinkValid = false;

  if (certificate != null && issuerCertificate != null)
  {
   X500Principal certificateIssuer = certificate.getIssuerX500Principal();
   X500Principal issuerCertificateSubject = issuerCertificate.getSubjectX500Principal();

   if (certificateIssuer != null && certificateIssuer.equals(issuerCertificateSubject))
   {
    certificateChainLinkValid = true;
   }
   certificate.verify(issuerCertificate.getPublicKey());
  }

  return certificateChainLinkValid;
 }

 public boolean verifyCertificateChain(X509Certificate[] certificateChain) throws TrustServiceException
 {
  boolean certificateChainValid = false;

  try
  {
   certificateChainValid = checkCertificateChainValidity(certificateChain);
  }
  catch (CertificateExpiredException e)
  {
   certificateChainValid = false;
  }
  catch (CertificateNotYetValidException e)
  {
   certificateChainValid = false;
  }
  catch (SecureStoreAccessException e)
  {
   throw new TrustServiceException(e);
  }

  return certificateChainValid;
 }

 public boolean checkCertificateChainValidity(X509Certificate[] certificateChain)
   throws CertificateExpiredException, CertificateNotYetValidException, SecureStoreAccessException
 {
  boolean certificateChainValid = false;

  // All certificates in the chain will be verified to be valid, to be a trusted
  // certificate, and to only contain known (supported) critical extensions.
  for (int i = 0; i < certificateChain.length; i++)
  {
   X509Certificate certificate = certificateChain[i];
   // Check to see if the certificate is valid. The default date is the current
   // system date. An exception is thrown if the certificate is not yet valid or
   // if the certificate is expired.

   // Will throw a CertificateNotYetValidException or a
   // CertificateExpiredException if the certificate is not currently valid
   certificate.checkValidity();

   // If there is an unsupported critical extension, then the certificate chain will
   // be verified invalid.
   if (certificate.hasUnsupportedCriticalExtension())
   {
    return false;
   }

   // Verify the link between the certificate and its issuing certificate. The
   // link is verified valid if:
   // 1. The issuer name of the certificate matches the subject name of the
   // issuing certificate
   // 2. The signature of the certificate verifies with the public key of the
   // issuing certificate
   // 3. The path length of the certificate meets the path length constraint of
   // the issuing certificate
   // The first certificate in the chain does not need to be verified
   // against an issuing certificate.
   if (i > 0)
   {
    X509Certificate previousCertificate = certificateChain[i - 1];

    boolean linkValid = verifyCertificateChainLink(previousCertificate, certificate);

    int basicConstraints = certificate.getBasicConstraints();
    boolean basicConstraintsSatisfied = (basicConstraints >= (i - 1));

    if (!(linkValid && basicConstraintsSatisfied))
    {
     // the certificate chain is not valid
     return false;
    }
   }

   // The certificate chain is trusted if the certificate or its issuing
   // certificate appears in the trust store. Otherwise, the next certificate
   // in the chain is examined.
   X500Principal certificateSubject = certificate.getSubjectX500Principal();
   X509Certificate trustedSubjectCertificate = _trustStore.getCertificate(certificateSubject);

   if (trustedSubjectCertificate != null)
   {
    certificateChainValid = certificate.equals(trustedSubjectCertificate);
    break;
   }

   X500Principal certificateIssuer = certificate.getIssuerX500Principal();
   X509Certificate trustedIssuerCertificate = _trustStore.getCertificate(certificateIssuer);
   if (trustedIssuerCertificate == null)
   {
    // Continue to the next link in the certificate chain
    continue;
   }

   // Verify that the trusted issuing certificate is valid.
   trustedIssuerCertificate.checkValidity();
   boolean noUnsupportedCriticalExtensions = !trustedIssuerCertificate.hasUnsupportedCriticalExtension();

   boolean linkValid = verifyCertificateChainLink(certificate, trustedIssuerCertificate);

   int basicConstraints = trustedIssuerCertificate.getBasicConstraints();
   boolean noBasicConstraints = (trustedIssuerCertificate.getExtensionValue(BASIC_CONSTRAINTS_OID) == null);
   boolean basicConstraintsSatisfied = (noBasicConstraints || basicConstraints >= i);

   certificateChainValid = linkValid && basicConstraintsSatisfied && noUnsupportedCriticalExtensions;
   break;
  }

  return certificateChainValid;
 }

 public Set<Signer> verifyJar(byte[] rawJar) 
   throws InvalidJarException, InvalidJarSignatureException, TrustServiceException
 {
  try
  {
   ByteArrayInputStream bais = new ByteArrayInputStream(rawJar);
   JarInputStream jis = new JarInputStream(bais);
   return verifyJar(jis);
  }
  catch (IOException e)
  {
   throw new InvalidJarException(e);
  }
 }

 private Set<Signer> verifyJar(JarInputStream jis) 
   throws InvalidJarException, InvalidJarSignatureException, TrustServiceException
 {
  Manifest manifest = jis.getManifest();

  Set<Signer> jarSigners;
  if (manifest != null)
  {
   Map<String,Set<Signer>> jarStructure = getJarSignerStructure(jis);

   Set<String> jarEntries = jarStructure.keySet();
   Set<String> manifestEntries = manifest.getEntries().keySet();

   Set<String> unverifiedManifestEntries = new HashSet(manifestEntries);

   IntersectionSet<Signer> jarSignersIntersection = new IntersectionSet<Signer>();
   for (String jarEntry : jarEntries)
   {
    if (jarEntry.startsWith(META_DATA_FS) || jarEntry.startsWith(META_DATA_BS))
    {
     // A META-INF directory or file (in either the forward or backward slash
     // format). These entries do not need to be in the manifest, but all other
     // entries do, so these should be ignored.
    }
    else if (manifestEntries.contains(jarEntry))
    {
     Set<Signer> entrySigners = jarStructure.get(jarEntry);
     jarSignersIntersection.add(entrySigners);
    }
    else
    {
     // This jar entry does not exist in the manifest.
     throw new InvalidJarException();
    }
   
    unverifiedManifestEntries.remove(jarEntry);
   }
   
   // The manifest entries that have not been verified will be retained in this set.
   if (unverifiedManifestEntries.size() != 0)
   {
    // There are manifest entries that are not in the jar.
    throw new InvalidJarException();
   }
   
   jarSigners = jarSignersIntersection.getIntersection();
  }
  else
  {
   jarSigners = new HashSet<Signer>();
  }
  
  return jarSigners;
 }
 
 private Map<String,Set<Signer>> getJarSignerStructure(JarInputStream jis) 
   throws InvalidJarException, InvalidJarSignatureException, TrustServiceException
 {
  // This is the resulting map of jar entries to their respective signers.
  Map<String,Set<Signer>> jarSigners = new HashMap<String,Set<Signer>>();
  try
  {
   // Look at all resources in the Jar, verifying each independently 
   for (JarEntry jarEntry = jis.getNextJarEntry(); jarEntry != null; jarEntry = jis.getNextJarEntry())
   {
    String jarEntryName = jarEntry.getName();

    if (jarEntry.isDirectory())
    {
     // Directories are not read, and are not listed in the manifest.
     continue;
    }
    else
    {
     // We need to read in all bytes in order to verify that the signature is valid
     // (and to trip any security errors).
     try
     {
      byte buffer[] = new byte[2048];
      while (jis.read(buffer) != -1)
      { // do nothing
      }
     }
     catch (SecurityException e)
     { 
      // The entry's signature did not verify.
      throw new InvalidJarSignatureException(e);
     }
    }
    
    // Verify the JarEntry, including certificate chains
    Set<Signer> jarEntrySigners = verifyEntry(jarEntry);
    
    // And set the Signers into the jarSigners map
    jarSigners.put(jarEntryName, jarEntrySigners);
   }
  }
  catch (IOException e)
  {
   throw new InvalidJarException(e);
  }
  
  return jarSigners;  
 }
 
 private Set<Signer> verifyEntry(JarEntry jarEntry) throws TrustServiceException
 {
  Set<Signer> jarEntrySigners = new HashSet<Signer>();
  
  CodeSigner[] codeSigners = jarEntry.getCodeSigners();
  if (codeSigners != null)
  {
   for (int i = 0; i < codeSigners.length; i++)
   {
    CodeSigner codeSigner = codeSigners[i];
    if (codeSigner != null)
    {
     boolean codeSignerVerified = verifyCodeSigner(codeSigner);
     if (codeSignerVerified)
     {
      Signer signer = new Signer(codeSigner);
      jarEntrySigners.add(signer);
     }
    }
   }
  }
  
  return jarEntrySigners;
 }
 
 private boolean verifyCodeSigner(CodeSigner codeSigner) throws TrustServiceException
 {
  boolean codeSignerVerified = false;
  
  CertPath certPath = codeSigner.getSignerCertPath();
  if (certPath != null)
  {
   List<? extends Certificate> certPathCerts = certPath.getCertificates();
   if (certPathCerts != null && certPathCerts.size() > 0)
   {
    X509Certificate[] certChain = new X509Certificate[certPathCerts.size()];
    int i = 0;
    for (Certificate cert : certPathCerts)
    {
     certChain[i] = (X509Certificate) cert;
     i++;
    }
    codeSignerVerified = verifyCertificateChain(certChain);
   }
  }
  
  return codeSignerVerified;
 }
}
