/*
 * Encrypts, decrypts and authenticates database data using keys read from a DatabaseKeyStore on
 * every call. Encryption and decryption dispatch on a DatabaseSecurityType: NULL passes the bytes
 * through unchanged, while the AES type encrypts with AES/CBC/PKCS5Padding under a fresh random
 * 16-byte IV that is put in front of the ciphertext and split off again when decrypting. MACs are
 * HmacSHA1, keyed with the DES key when the store has one and with the AES key otherwise, and
 * verifyMac recomputes the MAC and compares it byte by byte. Apart from the provider name and the
 * key store, the object holds no state.
 */
package net.rim.wica.ag.services.security.database;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import net.rim.wica.ag.services.security.store.SecureStoreAccessException;

public class DatabaseSecurityServiceImpl
    implements DatabaseSecurityService
{
    private static final String HMAC_SHA1 = "HmacSHA1";
    /**
     * CBC mode needs the same IV for decryption as was used for encryption, which is why the IV
     * travels with the ciphertext.
     */
    private static final String AES_CBC_PKCS5 = "AES/CBC/PKCS5Padding";
    
    private static final String PRNG = "SHA1PRNG";    // random number generator used to create IVs

    // length of the IV when using an AES cipher
    private static final int AES_IV_LENGTH = 16;

    /**
     * Provider name for the Cipher and Mac instances; the IV random generator is looked up without
     * it.
     */
    private String _provider;
    /**
     * Asked for a key on every operation; this class only reads from it.
     */
    private DatabaseKeyStore _dbKeyStore;

    /**
     * Creates a new DatabaseSecurityService that draws its keys from the
     * given datbase key store.
     *
     * @param provider The name of the cryptography provider.
     * @param dbKeyStore The database key store from which to obtain keys.
     */
    public DatabaseSecurityServiceImpl(String provider, DatabaseKeyStore dbKeyStore)
    {
        _provider = provider;
        _dbKeyStore = dbKeyStore;
    }

    /**
     * @see DatabaseSecurityService#encrypt(byte[])
     */
    public byte[] encrypt(byte[] plaintext)
        throws DatabaseSecurityException
    {
        // The overloads without a type always use the preferred type, so data stored through them
        // decrypts correctly only while that preference matches the one in force when it was
        // written.
        return encrypt(plaintext, DatabaseSecurityType.getPreferredType());
    }

    /**
     * @see DatabaseSecurityService#decrypt(byte[])
     */
    public byte[] decrypt(byte[] ciphertext)
        throws DatabaseSecurityException
    {
        return decrypt(ciphertext, DatabaseSecurityType.getPreferredType());
    }

    /**
     * @see DatabaseSecurityService#encrypt(byte[], DatabaseSecurityType)
     */
    public byte[] encrypt(byte[] plaintext, DatabaseSecurityType type)
        throws DatabaseSecurityException
    {
        // Identity comparison is enough because the type's constructor is private and only its
        // shared constants exist.
        if(type == DatabaseSecurityType.NULL)
        {
            // no encryption
            return plaintext;
        }
        else if(type == DatabaseSecurityType.IV_PREFIXED_AES_CBC_PKCS5PADDING)
        {
            // AES-CBC-PKCS5 of plaintext and an IV prefixed to output
            return encryptIvPrefixedAes(plaintext);
        }
        else
        {
            // A null type, or any type without a branch here, ends up as an unchecked exception
            // rather than a DatabaseSecurityException.
            throw new IllegalArgumentException();
        }
    }

    /**
     * @see DatabaseSecurityService#decrypt(byte[], DatabaseSecurityType)
     */
    public byte[] decrypt(byte[] ciphertext, DatabaseSecurityType type)
        throws DatabaseSecurityException
    {
        // Must mirror encrypt branch for branch, because data encrypted under one type can only be
        // read back with the same type.
        if(type == DatabaseSecurityType.NULL)
        {
            // no decryption
            return ciphertext;
        }
        else if(type == DatabaseSecurityType.IV_PREFIXED_AES_CBC_PKCS5PADDING)
        {
            // decrypt using AES-CBC-PKCS5-IV format
            return decryptIvPrefixedAes(ciphertext);
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Encrypts the contents of the 'plaintext' using AES/CBC/PKCS5Padding with
     * the ciphertext being prefixed with randomly generated IV.
     * @param plaintext The plaintext to encrypt.
     * @return The ciphertext.
     * @throws DatabaseSecurityException An error occurred during encryption.
     */
    private byte[] encryptIvPrefixedAes(byte[] plaintext)
        throws DatabaseSecurityException
    {
        // Null plaintext is reported as a checked error, while an empty array is allowed and
        // encrypts to one block of padding.
        if(plaintext == null)
        {
            throw new DatabaseSecurityException();
        }

        try
        {
            // create random Initialization Vector
            byte[] iv = generateIv();

            // obtain AES cipher and initialize with AES key and IV
            Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5, _provider);
            // The key is fetched, and the store reloaded, on each call, so a key replaced in the
            // store takes effect without recreating this object.
            final SecretKey aesKey = _dbKeyStore.getAesKey();
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, paramSpec);

            // encrypt message
            byte[] encryptedText = cipher.doFinal(plaintext);

            // IV must be communicated to the recipient for decryption,
            // so we'll prefix it to the ciphertext
            byte[] ciphertext = concatenate(iv, encryptedText);

            // The layout is the IV followed by the ciphertext. For example, a 20-byte plaintext
            // pads to 32 bytes, giving 16 + 32 = 48 bytes, and a 16-byte plaintext gains a full
            // padding block, also giving 48.
            return ciphertext;
        }
        catch(GeneralSecurityException gse)
        {
            throw new DatabaseSecurityException(gse);
        }
        catch (SecureStoreAccessException ssae)
        {
            throw new DatabaseSecurityException(ssae);
        }
    }

    /**
     * Decrypts the contents of the 'ciphertext'. The ciphertext should
     * be prefixed with an IV and obtained using AES/CBC/PKCS5Padding with
     * an AES key.
     * @param ciphertext The ciphertext to decrypt.
     * @return The plaintext.
     * @throws DatabaseSecurityException An error occurred during decryption.
     */
    private byte[] decryptIvPrefixedAes(byte[] ciphertext)
        throws DatabaseSecurityException
    {
        // Input shorter than the IV cannot hold the prefix this format requires.
        if(ciphertext == null || ciphertext.length < AES_IV_LENGTH)
        {
            throw new DatabaseSecurityException();
        }

        try
        {
            // pop IV prefixed to ciphertext
            byte[] iv = subArray(ciphertext, 0, AES_IV_LENGTH);
            // The end index is exclusive, so this takes everything after the first 16 bytes; for
            // example, a 48-byte input leaves 32 bytes of ciphertext.
            byte[] encryptedText = subArray(ciphertext, AES_IV_LENGTH, ciphertext.length);

            // obtain AES cipher and initialize with AES key and IV
            Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5, _provider);
            final SecretKey aesKey = _dbKeyStore.getAesKey();
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            // A wrong key, altered bytes or a bad length show up as a GeneralSecurityException
            // from init or doFinal, which is wrapped below.
            cipher.init(Cipher.DECRYPT_MODE, aesKey, paramSpec);

            // decrypt message
            return cipher.doFinal(encryptedText);
        }
        catch(GeneralSecurityException gse)
        {
            throw new DatabaseSecurityException(gse);
        }
        catch (SecureStoreAccessException ssae)
        {
            throw new DatabaseSecurityException(ssae);
        }
    }

    /**
     * @see DatabaseSecurityService#mac(byte[], int, int)
     */
    public byte[] mac(byte[] text, int textOffset, int textLength)
        throws DatabaseSecurityException
    {
        byte[] signatureBytes = null;

        // retrieve the key
        SecretKey key;
        try
        {
            // DES takes priority: once a DES key exists in the store, every new MAC uses it, and
            // MACs made earlier with the AES key no longer verify.
            key = _dbKeyStore.getDesKey();
            if (key == null)
            {
                key = _dbKeyStore.getAesKey();
            }
        }
        catch (SecureStoreAccessException ssae)
        {
            throw new DatabaseSecurityException(ssae);
        }

        try
        {
            // HmacSHA1 output is 20 bytes whichever key is used.
            Mac mac = Mac.getInstance(HMAC_SHA1, _provider);
            mac.init(key);
            mac.update(text, textOffset, textLength);
            // A fresh Mac on each call means no state carries over between calls.
            signatureBytes = mac.doFinal();
        }
        catch(GeneralSecurityException e)
        {
            throw new DatabaseSecurityException(e);
        }

        return signatureBytes;
    }

    /**
     * @see DatabaseSecurityService#mac(byte[], int, int, byte[], int)
     */
    public int mac(byte[] text, int textOffset, int textLength,
                   byte[] output, int outputOffset)
        throws DatabaseSecurityException
    {
        // retrieve the key
        SecretKey key;
        try
        {
            // Same key choice as the array-returning mac, so both overloads give identical bytes
            // for the same input.
            key = _dbKeyStore.getDesKey();
            if (key == null)
            {
                key = _dbKeyStore.getAesKey();
            }
        }
        catch (SecureStoreAccessException ssae)
        {
            throw new DatabaseSecurityException(ssae);
        }

        try
        {
            Mac mac = Mac.getInstance(HMAC_SHA1, _provider);
            mac.init(key);
            mac.update(text, textOffset, textLength);
            // Writes 20 bytes starting at outputOffset; if output lacks room, the resulting
            // ShortBufferException is a GeneralSecurityException and is wrapped below.
            mac.doFinal(output, outputOffset);
            
            // Reports how many bytes were written so callers can move past them.
            return mac.getMacLength();
        }
        catch(GeneralSecurityException e)
        {
            throw new DatabaseSecurityException(e);
        }
    }

    /**
     * @see DatabaseSecurityService#verifyMac(byte[], int, int, byte[], int)
     */
    public boolean verifyMac(byte[] text, int textOffset, int textLength,
                             byte[] mac, int macOffset)
        throws DatabaseSecurityException
    {
        // The expected MAC is recomputed with whichever key mac would choose at this moment.
        byte[] validMac = mac(text, textOffset, textLength);
        // Compares exactly 20 bytes from macOffset; a null mac, or fewer than 20 bytes after
        // macOffset, gives false rather than an exception.
        return arraysEqual(validMac, 0, mac, macOffset, validMac.length);
    }

    /**
     * Creates a randomly generated IV.
     * @return The random IV.
     * @throws NoSuchAlgorithmException The algorithm which creates the
     *                                  IV could not be found.
     */
    private byte[] generateIv()
        throws NoSuchAlgorithmException
    {
        byte[] iv = new byte[AES_IV_LENGTH];
        // Looked up by name without the provider field; each call builds a new generator and fills
        // all 16 bytes.
        SecureRandom sr = SecureRandom.getInstance(PRNG);
        sr.nextBytes(iv);
        return iv;
    }

    /**
     * Determines whether two arrays are equal from the given starting
     * positions for the given length.
     * @param first The first array to compare.
     * @param firstOffset The starting position in the 'first' array.
     * @param second The second array to compare.
     * @param secondOffset The starting position in the 'second' array.
     * @param length The number of elements to compare starting from
     *               the given offset positions.
     * @return True if there arrays are equal for the given length, false
     *         otherwise.
     */
    private boolean arraysEqual(byte[] first, int firstOffset,
                                byte[] second, int secondOffset,
                                int length)
    {
        // Two null arrays count as equal, and one null with one non-null as unequal.
        boolean arraysEqual = false;
        if(first == null && second == null)
        {
            arraysEqual = true;
        }
        else if(first != null && second != null)
        {
            // Each compared window must end within its array; with length 20 and a 25-byte second
            // array, secondOffset 5 passes and 6 fails.
            boolean firstInRange = (firstOffset + length <= first.length);
            boolean secondInRange = (secondOffset + length <= second.length);
            if(firstInRange && secondInRange)
            {
                // compare element by element up to the first difference
                int i = 0;
                while(i < length)
                {
                    if(first[i + firstOffset] != second[i + secondOffset])
                    {
                        break;
                    }
                    i++;
                }

                // The loop reaches length only when no difference was found, so a length of 0
                // counts as equal.
                if(i == length)
                {
                    // every character in both arrays is equal
                    arraysEqual = true;
                }
            }
        }
        return arraysEqual;
    }

    /**
     * Concatenates two arrays into a single larger array.
     * 
     * @param first The first array, which will be at the beginning of the
     *              returned result.
     * @param second The second array, which will be at the end of the
     *               returned result.
     * @return An array containing the first array at the beginning followed
     *         by the second array.
     */
    private byte[] concatenate(byte[] first, byte[] second)
    {
        // A null array contributes nothing, so concatenate(iv, null) returns a copy of the IV
        // alone.
        int resultLength = (first == null ? 0 : first.length) +
                           (second == null? 0 : second.length);

        byte[] result = new byte[resultLength];

        int resultCursor = 0;

        if (first != null)
        {
            for (int i = 0; i < first.length; i++)
            {
                result[resultCursor] = first[i];
                resultCursor++;
            }
        }

        if (second != null)
        {
            for (int i = 0; i < second.length; i++)
            {
                result[resultCursor] = second[i];
                resultCursor++;
            }
        }

        return result;
    }

    /**
     * Creates a new array composed of the elements of the given array
     * that lie between the start and end indices.
     * @param array The array from which the subarray is created.
     * @param start The first index in the sub array.
     * @param end The end index of the sub array (non-inclusive).
     * @return The subarray.
     */
    private byte[] subArray(byte[] array, int start, int end)
    {
	int resultLength = 0;
	// An invalid range or a null array yields an empty array instead of an exception; for example,
	// start 0 and end 20 on a 16-byte array gives length 0.
	if (array != null && 0 <= start && end <= array.length && start <= end)
	{
	    resultLength = end - start;
	}

        byte[] result = new byte[resultLength];

        for (int i = 0; i < resultLength; i++)
        {
            result[i] = array[start + i];
        }

        return result;
    }
}
