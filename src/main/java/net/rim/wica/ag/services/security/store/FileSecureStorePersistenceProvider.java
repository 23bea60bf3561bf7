/*
 * Reads and writes the whole encoded key store as the raw contents of one file. load reads every
 * byte into memory and labels the result with the JCEKS type when the bytes begin with the JCEKS
 * magic number, and with the JKS type otherwise. When the file does not exist, load
 * returns the default, empty store description instead. save overwrites the file with the bytes of
 * the given store, and nothing is cached, so each load reads the file again.
 */
package net.rim.wica.ag.services.security.store;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A <code>FileSecureStorePersistenceProvider</code> implements the persistence mechanism for a
 * <code>FileSecureStore</code>.
 * <p>
 * The file based key store reads the Java Key Store (JKS) and JCEKS file formats.
 */
public class FileSecureStorePersistenceProvider implements SecureStorePersistenceProvider {

  /**
   * The file based key store type.
   */
  private static final String FILE_KEY_STORE_TYPE = "JKS";

  /**
   * The key store type of a store created as a new, default store.
   */
  private static final String JCEKS_KEY_STORE_TYPE = "JCEKS";

  /**
   * Determine the key store type of the given bytes from their leading magic number.
   */
  private static String keyStoreType(byte[] bytes) {
    if(bytes.length >= 4 && (bytes[0] & 0xff) == 0xCE && (bytes[1] & 0xff) == 0xCE
        && (bytes[2] & 0xff) == 0xCE && (bytes[3] & 0xff) == 0xCE) {
      return JCEKS_KEY_STORE_TYPE;
    }
    return FILE_KEY_STORE_TYPE;
  }

  /**
   * The name of the secure store file.
   */
  private final String _fileName;

  /**
   * Create a new <code>FileSecureStorePersistenceProvider</code> instance.
   *
   * @param fileName The name of the file to save or load.
   */
  public FileSecureStorePersistenceProvider(String fileName) {
    _fileName = fileName;
  }

  /**
   * Save an <code>EncodedSecureStore</code> instance.
   *
   * @param encodedSecureStore The <code>EncodedSecureStore</code> to save.
   * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
   *          If the file secure store cannot be saved.
   */
  public void save(EncodedSecureStore encodedSecureStore) throws SecureStoreAccessException {
    // Opening a FileOutputStream truncates an existing file, so its previous contents are gone as
    // soon as the stream opens, before any byte is written.
    FileOutputStream fos = null;
    try {
      // Create an output stream for the file.
      fos = new FileOutputStream(_fileName);

      // Write the encoded secure store bytes to the file.
      byte[] encodedSecureStoreBytes = encodedSecureStore.getBytes();
      fos.write(encodedSecureStoreBytes);
    }
    catch(IOException e) {
      throw new SecureStoreAccessException(e);
    }
    finally {
      if(fos != null) {
        try {
          fos.close();
        }
        catch(IOException e) {
          // Nothing to do.
        }
      }
    }
  }

  /**
   * Load an <code>EncodedSecureStore</code> instance.
   *
   * @return The <code>EncodedSecureStore</code> that was loaded.
   * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
   *          If the file secure store cannot be loaded.
   */
  public EncodedSecureStore load() throws SecureStoreAccessException {
    FileInputStream fis = null;
    EncodedSecureStore encodedSecureStore;
    try {
      // Create an input stream from the file.
      fis = new FileInputStream(_fileName);

      // Read the file into the encoded secure store bytes.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int b;
      // Reads one byte per call until read returns -1 at end of file. A 2,000-byte file, for
      // example, takes 2,000 reads plus the final -1.
      while((b = fis.read()) != -1) {
        baos.write(b);
      }
      byte[] encodedSecureStoreBytes = baos.toByteArray();

      // The bytes are labelled JCEKS when they begin with the JCEKS magic number and JKS
      // otherwise, so KeyStore.getInstance will parse them with the type they were saved with.
      encodedSecureStore = new EncodedSecureStore(keyStoreType(encodedSecureStoreBytes),
          encodedSecureStoreBytes);
    }
    catch(FileNotFoundException e) {
      // The secure store does not exist. This implies the key store needs to be created.
      encodedSecureStore = new EncodedSecureStore();
    }
    catch(IOException e) {
      // FileNotFoundException is a subclass of IOException and is caught first. A missing file
      // therefore becomes a default store, while other read failures arrive here and are wrapped.
      throw new SecureStoreAccessException(e);
    }
    finally {
      if(fis != null) {
        try {
          fis.close();
        }
        catch(IOException e) {
          // Nothing to do.
        }
      }
    }
    return (encodedSecureStore);
  }
}
