/*
 * Keeps the server's private key and certificate chain as one entry under the alias "server" in a
 * SecureStore. Every method calls load with the configured password before any access. The setters
 * write key and chain together through setKey, then call store. Certificate and key lookups return
 * null when the alias holds nothing suitable.
 */
package net.rim.wica.ag.services.security.serverkey;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import net.rim.wica.ag.services.security.pki.CertificateChain;
import net.rim.wica.ag.services.security.pki.CertificateChainException;
import net.rim.wica.ag.services.security.pki.InvalidCertificateTypeException;
import net.rim.wica.ag.services.security.store.SecureStore;
import net.rim.wica.ag.services.security.store.SecureStoreAccessException;

/**
 * The ServerKeyPairStore allows you to manage the key pair used by the
 * server, kept in a SecureStore under a fixed alias.
 */
public class ServerKeyPairStore
{
  private static final String SERVER_KEY_ALIAS = "server";

  // The SecureStore used to store the certificates and keys.
  private final SecureStore _secureStore;
  /**
   * Passed to load on every access, reads and writes alike.
   */
  private final String _secureStorePassword;

  public ServerKeyPairStore( SecureStore secureStore,
                             String secureStorePassword )
  {
    _secureStore = secureStore;
    _secureStorePassword = secureStorePassword;
  }

  /**
   * Returns null if the alias has no certificate and throws InvalidCertificateTypeException if it
   * has one of another type, so callers can tell absence from a bad entry.
   */
  public X509Certificate getServerCertificate()
      throws SecureStoreAccessException,
             InvalidCertificateTypeException
  {
    _secureStore.load( _secureStorePassword );

    X509Certificate x509Certificate = null;
    Certificate certificate = _secureStore.getCertificate( SERVER_KEY_ALIAS );
    if( certificate != null )
    {
      if( certificate instanceof X509Certificate )
        x509Certificate = ( X509Certificate ) certificate;
      else
        throw new InvalidCertificateTypeException();
    }
    return x509Certificate;
  }

  public X509Certificate[] getServerCertificateChain()
      throws SecureStoreAccessException,
             CertificateChainException
  {
    _secureStore.load( _secureStorePassword );

    // The generic certificate array is handed to CertificateChain to obtain X509Certificate
    // objects.
    Certificate[] certificates = _secureStore.getCertificateChain( SERVER_KEY_ALIAS );
    CertificateChain certificateChain = new CertificateChain( certificates );
    return certificateChain.getX509Certificates();
  }

  public PublicKey getServerPublicKey()
      throws SecureStoreAccessException,
             InvalidCertificateTypeException
  {
    X509Certificate serverCertificate = getServerCertificate();

    PublicKey publicKey = null;
    // Derived from the stored certificate rather than kept separately, so it always matches what
    // getServerCertificate returns.
    if( serverCertificate != null )
      publicKey = serverCertificate.getPublicKey();

    return publicKey;
  }

  public PrivateKey getServerPrivateKey()
    throws SecureStoreAccessException
  {
    _secureStore.load( _secureStorePassword );
    Key privateKey = _secureStore.getKey( SERVER_KEY_ALIAS );
    // A key of another kind under the alias, such as a secret key, is reported as null, the same
    // as no key.
    if ( privateKey == null || !( privateKey instanceof PrivateKey ) )
      privateKey = null;

    return (PrivateKey) privateKey;
  }

  public void setServerKeyPair( X509Certificate[] serverCertificateChain,
                                PrivateKey serverPrivateKey )
      throws SecureStoreAccessException
  {
    _secureStore.load( _secureStorePassword );
    _secureStore.setKey( SERVER_KEY_ALIAS, serverPrivateKey, serverCertificateChain );
    _secureStore.store();
  }

  /**
   * Wraps a single certificate in a one-element chain, so a self-signed entry has the same shape
   * as an imported chain.
   */
  public void setServerKeyPair( X509Certificate serverCertificate,
                                PrivateKey serverPrivateKey )
      throws SecureStoreAccessException
  {
    X509Certificate[] serverCertificateChain = new X509Certificate[1];
    serverCertificateChain[0] = serverCertificate;

    setServerKeyPair( serverCertificateChain, serverPrivateKey );
  }
}
