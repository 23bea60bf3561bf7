/*
 * Pairs a private key with its public key; SecureMessageV1_0 sends a new pair's public half in the
 * key block and agrees the message key with its private half.
 */
package net.rim.wica.transport.security;

/**
 * A private key and its public key.
 */
public class KeyPair
{
    private Key _privateKey;
    private Key _publicKey;

    /**
     * The private key comes first, the reverse of the public-then-private order a reader might
     * expect.
     */
    public KeyPair(Key privateKey, Key publicKey)
    {
        _privateKey = privateKey;
        _publicKey = publicKey;
    }

    public Key getPrivateKey()
    {
        return _privateKey;
    }

    public Key getPublicKey()
    {
        return _publicKey;
    }
}
