package net.rim.wica.ag.services.security.store;

/**
 * A <code>SecureStorePersistenceProvider</code> instance defines how a <code>SecureStore</code>
 * would be persisted.
 *
 */
public interface SecureStorePersistenceProvider {

	/**
	 * Save an <code>EncodedSecureStore</code> instance.
	 * 
	 * @param encodedSecureStore
	 *            The <code>EncodedSecureStore</code> to save.
	 * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
	 *             If a secure store cannot be saved.
	 */
	void save(EncodedSecureStore encodedSecureStore)
			throws SecureStoreAccessException;

	/**
	 * Load an <code>EncodedSecureStore</code> instance.
	 * 
	 * @return The <code>EncodedSecureStore</code> that was loaded.
	 * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
	 *             If a secure store cannot be loaded.
	 */
	EncodedSecureStore load() throws SecureStoreAccessException;
}
