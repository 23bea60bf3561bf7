/*
 * Holds a bundle's security details: a hash of its bytes, the name of the hash algorithm and an
 * optional set of signers. The object either computes a SHA512 digest of the raw bundle itself or
 * takes a hash and algorithm name the caller already has. The getters hand back the stored values
 * as they are, including the hash array itself rather than a copy.
 */
package net.rim.wica.ag.services.security.bundle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import net.rim.wica.ag.services.security.pki.Signer;

public class BundleSecurityAttributes
{
    private static final String DFLT_HASH_TYPE = "SHA512";

    private byte[] _hash;
    private String _hashType;
    private Set<Signer> _signers;

    public BundleSecurityAttributes(byte[] bundle)
    {
        this(bundle, null);
    }

    public BundleSecurityAttributes(byte[] bundle, Set<Signer> signers)
    {
        // An empty bundle is rejected here, while a null bundle passes this check and goes on to
        // the digest call.
        if (bundle != null && bundle.length == 0)
        {
            throw new IllegalArgumentException();
        }
        MessageDigest messageDigest = null;
        try
        {
            messageDigest = MessageDigest.getInstance(DFLT_HASH_TYPE);
        }
        catch (NoSuchAlgorithmException nsa)
        {
            throw new IllegalStateException(nsa);
        }
        _hash = messageDigest.digest(bundle);
        _hashType = DFLT_HASH_TYPE;
        _signers = signers;
    }

    public BundleSecurityAttributes(byte[] hash, String hashType, Set<Signer> signers)
    {
        if (hash != null && hashType != null)
        {
            _hash = hash;
            _hashType = hashType;
            _signers = signers;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    public byte[] getHash()
    {
        return _hash;
    }

    public String getHashType()
    {
        return _hashType;
    }

    public Set<Signer> getSigners()
    {
        return _signers;
    }
}
