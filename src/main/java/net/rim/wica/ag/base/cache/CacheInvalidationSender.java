package net.rim.wica.ag.base.cache;

/**
 * Defines requisite interface for cluster aware cache implementations to send cache invalidation messages.
 *
 */
public interface CacheInvalidationSender {

    /**
     * Sends a cache invalidation message for a specific {@code CacheKey}
     *
     * @param region The {@code CacheRegion} of the cache
     * @param key  The {@code CacheKey} that is being invalidated.
     */
    void send(CacheRegion region, CacheKey key);

    /**
     * Sends a cache invalidation message for an entire {@code CacheRegion}.
     *
     * @param region The {@code CacheRegion} of the cache
     */
    void send(CacheRegion region);

}
