package net.rim.wica.ag.base.cache;

/**
 * {@code CacheMonitor} interface for monitoring a {@link Cache}
 */
public interface CacheMonitor
{
    /**
     * Enable cache statistic counting
     */
    void enable();

    /**
     * Disable cache statistic counting
     */
    void disable();

    /**
     * Record an access to the cache
     */
    void cacheAccess();

    /**
     * Record a cache miss.
     */
    void cacheMiss();

    /**
     * Reset the cache statistics.
     */
    void reset();

    /**
     * Returns the number of cache hits counted for a Cache.
     * @return the number of cache hits counted for a Cache.
     */
    int cacheHits();

    /**
     * Returns the number of cache misses counted for a Cache.
     * @return the number of cache misses counted for a Cache.
     */
    int cacheMisses();

    /**
     * Returns the size of the cache.
     * @return the size of the cache
     */
    int size();
}
