package net.rim.wica.transport.security;

/**
 * A key of the transport security: the key of the security provider together with its type.
 */
public class Key
{
    private java.security.Key _nativeKey;
    private KeyType _keyType;

    /**
     * @param nativeKey the provider's key
     * @param keyType the type of the key
     */
    public Key(java.security.Key nativeKey, KeyType keyType)
    {
        _nativeKey = nativeKey;
        _keyType = keyType;
    }

    public KeyType getKeyType()
    {
        return _keyType;
    }

    /**
     * @return the provider's key
     */
    public Object getNativeKey()
    {
        return _nativeKey;
    }
}
