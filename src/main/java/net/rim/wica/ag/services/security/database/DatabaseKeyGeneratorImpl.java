/*
 * Creates fresh random DES and AES secret keys through the Java KeyGenerator API, asking the
 * provider named at construction for each algorithm. Each call builds a new generator, so the
 * object keeps no state beyond the provider name and repeated calls return independent keys.
 */
package net.rim.wica.ag.services.security.database;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class DatabaseKeyGeneratorImpl
    implements DatabaseKeyGenerator
{
    // secret key types
    private static final String DES = "DES";
    private static final String AES = "AES";

    // number of bits for each type of key
    private static final int DES_KEY_LENGTH = 56;
    private static final int AES_KEY_LENGTH = 128;

    /**
     * Used as the provider name in every KeyGenerator.getInstance call, so a name the platform
     * does not know makes both methods throw NoSuchProviderException.
     */
    private String _provider;

    public DatabaseKeyGeneratorImpl(String provider)
    {
        _provider = provider;
    }

    /**
     * @see DatabaseKeyGenerator#generateDesKey()
     */
    public SecretKey generateDesKey()
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        KeyGenerator   kg = KeyGenerator.getInstance(DES, _provider);
        kg.init(DES_KEY_LENGTH);

        return kg.generateKey();
    }

    /**
     * @see DatabaseKeyGenerator#generateAesKey()
     */
    public SecretKey generateAesKey()
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        KeyGenerator kg = KeyGenerator.getInstance(AES, _provider);
        kg.init(AES_KEY_LENGTH);

        return kg.generateKey();
    }
}
