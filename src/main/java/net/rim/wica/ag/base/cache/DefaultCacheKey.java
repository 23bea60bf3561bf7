/*
 * Wraps a plain string as a CacheKey. LocalCache keys its map by getID, so two instances built
 * from the same string address the same entry, even though this class defines no equals or
 * hashCode.
 */
package net.rim.wica.ag.base.cache;

/**
 * A default {@code CacheKey} implementation of {@code CacheKey}.
 *
 */
public class DefaultCacheKey implements CacheKey
{
    /** String key ID */
    private String _keyID;

    /** Construct a {@code CacheKey} with the specified keyID.
     * @param keyID The string key ID
     */
    public DefaultCacheKey(String keyID)
    {
        _keyID = keyID;
    }

    /**
     * Get the string key ID.
     * @return The string key ID.
     */
    public String getID()
    {
        return _keyID;
    }

}
