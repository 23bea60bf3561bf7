package net.rim.wica.ag.services.cache;

import net.rim.wica.ag.base.cache.Cache;
import net.rim.wica.ag.base.cache.CacheBuilder;
import net.rim.wica.ag.base.cache.CacheKey;
import net.rim.wica.ag.base.cache.CacheRegion;
import net.rim.wica.ag.base.util.ManagedService;

/**
 * Provides a service implemented for managing cluster-aware caches.
 */
public interface CacheService extends ManagedService {

    /**
     * Gets a Cache with the specified Cache Region or creates a new one with the specified
     * CacheBuilder instance if the Cache Region hasn't been created yet.
     *
     * @param region  Region of the cache to get.
     * @param builder Instance of CacheBuilder to use to create a new Cache if a new one should be created.
     * @return a new or existing Cache in the specified CacheRegion.
     */
    <K extends CacheKey, V> Cache<K, V> getCache(CacheRegion region, CacheBuilder<K, V> builder);

    /**
     * Gets a Cache with the specified region.
     *
     * @param region Cache region to retrieve.
     * @return The Cache with the specified region.
     */
    Cache<? extends CacheKey, ?> getCache(CacheRegion region);

}
