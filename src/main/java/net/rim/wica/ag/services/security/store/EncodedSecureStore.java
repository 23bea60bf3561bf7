/*
 * Carries a key store type name together with its serialized bytes between KeyStoreSecureStore and
 * the persistence providers. Null bytes mark a store that has never been saved;
 * getBytesInputStream then returns null, which lets the key store be created empty.
 */
package net.rim.wica.ag.services.security.store;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An <code>EncodedSecureStore</code> instance provides access to the type and encoded bytes
 * of a <code>SecureStore</code> instance.
 */
public class EncodedSecureStore {

  /**
   * The default encoded secure store type.
   */
  private static final String JCEKS = "JCEKS";

  /**
   * The type of the encoded secure store.
   */
  private final String _type;

  /**
   * The bytes of the encoded secure store.
   */
  private final byte[] _bytes;

  /**
   * Create a new <code>EncodedSecureStore</code> instance that contains default values.
   */
  public EncodedSecureStore() {
    // The providers return this default when nothing is stored, such as a missing file or database
    // row.
    _type = JCEKS;
    _bytes = null;
  }

  /**
   * Create a new <code>EncodedSecureStore</code> instance with the specified values.
   *
   * @param type  The type of the encoded secure store.
   * @param bytes The bytes of the encoded secure store.
   */
  public EncodedSecureStore(String type, byte[] bytes) {
    // The array is kept as given, and getBytes returns that same array, so a change made by either
    // side shows through to the other.
    _type = type;
    _bytes = bytes;
  }

  /**
   * Obtain the type of the encoded secure store.
   *
   * @return The type of the encoded secure store; may be <code>null</code>.
   */
  public String getType() {
    return (_type);
  }

  /**
   * Obtain the bytes of the encoded secure store.
   *
   * @return The bytes of the encoded secure store; may be <code>null</code>.
   */
  public byte[] getBytes() {
    return (_bytes);
  }

  /**
   * Obtain an input stream to the bytes of the encoded secure store.
   *
   * @return The an input stream to the bytes of the encoded secure store;
   *         may be <code>null</code>.
   */
  public InputStream getBytesInputStream() {
    return (_bytes == null) ? null : new ByteArrayInputStream(_bytes);
  }
}
