package net.rim.wica.ag.services.security.serverkey;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import net.rim.wica.ag.services.security.pki.CertificateChain;
import net.rim.wica.ag.services.security.pki.CertificateChainException;
import net.rim.wica.ag.services.security.pki.InvalidCertificateTypeException;
import net.rim.wica.ag.services.security.pki.X509Name;

/**
 * The ServerKeyPairService provides an interface to the managed server
 * key pairs used for server-based private key operations (i.e. signing).
 */
public interface ServerKeyPairService
{
  /**
   * Returns the certificate chain for the public key associated with the
   * installed certificate.
   *
   * @return chain An array of X509 Certificates.
   */
  public X509Certificate[] getCertificateChain()
    throws ServerKeyPairAccessException,
           CertificateChainException;

  /**
   * Returns the installed certificate.
   *
   * @return certificate The certificate.
   */
  public X509Certificate getCertificate()
    throws ServerKeyPairAccessException;
  
  /**
   * Returns the public key associated with the installed certificate.
   *
   * @return key The public key.
   */
  public PublicKey getPublicKey() 
    throws ServerKeyPairAccessException,
           InvalidCertificateTypeException;
  
  /**
   * Returns the private key.
   *
   * @return key The private key.
   */
  public PrivateKey getPrivateKey()
    throws ServerKeyPairAccessException;

  /**
   * Generates an X509 certificate and secure store entry. Defaults typically used are:
   *
   *   subject - CN=<server host>
   *   algorithm - RSA
   *   keySize - 2048
   *   certificateValidityPeriodDays - 620
   *
   * throws ServerKeyPairAccessException
   */
  public void generateKeyPair(X509Name subject,
                              String algorithm,
                              int keySize,
                              int certificateValidityPeriodDays)
    throws ServerKeyPairAccessException, ServerKeyPairSpecNotSupportedException;

  /**
   * Generates a base64-encoded PKCS10 certificate signing request for the
   * given subject.
   *
   * @return String The base64-encoded certificate request.
   * throws ServerKeyPairAccessException
   */
  public String generateBase64EncodedCsr(X509Name subject)
    throws ServerKeyPairAccessException,
           InvalidCertificateTypeException;

  /**
   * Imports a given certificate chain. The public key assigned to the first 
   * certificate in the chain becomes the public key of the key pair. The
   * private key used to certify the key pair is set to the private key
   * associated with the server.
   *
   * throws ServerKeyPairAccessException
   */
  public void importCertificateChain(CertificateChain chain)
    throws ServerKeyPairAccessException,
           CertificateChainException;
}
