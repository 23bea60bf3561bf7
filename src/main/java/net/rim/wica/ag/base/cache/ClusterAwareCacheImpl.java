/*
 * A decorator that forwards reads, local clears and monitoring to a wrapped cache. Only the
 * invalidate operations add a cluster broadcast. invalidate and invalidateAll clear the local copy
 * first, then send the region (plus the key, for a single entry) through the
 * CacheInvalidationSender. clear and clearAll affect only this node.
 */
package net.rim.wica.ag.base.cache;

/**
 * The {@code ClusterAwareCacheImpl} implements a cluster aware cache.  The {@code ClusterAwareCacheImpl}
 *  wraps another {@code Cache} instance to perform the majority of the work.  However, this wrapper is
 *  required to send cache invalidation messages to other nodes.
 *
 */
class ClusterAwareCacheImpl<K extends CacheKey, V> implements Cache<K, V>
{

    private Cache<K, V> _localCache;
    private CacheInvalidationSender _sender;

    /**
     * Creates a new ClusterAwareCacheImpl setup to wrap the specified cache instance of LocalCache and send
     * cache invalidation messages for operations on the cache.
     * @param localCache The cache instance.
     * @param sender The {@code CacheInvalidationSender} used to send the cache invalidation messages.
     */
    public ClusterAwareCacheImpl(Cache<K, V> localCache, CacheInvalidationSender sender) {
        super();
        _localCache = localCache;
        _sender = sender;
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#get(net.rim.wica.ag.base.cache.CacheKey)
     */
    @Override
    public V get(K key) throws CacheException {
        return _localCache.get(key);
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#isInCache(net.rim.wica.ag.base.cache.CacheKey)
     */
    @Override
    public boolean isInCache(K key) {
        return _localCache.isInCache(key);
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#invalidate(net.rim.wica.ag.base.cache.CacheKey)
     */
    @Override
    public void invalidate(K key) {
        // The local entry is cleared first, so this node no longer serves the old value by the
        // time other nodes are told.
        clear(key);
        _sender.send(_localCache.getRegion(), key);
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#clear(net.rim.wica.ag.base.cache.CacheKey)
     */
    @Override
    public void clear(K key) {
        // No message is sent here, so a node can drop an entry without starting another broadcast.
        _localCache.clear(key);
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#invalidateAll()
     */
    @Override
    public void invalidateAll() {
        clearAll();
        // The region is sent without a key, which covers every entry in that region.
        _sender.send(_localCache.getRegion());
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#clearAll()
     */
    @Override
    public synchronized void clearAll() {
        _localCache.clearAll();
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#getRegion()
     */
    @Override
    public CacheRegion getRegion() {
        return _localCache.getRegion();
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#getMonitor()
     */
    @Override
    public CacheMonitor getMonitor() {
        return _localCache.getMonitor();
    }
}
