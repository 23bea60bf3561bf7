/*
 * Gives KeyStoreSecureStore a file-based persistence provider, so the key store is loaded from and
 * saved to the named file.
 */
package net.rim.wica.ag.services.security.store;

/**
 * The <code>FileSecureStore</code> implements a file based <code>SecureStore</code>
 * provider.
 *
 */
public class FileSecureStore extends KeyStoreSecureStore implements SecureStore {

	/**
	 * Create a new <code>FileSecureStore</code> instance with the specified
	 * file name.
	 * 
	 * @param fileName
	 *            The name of the file to create the secure store in.
	 */
	public FileSecureStore(String fileName) {
		super(new FileSecureStorePersistenceProvider(fileName));
	}
}
