package net.rim.wica.transport.security;

/**
 * The cryptographic operations the transport security needs, done by one end's security provider.
 */
public interface SecurityProvider
{
    /**
     * @return the signature of text, or its MAC for a MAC algorithm
     */
    public byte[] sign(byte[] text, SecurityAlgorithm algorithm, Key key) throws SecurityProviderException;

    /**
     * Signs textLength bytes of text from textOffset into output at outputOffset.
     *
     * @return the number of bytes written
     */
    public int sign(byte[] text, int textOffset, int textLength, byte[] output, int outputOffset,
                    SecurityAlgorithm algorithm, Key key) throws SecurityProviderException;

    /**
     * @return true if signature is the signature (or MAC) of text
     */
    public boolean verifySignature(byte[] text, byte[] signature, SecurityAlgorithm algorithm, Key key)
        throws SecurityProviderException;

    public boolean verifySignature(byte[] text, int textOffset, int textLength,
                                   byte[] signature, int signatureOffset, int signatureLength,
                                   SecurityAlgorithm algorithm, Key key) throws SecurityProviderException;

    public byte[] encrypt(byte[] plaintext, SecurityAlgorithm algorithm, Key key, byte[] iv)
        throws SecurityProviderException;

    public byte[] encrypt(byte[] plaintext, int plaintextOffset, int plaintextLength,
                          byte[] iv, int ivOffset, int ivLength,
                          SecurityAlgorithm algorithm, Key key) throws SecurityProviderException;

    public byte[] decrypt(byte[] ciphertext, SecurityAlgorithm algorithm, Key key, byte[] iv)
        throws SecurityProviderException;

    public byte[] decrypt(byte[] ciphertext, int ciphertextOffset, int ciphertextLength,
                          byte[] iv, int ivOffset, int ivLength,
                          SecurityAlgorithm algorithm, Key key) throws SecurityProviderException;

    /**
     * @return a new symmetric key of the given type
     */
    public Key generateKey(KeyType keyType) throws SecurityProviderException;

    /**
     * @return a new key pair of the given type
     */
    public KeyPair generateKeyPair(KeyType keyType) throws SecurityProviderException;

    /**
     * @return the encoded form of the key, which decodeKey turns back into the key
     */
    public byte[] encodeKey(Key key) throws SecurityProviderException;

    /**
     * @return the symmetric key, or public key, of the given type encoded in encodedKey
     */
    public Key decodeKey(KeyType keyType, byte[] encodedKey) throws SecurityProviderException;

    /**
     * @return the secret that the local private key and the remote public key agree on
     */
    public byte[] deriveSecret(SecurityAlgorithm algorithm, Key privateKey, Key remotePublicKey)
        throws SecurityProviderException;

    /**
     * @return a random initialization vector of the given length
     */
    public byte[] generateIV(int length) throws SecurityProviderException;

    /**
     * @return true for the server's provider, false for a device's
     */
    public boolean isServer();
}
