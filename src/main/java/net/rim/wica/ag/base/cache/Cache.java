package net.rim.wica.ag.base.cache;

/**
 * The {@code Cache} is a generic interface for a cache.  A cache uses a key to identify objects
 * cached.
 *
 * @param <K> the type of keys maintained by this Cache (which extends {@link CacheKey})
 * @param <V> the type of mapped values
 *
 */
public interface Cache<K extends CacheKey, V>
{

    /*
     * Caching support
     */

    /**
     * Returns the currently cached value from the cache for the specified key.  If no value is
     * currently cached, an attempt to build it can be made.
     *
     * @param key the cache key which identifies the object to get
     * @return
     *      The cached object associated with the specified key. Null is returned if there is no
     *      value in the cache associated with the specified key nor is it possible to build.
     * @throws CacheException
     *      if an error occurs while attempting to build the object
     */
    V get(K key) throws CacheException;

    /**
     * Returns true if there currently is a value in the cache associated with the specified key.
     * Otherwise, false is returned.
     *
     * @param key the cache key which identifies the object to check for
     * @return
     *      True if there is a value in the cache associated with the specified key.  Otherwise,
     *      false is returned.
     */
    boolean isInCache(K key);

    /**
     * Invalidates the cached value from the cache associated with the specified key.
     * If no value is currently cached, this is a no-op.
     *
     * @param key the cache key which identifies the object to invalidate
     */
    void invalidate(K key);

    /**
     * Clears the cached value from the cache associated with the specified key.
     * If no value is currently cached, this is a no-op.
     *
     * @param key the cache key which identifies the object to clear
     */
    void clear(K key);

    /**
     * Invalidates the entire cache.
     */
    void invalidateAll();

    /**
     * Clear the entire cache.
     */
    void clearAll();

    /*
     * Monitoring support
     */

    /**
     * {@code Cache} region reference.
     * @return  the {@code CacheRegion} used by the {@code Cache}
     */
    CacheRegion getRegion();

    /**
     * {@code Cache} monitor reference.
     * @return  the {@code CacheMonitor} used by the {@code Cache}
     */
    CacheMonitor getMonitor();
}
