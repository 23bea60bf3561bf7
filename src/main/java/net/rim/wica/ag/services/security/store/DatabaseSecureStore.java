/*
 * Gives KeyStoreSecureStore a database-backed persistence provider, so the key store is read from
 * and written to the database row that carries the given name.
 */
package net.rim.wica.ag.services.security.store;

/**
 * The <code>DatabaseSecureStore</code> implements a database based <code>SecureStore</code> provider.
 */
public class DatabaseSecureStore extends KeyStoreSecureStore implements SecureStore {

  /**
   * Create a new <code>DatabaseSecureStore</code> instance with the specified name.
   *
   * @param name The name of the database secure store.
   */
  public DatabaseSecureStore(String name) {
    super(new DatabaseSecureStorePersistenceProvider(name));
  }
}
