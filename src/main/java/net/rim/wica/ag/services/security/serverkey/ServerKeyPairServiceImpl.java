/*
 * Manages the server's single asymmetric key pair. Persistence is delegated to a
 * ServerKeyPairStore, and all cryptography goes through the JCA provider named at construction.
 * Construction guarantees an entry: if the store has no certificate, an RSA pair with a
 * self-signed certificate is generated and saved. Later calls can read the keys or chain, or
 * replace the entry with a fresh self-signed pair. They can also produce a CSR signed by the
 * stored private key, or attach an issued chain to that same key.
 */
package net.rim.wica.ag.services.security.serverkey;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import net.rim.wica.ag.services.security.pki.CertificateChain;
import net.rim.wica.ag.services.security.pki.CertificateChainException;
import net.rim.wica.ag.services.security.pki.InvalidCertificateTypeException;
import net.rim.wica.ag.services.security.pki.Pkcs10CsrGenerationException;
import net.rim.wica.ag.services.security.pki.Pkcs10CsrGenerator;
import net.rim.wica.ag.services.security.pki.X509CertificateGenerationException;
import net.rim.wica.ag.services.security.pki.X509CertificateGenerator;
import net.rim.wica.ag.services.security.pki.X509Name;
import net.rim.wica.ag.services.security.store.SecureStoreAccessException;

/**
 * This class implements the ServerKeyPairService interface.
 *
 * In the constructor, we simply verify if a server certificate already 
 * exists.  If not, we generate a key pair with default algorithm, 
 * key length, and certificate validity period.  
 * 
 * Only RSA key pairs are supported by generateKeyPair; support for other
 * asymmetric algorithms would have to be added there, together with the
 * matching changes to:
 * 
 * ServerKeyPairService
 * ServerKeyPairServiceImpl
 * Pkcs10CsrGenerator
 * X509CertificateGenerator
 */
public class ServerKeyPairServiceImpl
    implements ServerKeyPairService
{
  private static final String RSA = "RSA";
  /**
   * Signature algorithm for both self-signing and CSRs; it is fixed because generateKeyPair
   * accepts only RSA keys.
   */
  private static final String RSA_SIGNATURE = "SHA256withRSA";
  private static final int DFLT_SERVER_CERTIFICATE_VALIDITY_PERIOD_DAYS = 620;
  private static final int DFLT_SERVER_KEY_LENGTH = 2048;

  /**
   * Provider name passed to every JCA and generator call, so keys, certificates and CSRs all come
   * from one provider.
   */
  private final String _provider;
  private final ServerKeyPairStore _serverKeyPairStore;

  /**
   * An InvalidCertificateTypeException from an existing non-X509 entry propagates unwrapped, so
   * construction fails before anything is generated over that entry.
   */
  public ServerKeyPairServiceImpl( String provider,
                                   String serverHost,
                                   ServerKeyPairStore serverKeyPairStore )
      throws ServerKeyPairAccessException,
             ServerKeyPairSpecNotSupportedException,
             InvalidCertificateTypeException
  {
    _provider = provider;
    _serverKeyPairStore = serverKeyPairStore;

    try {
      X509Certificate serverCertificate = _serverKeyPairStore.getServerCertificate();
      if( serverCertificate == null ) {
        // If a certificate does not already exist, then generate one now.
        X509Name subject = new X509Name( "CN=" + serverHost );
        // Example: serverHost "gw" yields subject CN=gw, a 2048-bit RSA key and a certificate
        // valid for 620 days.
        generateKeyPair(subject, RSA, DFLT_SERVER_KEY_LENGTH, DFLT_SERVER_CERTIFICATE_VALIDITY_PERIOD_DAYS);
      }
    }
    catch( SecureStoreAccessException e ) {
      throw new ServerKeyPairAccessException( e );
    }

  }

  public X509Certificate[] getCertificateChain()
    throws ServerKeyPairAccessException,
           CertificateChainException
  {
    X509Certificate[] certificateChain;
    try {
      certificateChain = _serverKeyPairStore.getServerCertificateChain();
    }
    catch( SecureStoreAccessException e ) {
      throw new ServerKeyPairAccessException( e );
    }

    return certificateChain;
  }

  public X509Certificate getCertificate()
    throws ServerKeyPairAccessException
  {
    X509Certificate certificate;
    try {
      certificate = _serverKeyPairStore.getServerCertificate();
    }
    catch( SecureStoreAccessException e ) {
      throw new ServerKeyPairAccessException( e );
    }
    catch( InvalidCertificateTypeException e ) {
      throw new ServerKeyPairAccessException( e );
    }
    return certificate;
  }
  
  public PublicKey getPublicKey()
    throws ServerKeyPairAccessException, InvalidCertificateTypeException
  {
    PublicKey publicKey;
    try {
      // Null when the store holds no certificate.
      publicKey = _serverKeyPairStore.getServerPublicKey();
    }
    catch( SecureStoreAccessException e ) {
      throw new ServerKeyPairAccessException( e );
    }
    return publicKey;
  }

  public PrivateKey getPrivateKey()
    throws ServerKeyPairAccessException
  {
    PrivateKey privateKey;
    try {
      // Null when the alias holds no key, or a key that is not a PrivateKey.
      privateKey = _serverKeyPairStore.getServerPrivateKey();
    }
    catch( SecureStoreAccessException e ) {
      throw new ServerKeyPairAccessException( e );
    }
    return privateKey;
  }

  public void generateKeyPair(X509Name subject,
                              String algorithm,
                              int keySize,
                              int certificateValidityPeriodDays)
    throws ServerKeyPairAccessException, ServerKeyPairSpecNotSupportedException
  {
    // Exact, case-sensitive match: "rsa" or a null algorithm goes to the else branch.
    if ( RSA.equals( algorithm ) ){
      String keyPairAlgorithm = RSA;
      String signatureAlgorithm = RSA_SIGNATURE;

      try
      {
        // Generate the KeyPair.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(keyPairAlgorithm, _provider);
        // An unsupported keySize is reported by initialize as the runtime
        // InvalidParameterException, which the catches below do not wrap.
        kpg.initialize( keySize );
        KeyPair keyPair = kpg.genKeyPair();

        // Generate a self-signed X509 certificate for the keys.
        PublicKey publicKey = keyPair.getPublic();
        PrivateKey privateKey = keyPair.getPrivate();

        X509CertificateGenerator cg = new X509CertificateGenerator(subject, publicKey);
        // Signed with the new pair's own private key, which is what makes the certificate
        // self-signed.
        X509Certificate serverCertificate = cg.issueSelfSigned( privateKey,
                                                                signatureAlgorithm,
                                                                certificateValidityPeriodDays,
                                                                _provider );
        // Add the key pair to the secure store.
        _serverKeyPairStore.setServerKeyPair( serverCertificate, privateKey );
      }
      catch( GeneralSecurityException e )
      {
        // NoSuchAlgorithmException and NoSuchProviderException from getInstance arrive here, as
        // GeneralSecurityException subclasses.
        throw new ServerKeyPairAccessException( e );
      }
      catch( X509CertificateGenerationException e )
      {
        throw new ServerKeyPairAccessException( e );
      }
      catch( SecureStoreAccessException e )
      {
        throw new ServerKeyPairAccessException( e );
      }
    }
    else {
      throw new ServerKeyPairSpecNotSupportedException();
    }
  }

  /**
   * Uses whatever public and private key are currently stored, always signing with SHA256withRSA. If
   * the store lacks a certificate or key, the nulls are passed on to Pkcs10CsrGenerator unchanged.
   */
  public String generateBase64EncodedCsr(X509Name subject)
    throws ServerKeyPairAccessException, InvalidCertificateTypeException
  {
    try {
      PublicKey publicKey = getPublicKey();
      PrivateKey privateKey = getPrivateKey();

      Pkcs10CsrGenerator cg = new Pkcs10CsrGenerator(subject, publicKey, privateKey);
      return cg.generateBase64EncodedCsr( RSA_SIGNATURE, _provider );
    }
    catch( Pkcs10CsrGenerationException e ) {
      throw new ServerKeyPairAccessException( e );
    }
  }

  /**
   * Keeps the existing private key and replaces only the chain stored with it. Nothing here
   * compares the first certificate's public key with that key, so callers must supply a chain
   * issued for this pair, for example from a CSR made by generateBase64EncodedCsr.
   */
  public void importCertificateChain(CertificateChain certificateChain)
      throws ServerKeyPairAccessException,
             CertificateChainException
  {
    // 1. Get the X509 certificate chain.
    X509Certificate[] x509Certificates = certificateChain.getX509Certificates();

    // 2. Add the server key pair to the secure store.
    try
    {
      // The store's setter always writes key and chain together through setKey, so the current key
      // is read and passed back with the new chain.
      PrivateKey privateKey = getPrivateKey();
      _serverKeyPairStore.setServerKeyPair( x509Certificates, privateKey );
    }
    catch( SecureStoreAccessException e )
    {
      throw new ServerKeyPairAccessException( e );
    }
  }

}
