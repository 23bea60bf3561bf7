package net.rim.wica.ag.base.cache;

/**
 * Defines key used by cache to identify cached objects.
 *
 */
public interface CacheKey
{
    /**
     * Gets the string identifier for the object to cache
     *
     * @return The string identifier for the object to cache
     */
    String getID();
}
