/*
 * Keeps a java.security.KeyStore in memory and moves it to and from a
 * SecureStorePersistenceProvider as serialized bytes. One of the two load methods must run first,
 * because only they set the key store and first password that the other methods use. load(String)
 * builds the key store from the provider's bytes, while load(KeyStore, String) adopts a given one.
 * Changes made through the SecureStore methods stay in memory until store serializes the key store
 * and hands the bytes to the provider. Every method is synchronized on the instance, so calls on
 * one store never interleave.
 */
package net.rim.wica.ag.services.security.store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import net.rim.wica.ag.services.security.util.SecurityUtil;

/**
 * The <code>KeyStoreSecureStore</code> provides a <code>SecureStore</code> implementation
 * based on the Java key store implementation.
 *
 */
public abstract class KeyStoreSecureStore implements SecureStore {

	/**
	 * The secure store persistence provider of this <code>KeyStoreSecureStore</code>
	 * instance.
	 */
	private final SecureStorePersistenceProvider _sspProvider;

	/**
	 * The key store of this <code>KeyStoreSecureStore</code> instance.
	 */
	private KeyStore _keyStore;

	/**
	 * The password of this <code>KeyStoreSecureStore</code> instance.
	 */
	private String _password;

	/**
	 * A flag to indicate whether or not the <code>KeyStoreSecureStore</code> has
	 * been persisted.
	 */
	private boolean _persisted;

	/**
	 * Create a new <code>KeyStoreSecureStore</code> instance with the specified
	 * secure store persistence provider.
	 * 
	 * @param sspProvider
	 *            The secure store persistence provider.
	 */
	public KeyStoreSecureStore(SecureStorePersistenceProvider sspProvider) {
		_sspProvider = sspProvider;
	}

	/**
	 * Load the <code>KeyStoreSecureStore</code> instance.
	 * 
	 * @param password
	 *            The password of the secure store.
	 * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
	 *             If there is an error accessing the secure store.
	 */
	public synchronized void load(String password) throws SecureStoreAccessException {

		// Check that the password is valid.
		validatePassword(password);

		try {

			// Load the encoded secure store.
			EncodedSecureStore encodedSecureStore = _sspProvider.load();
			String keyStoreType = encodedSecureStore.getType();
			// Null bytes from the provider give a null stream here. KeyStore.load with a null
			// stream creates a new empty key store instead of reading one.
			InputStream is = encodedSecureStore.getBytesInputStream();

			// Create the key store.
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);

			// Load the key store.
			keyStore.load(is, password.toCharArray());
			_keyStore = keyStore;
			// _password and _persisted change only after KeyStore.load succeeds. A wrong password
			// or corrupt data comes from KeyStore.load as an IOException and is wrapped as a plain
			// SecureStoreAccessException, not an InvalidSecureStorePasswordException.
			_password = password;
			// True only when existing bytes were read; false for a missing file or database row.
			_persisted = (is != null);
		}
		catch(IOException e) {
			throw new SecureStoreAccessException(e);
		}
		catch(GeneralSecurityException e) {
			throw new SecureStoreAccessException(e);
		}
	}

	/**
	 * Store the <code>KeyStoreSecureStore</code> instance with the password it
	 * was last loaded or stored with.
	 * 
	 * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
	 *             If the secure store cannot be stored.
	 */
	public synchronized void store() throws SecureStoreAccessException {
		// Uses the password from the last load or store(String). Before any load it passes null,
		// which validatePassword rejects.
		store(_password);
	}

	/**
	 * Store the <code>KeyStoreSecureStore</code> instance with the specified
	 * password.
	 * 
	 * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
	 *             If the secure store cannot be stored.
	 */
	public synchronized void store(String password)
			throws SecureStoreAccessException {

		// Check that the password is valid.
		validatePassword(password);

		try {
			// A new password protects the key entries as well as this serialized copy, and becomes
			// the one that getKey, setKey and store() use, so a later load with it reads the keys.
			if(!password.equals(_password)) {
				for(String alias : Collections.list(_keyStore.aliases())) {
					if(_keyStore.isKeyEntry(alias)) {
						_keyStore.setKeyEntry(alias, _keyStore.getKey(alias, _password.toCharArray()),
								password.toCharArray(), _keyStore.getCertificateChain(alias));
					}
				}
				_password = password;
			}

			// Write the key store to the output stream.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			_keyStore.store(os, password.toCharArray());

			// Create an encoded secure store.
			String keyStoreType = _keyStore.getType();
			byte[] keyStoreBytes = os.toByteArray();
			EncodedSecureStore encodedSecureStore = new EncodedSecureStore(
					keyStoreType, keyStoreBytes);

			// Save the encoded secure store.
			_sspProvider.save(encodedSecureStore);
			_persisted = true;
		}
		catch(IOException e) {
			throw new SecureStoreAccessException(e);
		}
		catch(GeneralSecurityException e) {
			throw new SecureStoreAccessException(e);
		}
	}

	/**
	 * Validate the password by making sure it is not <code>null</code> and that
	 * it has a minimum length of 1.
	 * 
	 * @param password
	 *            The password to validate.
	 * @throws net.rim.wica.ag.services.security.store.InvalidSecureStorePasswordException
	 *             If the password is not valid.
	 */
	private void validatePassword(String password)
			throws InvalidSecureStorePasswordException {

		// Make sure that the keyStorePassword is never null or zero length.
		if(password == null || password.length() < 1) {
			// Only null and the empty string are rejected; a password of only spaces passes.
			throw new InvalidSecureStorePasswordException();
		}
	}

	/**
	 * Indicates whether the <code>KeyStoreSecureStore</code> has been persisted
	 * or not. If it has been persisted, a <code>load</code> operation can be
	 * attempted.
	 * 
	 * @return An indication of whether the <code>KeyStoreSecureStore</code> has
	 *         been persisted.
	 */
	public synchronized boolean isPersisted() {
		// Set by the load methods and by store: true after load(String) read existing bytes or
		// after a successful store, false after load(KeyStore, String).
		return (_persisted);
	}

	// Implement SecureStore

	/**
	 * @see net.rim.wica.ag.services.security.store.SecureStore#aliases
	 */
	public synchronized Enumeration<String> aliases()
			throws SecureStoreAccessException {
		try {
			return (_keyStore.aliases());
		}
		catch(KeyStoreException e) {
			throw new SecureStoreAccessException(e);
		}
	}

	/**
	 * @see net.rim.wica.ag.services.security.store.SecureStore#getKey
	 */
	public synchronized Key getKey(String alias) throws SecureStoreAccessException {
		try {
			// Key entries are protected with the store password itself, so getKey and setKey share
			// it. An alias that holds no key yields null. KeyStoreException is caught first
			// because it is itself a GeneralSecurityException; the second catch covers the rest,
			// such as an unrecoverable key.
			return _keyStore.getKey(alias, _password.toCharArray());
		}
		catch(KeyStoreException e) {
			throw new SecureStoreAccessException(e);
		}
		catch(GeneralSecurityException e) {
			throw new SecureStoreAccessException(e);
		}
	}

	/**
	 * @see net.rim.wica.ag.services.security.store.SecureStore#setKey
	 */
	public synchronized void setKey(String alias, Key key)
			throws SecureStoreAccessException {
		// Passes a null chain. KeyStore requires a chain for a PrivateKey, so this form suits only
		// keys that are not private keys.
		setKey(alias, key, null);
	}

	/**
	 * @see net.rim.wica.ag.services.security.store.SecureStore#setKey
	 */
	public synchronized void setKey(String alias, Key key, Certificate[] chain)
			throws SecureStoreAccessException {
		try {
			_keyStore.setKeyEntry(alias, key, _password.toCharArray(), chain);
		}
		catch(KeyStoreException e) {
			throw new SecureStoreAccessException(e);
		}
		catch(GeneralSecurityException e) {
			throw new SecureStoreAccessException(e);
		}
	}

	/**
	 * @see net.rim.wica.ag.services.security.store.SecureStore#getCertificate
	 */
	public synchronized Certificate getCertificate(String alias)
			throws SecureStoreAccessException {
		try {
			return (_keyStore.getCertificate(alias));
		}
		catch(KeyStoreException e) {
			throw new SecureStoreAccessException(e);
		}
	}

	/**
	 * @see net.rim.wica.ag.services.security.store.SecureStore#getCertificateChain
	 */
	public synchronized Certificate[] getCertificateChain(String alias)
			throws SecureStoreAccessException {
		try {
			return (_keyStore.getCertificateChain(alias));
		}
		catch(KeyStoreException e) {
			throw new SecureStoreAccessException(e);
		}
	}

	/**
	 * @see net.rim.wica.ag.services.security.store.SecureStore#setCertificate
	 */
	public synchronized void setCertificate(String alias, Certificate certificate)
			throws SecureStoreAccessException {
		try {
			// KeyStore rejects this with a KeyStoreException when the alias already exists and is
			// not a trusted certificate entry.
			_keyStore.setCertificateEntry(alias, certificate);
		}
		catch(KeyStoreException e) {
			throw new SecureStoreAccessException(e);
		}
	}

	/**
	 * @see net.rim.wica.ag.services.security.store.SecureStore#deleteEntry
	 */
	public synchronized void deleteEntry(String alias)
			throws SecureStoreAccessException {
		try {
			_keyStore.deleteEntry(alias);
		}
		catch(KeyStoreException e) {
			throw new SecureStoreAccessException(e);
		}
	}

	// Public methods.

	/**
	 * Load the <code>KeyStoreSecureStore</code> with the specified key store and
	 * password. This method is generally used as a way to import a key store. The
	 * key store will be later stored in the persistence provider with the call of
	 * {@link KeyStoreSecureStore#store}.
	 * 
	 * @param keyStore
	 *            The key store.
	 * @param password
	 *            The password of the key store.
	 * @throws net.rim.wica.ag.services.security.store.SecureStoreAccessException
	 *             If the <code>KeyStoreSecureStore</code> cannot be loaded.
	 */
	public synchronized void load(KeyStore keyStore, String password)
			throws SecureStoreAccessException {

		// Check that the password is valid.
		validatePassword(password);

		// Load the key store and password.
		_keyStore = keyStore;
		_password = password;
		// The given key store is kept by reference, not copied, so later changes the caller makes
		// through it show through. The store counts as not persisted, even if the provider already
		// holds data, until a later load(String) or store.
		_persisted = false;
	}

	/**
	 * Obtain the key store that contains all the key store data.
	 * 
	 * @return The key store.
	 */
	public synchronized KeyStore toKeyStore() {
		// Returns the live key store, so changes made through it are saved by the next store.
		return (_keyStore);
	}

	/**
	 * Serializes the key store with its current password. The bytes go only to equals and hashCode,
	 * never to the provider.
	 */
	private byte[] toKeyStoreBytes() throws SecureStoreAccessException {
		try {
			// Write the key store to the output stream.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			_keyStore.store(os, _password.toCharArray());
			os.flush();
			return os.toByteArray();
		}
		catch(IOException e) {
			throw new SecureStoreAccessException(e);
		}
		catch(GeneralSecurityException e) {
			throw new SecureStoreAccessException(e);
		}
	}

	// Overridden methods.

	/**
	 * @see Object#equals
	 */
	public synchronized boolean equals(Object object) {
		boolean equals = false;
		if(object instanceof KeyStoreSecureStore) {
			KeyStoreSecureStore ksss = (KeyStoreSecureStore)object;
			// Two stores that both lack a key store are equal, and a store that lacks one never
			// equals a store that has one. Otherwise each side is serialized
			// with its own password and the byte arrays are compared, and a serialization failure
			// counts as unequal.
			if(_keyStore == null || ksss._keyStore == null) {
				equals = _keyStore == ksss._keyStore;
			}
			else {
				try {
					equals = SecurityUtil.arraysEqual(toKeyStoreBytes(),
							ksss.toKeyStoreBytes());
				}
				catch(SecureStoreAccessException e) {
					equals = false;
				}
			}
		}
		return (equals);
	}

	/**
	 * @see Object#hashCode
	 */
	public synchronized int hashCode() {
		int hashCode;
		try {
			// Hashes the same bytes that equals compares, so equal stores hash alike. The hash is
			// 0 when serialization fails or no key store is loaded.
			hashCode = (_keyStore == null) ? 0 : Arrays.hashCode(toKeyStoreBytes());
		}
		catch(SecureStoreAccessException e) {
			hashCode = 0;
		}
		return (hashCode);
	}
}
