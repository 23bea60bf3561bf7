/*
 * Wraps a password-protected SecureStore that holds the database secret keys under two fixed
 * aliases. Construction loads the store and makes sure an AES key exists, generating one with the
 * supplied generator and persisting it if it is absent. No DES key is ever created here, so one is
 * present only if it was written to the store some other way. Every read reloads the store with
 * the saved password first, so the keys returned reflect what is currently persisted.
 */
package net.rim.wica.ag.services.security.database;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

import net.rim.wica.ag.services.security.store.SecureStore;
import net.rim.wica.ag.services.security.store.SecureStoreAccessException;

/**
 * DatabaseKeyStore is a centralized service for creating and storing
 * DES and AES keys for use with the database services. The keys are
 * stored in an internal SecureStore instance.
 */
public class DatabaseKeyStore
{
    // Key aliases for keys in the key store
    private static final String DES_KEY_ALIAS = "desKey";
    /**
     * Keys are stored under these aliases; changing either one hides keys written under the old
     * name, and the constructor would then generate a new AES key.
     */
    private static final String AES_KEY_ALIAS = "aesKey";

    private final SecureStore _secureStore;
    private final String _secureStorePassword;
    private final DatabaseKeyGenerator _dbKeyGenerator;

    /**
     * Creates a new DatabaseKeyStore which uses the given password to
     * access the contents of the specified SecureStore.
     * @param secureStore A SecureStore to contain the database secret keys.
     * @param secureStorePassword The password used to access the SecureStore.
     * @param dbKeyGenerator The database key generator used to create the DES and AES secret keys.
     * @throws SecureStoreAccessException An error occurred when accessing the SecureStore.
     */
    public DatabaseKeyStore(SecureStore secureStore, String secureStorePassword,
                            DatabaseKeyGenerator dbKeyGenerator)
        throws SecureStoreAccessException
    {
        _secureStore = secureStore;
        _secureStorePassword = secureStorePassword;
        _dbKeyGenerator = dbKeyGenerator;

        // The store must be loaded before getKey or setKey is used; getAesKey below loads it again
        // anyway.
        _secureStore.load(_secureStorePassword);

        // ensure there is an AES key
        try
        {
            SecretKey aesKey = getAesKey();
            if (aesKey == null)
            {
                // create an AES key and save it in the key store
                aesKey = _dbKeyGenerator.generateAesKey();
                _secureStore.setKey(AES_KEY_ALIAS, aesKey);
                // Persisting at once matters because every getter reloads the store, and a reload
                // would otherwise drop a key that was only set in memory.
                _secureStore.store();
            }
        }
        catch (GeneralSecurityException gse)
        {
            // Key generation failures surface as a store access error, so callers deal with a
            // single exception type from construction.
            throw new SecureStoreAccessException(gse);
        }
    }

    /**
     * Checks whether this key store contains a DES key.
     * @return True if the key store contains a DES key, false otherwise.
     * @throws SecureStoreAccessException An error occurred when accessing the SecureStore.
     */
    public boolean hasDesKey()
        throws SecureStoreAccessException
    {
        return (getDesKey() != null);
    }

    /**
     * Retrieves the DES key contained in this key store.
     * @return The DES key.
     * @throws SecureStoreAccessException An error occurred when accessing the SecureStore.
     */
    public SecretKey getDesKey()
        throws SecureStoreAccessException
    {
        _secureStore.load(_secureStorePassword);
        // A null result is treated as having no DES key, both by hasDesKey and by the MAC code
        // that falls back to the AES key.
        return (SecretKey) _secureStore.getKey(DES_KEY_ALIAS);
    }

    /**
     * Retrieves the AES key contained in this key store.
     * @return The AES key.
     * @throws SecureStoreAccessException An error occurred when accessing the SecureStore.
     */
    public SecretKey getAesKey()
        throws SecureStoreAccessException
    {
        _secureStore.load(_secureStorePassword);
        return (SecretKey) _secureStore.getKey(AES_KEY_ALIAS);
    }
}
