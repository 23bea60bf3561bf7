/*
 * Creates and hands out one cache per region name. Each cache is a LocalCache wrapped in a
 * ClusterAwareCacheImpl, so invalidations are also sent through the shared
 * CacheInvalidationSender. Constructing the factory loads the configured LocalCache defaults, so
 * the factory must exist before any cache is built. Caches are never removed and are looked up by
 * CacheRegion name.
 */
package net.rim.wica.ag.base.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code CacheFactory} creates {@code Cache} instances and is able to retrieve them by region.
 *
 */
public class CacheFactory {

    /** mapping cache names to cache instances */
    private final Map<String, Cache<? extends CacheKey, ?>> _caches;

    private final CacheInvalidationSender _sender;

    /**
     * Creates a new {@code CacheFactory} instance initializing LocalCache with the default capacity
     * for caches without override values specified.
     *
     * @param sender The {@code CacheInvalidationSender} used by cluster aware implementations to notify
     *               other nodes about cache invalidation commands.
     */
    public CacheFactory(CacheInvalidationSender sender) {
        if (sender == null) {
            // A null sender is refused at construction, because every cache this factory builds
            // sends its invalidations through it.
            throw new IllegalArgumentException();
        }
        // A synchronized map, so lookups by region and getAllCaches can read it while getCache is
        // adding entries.
        _caches = Collections.synchronizedMap(new HashMap<String, Cache<? extends CacheKey, ?>>());
        _sender = sender;
        // The static init runs on every factory construction and re-reads the default capacity and
        // lock ratio each time.
        LocalCache.init();
    }

    /**
     * Get a region cache. If the requested cache does not exist it will be created
     * using the given builder. Once created, the cache will be bound to this factory.
     *
     * @param <K>       CacheKey
     * @param <V>       Cache value
     * @param region    The region to associate with the cache
     * @param builder   The cache builder to use if the cache is not already instantiated.
     *
     * @return a cache
     */
    @SuppressWarnings("unchecked")
    public synchronized <K extends CacheKey, V> Cache<K, V> getCache(CacheRegion region, CacheBuilder<K, V> builder) {

        // The cast is unchecked, so callers must use the same key and value types every time they
        // ask for a given region name. Once a region exists, the builder passed here is ignored.
        Cache<K, V> cache = (Cache<K, V>) _caches.get(region.getName());
        if (cache == null) {

            //Create an instance of LocalCache
            LocalCache<K, V> localCache = new LocalCache<K, V>(region, builder);

            //Wrap LocalCache with the ClusterAwareCache impl for cluster invalidation support
            cache = new ClusterAwareCacheImpl<K, V>(localCache, _sender);

            // getCache is synchronized, so two threads asking for the same new region cannot both
            // create and register a cache.
            _caches.put(region.getName(), cache);
        }
        return cache;
    }

    /**
     * Get a region cache if it exists.
     *
     * @param region    The region to associate with the cache
     *
     * @return a cache
     */
    public Cache<? extends CacheKey, ?> getCache(CacheRegion region) {
        // Returns null when no cache has yet been created for this region name.
        return _caches.get(region.getName());
    }

    /**
     * Get all the caches currently registered for this factory.
     * @return a list of all registered caches
     */
    public List<Cache<? extends CacheKey, ?>> getAllCaches() {

        List<Cache<? extends CacheKey, ?>> allCaches = new ArrayList<Cache<? extends CacheKey, ?>>();

        // A new list is returned, so caches registered later do not change it.
        allCaches.addAll(_caches.values());

        return allCaches;
    }
}
