package net.rim.wica.transport.security;

/**
 * The kinds of keys the transport security uses. The name is the JCA algorithm name of the key.
 */
public final class KeyType
{
    /** Symmetric keys: registration keys, reset keys and message keys. */
    public static final KeyType AES = new KeyType("AES", null);

    /** Elliptic curve keys of devices, on the curve given by getCurveSpec. */
    public static final KeyType ECDSA = new KeyType("ECDSA", "1.2.840.10045.3.1.7");

    /** The server's key pair. */
    public static final KeyType RSA = new KeyType("RSA", null);

    private String _name;
    private String _curveSpec;

    private KeyType(String name, String curveSpec)
    {
        _name = name;
        _curveSpec = curveSpec;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * @return the object identifier of the curve of this key type; null if it is not an elliptic
     *         curve type
     */
    public String getCurveSpec()
    {
        return _curveSpec;
    }

    public String toString()
    {
        return _name;
    }
}
