package net.rim.wica.ag.services.security.database;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.SecretKey;

/**
 * This key generator provides facilities to create DES and AES
 * keys.
 */
public interface DatabaseKeyGenerator
{
    /**
     * Creates a basic DES key.
     * @return A DES key.
     * @throws NoSuchAlgorithmException The DES algorithm was not available.
     * @throws NoSuchProviderException The cryptographic provider was not available.
     */
    SecretKey generateDesKey()
        throws NoSuchAlgorithmException, NoSuchProviderException;

    /**
     * Creates a basic AES-128 key.
     * @return An AES key.
     * @throws NoSuchAlgorithmException The AES algorithm was not available.
     * @throws NoSuchProviderException The cryptographic provider was not available.
     */
    SecretKey generateAesKey()
        throws NoSuchAlgorithmException, NoSuchProviderException;
}
