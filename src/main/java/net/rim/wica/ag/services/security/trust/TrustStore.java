/*
 * Keeps trusted X.509 certificates in a password-protected secure store, keyed by alias, and finds
 * them by alias or by subject name. Lookups and changes call load with the held password before
 * touching the store, and the two writing methods call store afterwards. Adding goes file parse,
 * then a subject-uniqueness check, then the write, so an unreadable file or a duplicate subject
 * fails before any entry is set. Subject lookups scan the aliases one by one, and each step
 * reloads the store through the alias getter.
 */
package net.rim.wica.ag.services.security.trust;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.x500.X500Principal;

import net.rim.wica.ag.services.security.pki.InvalidCertificateException;
import net.rim.wica.ag.services.security.store.SecureStore;
import net.rim.wica.ag.services.security.store.SecureStoreAccessException;

public class TrustStore
{
 private static final String X509 = "X.509"; // The standard certificate type

 private final SecureStore _secureStore;
 private final String _secureStorePassword;

 public TrustStore(SecureStore secureStore, String secureStorePassword)
 {
  _secureStore = secureStore;
  _secureStorePassword = secureStorePassword;
 }

 public Map<String, X509Certificate> getCertificateMap() throws SecureStoreAccessException
 {
  // A TreeMap returns the entries sorted by alias, whatever order the store enumerates them in.
  Map<String, X509Certificate> certificates = new TreeMap<String, X509Certificate>();

  _secureStore.load(_secureStorePassword);
  Enumeration <String> aliases = _secureStore.aliases();
  while (aliases.hasMoreElements())
  {
   String alias = aliases.nextElement();
   // Each alias goes through getCertificate(String), which loads the store again, so three aliases
   // mean four loads in all.
   X509Certificate certificate = getCertificate(alias);
   certificates.put(alias, certificate);
  }

  return certificates;
 }

 public boolean containsCertificate(X509Certificate certificate) throws SecureStoreAccessException
 {
  boolean found = false;
  // A null certificate returns false without loading the store.
  if (certificate != null)
  {
   _secureStore.load(_secureStorePassword);
   Enumeration aliases = _secureStore.aliases();

   // The scan stops at the first alias whose certificate equals the argument, comparing whole
   // encoded certificates rather than only subjects.
   while (!found && aliases.hasMoreElements())
   {
    String alias = (String) aliases.nextElement();
    X509Certificate c = getCertificate(alias);
    found = certificate.equals(c);
   }
  }

  return found;
 }

 public X509Certificate getCertificate(String alias) throws SecureStoreAccessException
 {
  _secureStore.load(_secureStorePassword);
  return (X509Certificate) _secureStore.getCertificate(alias);
 }

 public X509Certificate getCertificate(X500Principal subject) throws SecureStoreAccessException
 {
  X509Certificate certificate = null;
  // A null subject or no match gives null; if several aliases shared a subject, the first one
  // enumerated would win.
  if (subject != null)
  {
   _secureStore.load(_secureStorePassword);
   Enumeration<String> aliases = _secureStore.aliases();

   while (certificate == null && aliases.hasMoreElements())
   {
    String alias = aliases.nextElement();
    X509Certificate c = getCertificate(alias);

    X500Principal subjectX500Principal = c.getSubjectX500Principal();

    // X500Principal.equals compares canonical name forms, so differences in spacing or case in
    // attribute values need not stop a match.
    if (subject.equals(subjectX500Principal))
    {
     certificate = c;
    }
   }
  }

  return certificate;
 }

 public void addCertificate(String alias, File certificateFile)
   throws SecureStoreAccessException, InvalidCertificateException, DuplicateCertificateSubjectException
 {
  // Parsing comes first so that a missing or malformed file fails with InvalidCertificateException
  // before the store is loaded.
  X509Certificate newCertificate = loadCertificate(certificateFile);
  // Any alias holding the same subject causes rejection, including the alias being written, so
  // adding the same certificate again under its own alias also fails.
  validateCertificateSubjectUniqueness(newCertificate);

  // The store is loaded again after the uniqueness check, and store follows setCertificate to
  // write the change.
  _secureStore.load(_secureStorePassword);
  _secureStore.setCertificate(alias, newCertificate);
  _secureStore.store();
 }

 private X509Certificate loadCertificate(File certificateFile) throws InvalidCertificateException
 {
  X509Certificate certificate;
  FileInputStream is = null;

  try
  {
   is = new FileInputStream(certificateFile);
   // The X.509 factory accepts either DER or PEM-encoded input from the stream.
   CertificateFactory cf = CertificateFactory.getInstance(X509);

   certificate = (X509Certificate) cf.generateCertificate(is);
  }
  catch (FileNotFoundException e)
  {
   throw new InvalidCertificateException(e);
  }
  catch (CertificateException e)
  {
   throw new InvalidCertificateException(e);
  }
  finally
  {
   // The stream is closed whether parsing succeeded or threw.
   try
   {
    if (is != null)
    {
     is.close();
    }
   }
   catch (IOException e)
   {
    // not much we can do, since the certificate creation either succeeded or failed 
   }
  }

  return certificate;
 }

 private void validateCertificateSubjectUniqueness(X509Certificate certificate) 
   throws DuplicateCertificateSubjectException, SecureStoreAccessException
 {
  // A null certificate is let through without any lookup.
  if (certificate != null)
  {
   // Verify that the certificate is not a duplicate by checking to see if a
   // certificate already exists that contains the same subject name.
   X500Principal subject = certificate.getSubjectX500Principal();
   X509Certificate existingCertificate = getCertificate(subject);
   if (existingCertificate != null)
   {
    throw new DuplicateCertificateSubjectException();
   }
  } 
 }

 public void removeCertificate(String alias) throws SecureStoreAccessException
 {
  // Deletion loads, deletes and then writes the store without first checking that the alias
  // exists.
  _secureStore.load(_secureStorePassword);
  _secureStore.deleteEntry(alias);
  _secureStore.store();
 }

}
