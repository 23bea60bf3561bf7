package net.rim.wica.ag.services.security.store;

import java.security.Key;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * <p/>
 * The <code>SecureStore</code> interface allows a client to securely store
 * encoded keys, certificates and their chains.
 * </p>
 * The <code>SecureStore</code> interface uses a key store API
 * very similar to Java. The API methods, parameters and descriptions are virtually the
 * same as Sun's corresponding <code>KeyStore</code> implementation.
 */
public interface SecureStore {

  /**
   * All methods in the <code>SecureStore</code> interface may throw a <code>SecureStoreAccessException</code> that
   * is similar to the <code>KeyStoreException</code> thrown by the same <code>KeyStore</code> methods implemented
   * by Sun.
   *
   * @see java.security.KeyStore#aliases
   */
  Enumeration<String> aliases()
      throws SecureStoreAccessException;

  /**
   * Obtain a key.
   *
   * @see java.security.KeyStore#getKey
   */
  Key getKey(String alias)
      throws SecureStoreAccessException;

  /**
   * Set an encoded key in the <code>SecureStore</code>
   *
   * @see java.security.KeyStore#setKeyEntry
   */
  void setKey(String alias, Key key)
      throws SecureStoreAccessException;

  /**
   * Set an encoded key in the <code>SecureStore</code>
   *
   * @see java.security.KeyStore#setKeyEntry
   */
  void setKey(String alias, Key key, Certificate[] certificates)
      throws SecureStoreAccessException;

  /**
   * Obtain an encoded certificate from the <code>SecureStore</code>
   *
   * @see java.security.KeyStore#getCertificate
   */
  Certificate getCertificate(String alias)
      throws SecureStoreAccessException;

  /**
   * Obtain an encoded certificate chain from the <code>SecureStore</code>
   *
   * @see java.security.KeyStore#getCertificateChain
   */
  Certificate[] getCertificateChain(String alias)
      throws SecureStoreAccessException;

  /**
   * Set an encoded certificate in the <code>SecureStore</code>
   *
   * @see java.security.KeyStore#setCertificateEntry
   */
  void setCertificate(String alias, Certificate certificate)
      throws SecureStoreAccessException;

  /**
   * Deletes an entry from the <code>SecureStore</code> that was previously
   * stored by the client.
   *
   * @see java.security.KeyStore#deleteEntry
   */
  void deleteEntry(String alias)
      throws SecureStoreAccessException;

  /**
   * Load this <code>SecureStore</code> using the password passed in.
   *
   * @see
   * java.security.KeyStore#load
   */
  void load(String password)
      throws SecureStoreAccessException;

  /**
   * Persist the secure store using the specified password.
   *
   * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
   *          If the store fails
   */
  void store(String password)
      throws SecureStoreAccessException;

  /**
   * Persist the secure store using the same password that was validated when
   * the secure store was loaded with the call to <code>load</code>.
   *
   * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
   *          If the store fails
   * @see #store(String)
   */
  void store()
      throws SecureStoreAccessException;

  /**
   * Indicates whether this secure store has previously been persisted.
   *
   * @return An indication of whether the secure store has been persisted
   */
  boolean isPersisted();
}
