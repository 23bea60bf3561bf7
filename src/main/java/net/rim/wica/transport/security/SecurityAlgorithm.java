package net.rim.wica.transport.security;

/**
 * An algorithm of the transport security: its JCA name, the type of key it takes and what kind of
 * operation it is.
 */
public final class SecurityAlgorithm
{
    private static final int CIPHER = 0;
    private static final int MAC = 1;
    private static final int SIGNATURE = 2;

    /** MAC of a message under a registration key. */
    public static final SecurityAlgorithm HMAC_SHA1 = new SecurityAlgorithm("HmacSHA1", KeyType.AES, MAC, false);

    /** Encryption of a message under a symmetric key. */
    public static final SecurityAlgorithm AES_CBC = new SecurityAlgorithm("AES/CBC/PKCS5Padding", KeyType.AES, CIPHER, true);

    /** Encryption of a key under the server's public key. */
    public static final SecurityAlgorithm RSA = new SecurityAlgorithm("RSA/ECB/PKCS1Padding", KeyType.RSA, CIPHER, false);

    /** Signature with the server's private key. */
    public static final SecurityAlgorithm SHA1_RSA = new SecurityAlgorithm("SHA1withRSA", KeyType.RSA, SIGNATURE, false);

    /** Signature with a device's private key. */
    public static final SecurityAlgorithm SHA1_ECDSA = new SecurityAlgorithm("SHA1withECDSA", KeyType.ECDSA, SIGNATURE, false);

    /** Key agreement between an elliptic curve private key and a public key. */
    public static final SecurityAlgorithm ECDH = new SecurityAlgorithm("ECDH", KeyType.ECDSA, CIPHER, false);

    private String _name;
    private KeyType _keyType;
    private int _kind;
    private boolean _needsIv;

    private SecurityAlgorithm(String name, KeyType keyType, int kind, boolean needsIv)
    {
        _name = name;
        _keyType = keyType;
        _kind = kind;
        _needsIv = needsIv;
    }

    public String getName()
    {
        return _name;
    }

    public KeyType getKeyType()
    {
        return _keyType;
    }

    public boolean isMacCipher()
    {
        return _kind == MAC;
    }

    public boolean isSignatureCipher()
    {
        return _kind == SIGNATURE;
    }

    /**
     * @return true if the cipher takes an initialization vector
     */
    public boolean needsIv()
    {
        return _needsIv;
    }

    /**
     * @return the signature algorithm for a private or public key of the given type
     */
    public static SecurityAlgorithm signatureFor(KeyType keyType)
    {
        return keyType == KeyType.RSA ? SHA1_RSA : SHA1_ECDSA;
    }
}
