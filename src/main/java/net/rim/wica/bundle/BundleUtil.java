package net.rim.wica.bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides services to package and unpackage encrypted bundles.
 */
public class BundleUtil
{
    private static final int KEYLEN = 16;
    private static final byte[] PREAMBLE =
        "! MobileDataSystem Application Bundle !".getBytes();
    private static final byte[] STATIC_ZERO_IV =
        new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private static final String AES_ENCRYPTION = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Returns whether or not the bundle is considered to be in protected
     * form. Note that this method is not assuring that a bundle is correct,
     * but merely whether the general format matches.
     *
     * @param bundleBytes The bundle.
     *
     * @return true if the bundle is protected; false otherwise.
     */
    public static boolean isProtected(final byte[] bundleBytes)
    {
        if (bundleBytes.length < (PREAMBLE.length + KEYLEN))
        {
            return false;
        }

        for (int i = 0; i < PREAMBLE.length; i++)
        {
            if (bundleBytes[i] != PREAMBLE[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Scrambles a bundle.
     *
     * @param bundleBytes The bundle to scramble.
     *
     * @return the scrambled bundle.
     *
     * @throws BundleScrambleException
     */
    public static byte[] protect(final byte[] bundleBytes)
        throws BundleScrambleException
    {
        try
        {
            // Generate a secret key for AES.
            final KeyGenerator keyGen =
                KeyGenerator.getInstance(AES_ENCRYPTION);
            keyGen.init(128);
            final SecretKey key = keyGen.generateKey();
            final byte[] rawKey = key.getEncoded();

            if (rawKey == null)
            {
                throw new BundleScrambleException(
                    "Secret key was not created properly.");
            }

            // Use the key to create an AES cipher.
            final SecretKeySpec spec =
                new SecretKeySpec(rawKey, AES_ENCRYPTION);
            final IvParameterSpec iv =
                new IvParameterSpec(STATIC_ZERO_IV);
            final Cipher cipher =
                Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, spec, iv);

            // Build up the scrambled version.
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            bout.write(PREAMBLE);
            bout.write(rawKey);
            final byte[] encrypted = cipher.doFinal(bundleBytes);
            bout.write(encrypted);
            final byte[] protectedBytes = bout.toByteArray();
            bout.close();
            return protectedBytes;
        }
        catch (final IOException ioe)
        {
            throw new BundleScrambleException(ioe);
        }
        catch (final NoSuchAlgorithmException se)
        {
            throw new BundleScrambleException(se);
        }
        catch (final NoSuchPaddingException np)
        {
            throw new BundleScrambleException(np);
        }
        catch (final InvalidKeyException ike)
        {
            throw new BundleScrambleException(ike);
        }
        catch (final BadPaddingException be)
        {
            throw new BundleScrambleException(be);
        }
        catch (final IllegalBlockSizeException ibs)
        {
            throw new BundleScrambleException(ibs);
        }
        catch (final InvalidAlgorithmParameterException iape)
        {
            throw new BundleScrambleException(iape);
        }
    }

    /**
     * Unscrambles a scrambled bundle. If the bundle is not scrambled, it is
     * returned unaltered.
     *
     * @param bundleBytes The scrambled bundle.
     *
     * @return bundle unaltered by scrambling. If bundle was not scrambled, then
     *         it is returned unaltered.
     *
     * @throws BundleScrambleException
     */
    public static byte[] unprotect(final byte[] bundleBytes)
        throws BundleScrambleException
    {
        if (!isProtected(bundleBytes))
        {
            return bundleBytes;
        }

        final byte[] rawKey = new byte[KEYLEN];

        for (int i = 0; i < KEYLEN; i++)
        {
            rawKey[i] = bundleBytes[PREAMBLE.length + i];
        }

        try
        {
            final SecretKeySpec spec =
                new SecretKeySpec(rawKey, AES_ENCRYPTION);
            final IvParameterSpec iv =
                new IvParameterSpec(STATIC_ZERO_IV);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, spec, iv);

            final int offset = PREAMBLE.length + KEYLEN;
            final byte[] unprotected =
                cipher.doFinal(bundleBytes, offset, bundleBytes.length - offset);
            return unprotected;
        }
        catch (final NoSuchAlgorithmException se)
        {
            throw new BundleScrambleException(se);
        }
        catch (final NoSuchPaddingException np)
        {
            throw new BundleScrambleException(np);
        }
        catch (final InvalidKeyException ike)
        {
            throw new BundleScrambleException(ike);
        }
        catch (final BadPaddingException be)
        {
            throw new BundleScrambleException(be);
        }
        catch (final IllegalBlockSizeException ibs)
        {
            throw new BundleScrambleException(ibs);
        }
        catch (final InvalidAlgorithmParameterException iapre)
        {
            throw new BundleScrambleException(iapre);
        }
    }
}
