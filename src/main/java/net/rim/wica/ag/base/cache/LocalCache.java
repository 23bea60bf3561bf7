/*
 * A per-region, size-bounded in-memory cache that builds missing values on demand through a
 * CacheBuilder. Entries live in an LruHashMap keyed by CacheKey.getID, and each map operation runs
 * under a read-write lock. Builds are serialized per key through a fixed array of striped lock
 * objects, so the same value is not built twice at once. The static init must run before any
 * instance is constructed, because the constructor reads the default capacity and the lock ratio;
 * CacheFactory calls it in its own constructor. A CacheMonitorImpl counts accesses and misses only
 * while enabled.
 */
package net.rim.wica.ag.base.cache;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.util.LruHashMap;

/**
 * The {@code LocalCache} implements a local cache.
 *
 * @param <K> {@code CacheKey} used by the {@code Cache}
 * @param <V> The cached object value type
 *
 */
class LocalCache<K extends CacheKey, V> implements Cache<K, V>
{
    //
    // ===========================================================================
    // Private Constants
    // ===========================================================================
    //
    private static final String PARM_CAPACITY = ".capacity";
    /**
     * Config key for the capacity used when a region has no override of its own.
     */
    private static final String PARM_DEFAULT_CAPACITY = "defaultCapacity";
    private static final int DEFAULT_CAPACITY = 300;

    private static final String PARM_LOCK_RATION = "createLockToCapacityRatio";
    private static final float CREATE_LOCK_TO_CAPACITY_RATIO = 0.25f;

    //
    // ===========================================================================
    // Private/Protected Variables
    // ===========================================================================
    //

    private static int defaultCapacity;
    /**
     * Both statics stay 0 until init runs. A cache built before then gets a default capacity of 0
     * and a single create lock.
     */
    private static float createLockToCapacityRation;

    /** Cache region */
    private final CacheRegion _region;
    /** Cache Builder */
    private final CacheBuilder<K, V> _builder;
    /** LRU Map of objects to cache */
    private final LruHashMap<String, V> _cache;

    /**
     * Held only around a single map get, put, remove, clear or size call, never across a build.
     */
    private final ReadWriteLock _rwl;
    /**
     * Striped build locks: keys whose IDs hash to the same slot share one lock, so unrelated keys
     * can also wait on each other's builds.
     */
    private final Object[] _createLocks;
    private CacheMonitor _cacheMonitor;

    //
    // ===========================================================================
    // Cache Methods
    // ===========================================================================
    //

    /**
     * Constructs a new {@code LocalCache} with the specified {@code CacheRegion} and {@code CacheBuilder}
     * @param region The {@code CacheRegion}
     * @param builder The {@code CacheBuilder}
     */
    public LocalCache(CacheRegion region, CacheBuilder<K, V> builder)
    {
        _region = region;
        _builder = builder;
        _cacheMonitor = new CacheMonitorImpl();

        // The per-region override key is the region name plus '.capacity'; for example, region
        // 'apps' reads 'apps.capacity' and falls back to defaultCapacity.
        int capacity = ConfigManagerUtil.getPropertyAsInt(LocalCache.class,
                                                          _region.getName() + PARM_CAPACITY,
                                                          defaultCapacity,
                                                          0,
                                                          Integer.MAX_VALUE);

        _cache = new LruHashMap<String, V>(capacity);

        _rwl = new ReentrantReadWriteLock();

        // With the defaults, 300 * 0.25 = 75, plus one gives 76 locks. The +1 keeps at least one
        // lock when capacity or the ratio is 0, so the modulo in getCreateLock never divides by
        // zero.
        int createLockCount = (int)(capacity * createLockToCapacityRation) + 1;
        _createLocks = new Object[createLockCount];
        for (int i = 0; i < createLockCount; i++)
        {
            _createLocks[i] = new Object();
        }
    }

    /**
     * This initializes LocalCache using ConfigManager to retrieve default parameter overrides, if provided
     */
    public static void init()
    {
        defaultCapacity = ConfigManagerUtil.getPropertyAsInt(LocalCache.class,
                                                             PARM_DEFAULT_CAPACITY,
                                                             DEFAULT_CAPACITY,
                                                             0,
                                                             Integer.MAX_VALUE);
        createLockToCapacityRation = ConfigManagerUtil.getPropertyAsFloat(LocalCache.class,
                                                                          PARM_LOCK_RATION,
                                                                          CREATE_LOCK_TO_CAPACITY_RATIO,
                                                                          0f,
                                                                          Float.MAX_VALUE);
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#get(net.rim.wica.ag.base.cache.CacheKey)
     */
    public V get(K key) throws CacheException
    {
        // Every call counts as an access; hits are derived later as accesses minus misses.
        _cacheMonitor.cacheAccess();
        V value = getCurrentValue(key);

        if (value == null) {

            // Double-checked: a thread that waited on this key's lock re-reads the map, so it
            // finds a value the previous holder just stored instead of building it again.
            synchronized (getCreateLock(key)) {

                value = getCurrentValue(key);

                if (value == null) {

                    try {
                        // Any Throwable from the builder, errors included, is wrapped in
                        // CacheException. In that case no miss is recorded and nothing is cached.
                        value = _builder.get(key);
                    }
                    catch (Throwable t) {
                        throw new CacheException(t);
                    }

                    // A null build result is not stored, so the builder runs again on the next get
                    // for that key, and this call returns null.
                    if (value != null) {
                        put(key, value);
                    }
                    // Counted only when a build actually ran, so a thread that found the value
                    // after waiting on the lock counts as a hit.
                    _cacheMonitor.cacheMiss();
                }
            }
        }

        return value;
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#invalidate(net.rim.wica.ag.base.cache.CacheKey)
     */
    public void invalidate(K key)
    {
        clear(key);
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#clear(net.rim.wica.ag.base.cache.CacheKey)
     */
    public void clear(K key)
    {
        Lock writeLock = _rwl.writeLock();
        writeLock.lock();

        try {
            // Removes by ID string; a key that is absent leaves the map unchanged.
            _cache.remove(key.getID());
        }
        finally {
            writeLock.unlock();
        }

    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#isInCache(net.rim.wica.ag.base.cache.CacheKey)
     */
    public boolean isInCache(K key)
    {
        Lock readLock = _rwl.readLock();
        readLock.lock();

        try {
            // Reads under the shared lock, and never triggers a build or counts an access.
            return _cache.containsKey(key.getID());
        }
        finally {
            readLock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#getRegion()
     */
    public CacheRegion getRegion()
    {
        return _region;
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#getMonitor()
     */
    public CacheMonitor getMonitor()
    {
        return _cacheMonitor;
    }

    /**
     * Invalidates the entire cache.  This is implemented as a clear all.
     */
    public void invalidateAll()
    {
        clearAll();
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.Cache#clearAll()
     */
    public void clearAll()
    {
        Lock writeLock = _rwl.writeLock();
        writeLock.lock();
        try {
            _cache.clear();
        }
        finally {
            writeLock.unlock();
        }
    }

    //
    // ===========================================================================
    // Private Methods
    // ===========================================================================
    //
    private void put(K key, V obj)
    {
        Lock writeLock = _rwl.writeLock();
        writeLock.lock();
        try {
            // Called only from get after a successful build, while that key's create lock is still
            // held.
            _cache.put(key.getID(), obj);
        }
        finally {
            writeLock.unlock();
        }

    }

    private int getSize()
    {
        Lock readLock = _rwl.readLock();
        readLock.lock();
        try {
            // Backs the monitor's size() and is not counted as an access.
            return _cache.size();
        }
        finally {
            readLock.unlock();
        }
    }

    private V getCurrentValue(CacheKey key)
    {
        // Takes the exclusive write lock even for a lookup, so reads made through get are
        // serialized with each other as well as with writes.
        Lock writeLock = _rwl.writeLock();
        writeLock.lock();
        try {
            return _cache.get(key.getID());
        }
        finally {
            writeLock.unlock();
        }
    }

    private Object getCreateLock(CacheKey key)
    {
        // Remainder taken before abs so Integer.MIN_VALUE hash codes stay in range
        int keyIndex = Math.abs(key.getID().hashCode() % _createLocks.length);
        // Example with 76 locks: an ID whose hashCode is -153 gives -153 % 76 = -1, so abs gives
        // slot 1.
        return _createLocks[keyIndex];
    }

    //
    // ===========================================================================
    // Nested Classes
    // ===========================================================================
    //
    /**
     * CacheMonitorImpl provides a CacheMonitor implementation.
     *
     */
    class CacheMonitorImpl implements CacheMonitor
    {
        /**
         * The monitor is created by the enclosing cache with zero counts and starts disabled, so
         * the counters stay at 0 until enable is called.
         */
        private boolean _enabled;
        private AtomicInteger _cacheAccess;
        private AtomicInteger _cacheMisses;

        private CacheMonitorImpl()
        {
            _cacheAccess = new AtomicInteger(0);
            _cacheMisses = new AtomicInteger(0);
            disable();
        }

        /* (non-Javadoc)
         * @see net.rim.wica.ag.base.cache.CacheMonitor#disable()
         */
        public void disable()
        {
            _enabled = false;
        }

        /* (non-Javadoc)
         * @see net.rim.wica.ag.base.cache.CacheMonitor#enable()
         */
        public void enable()
        {
            _enabled = true;
        }

        /* (non-Javadoc)
         * @see net.rim.wica.ag.base.cache.CacheMonitor#reset()
         */
        public void reset()
        {
            // Zeroes both counters but leaves the enabled flag as it was.
            _cacheAccess.set(0);
            _cacheMisses.set(0);
        }

        /* (non-Javadoc)
         * @see net.rim.wica.ag.base.cache.CacheMonitor#cacheHits()
         */
        public int cacheHits()
        {
            // Example: 10 counted accesses, of which 3 ran a build, give 3 misses and 7 hits.
            return _cacheAccess.get() - _cacheMisses.get();
        }

        /* (non-Javadoc)
         * @see net.rim.wica.ag.base.cache.CacheMonitor#cacheMisses()
         */
        public int cacheMisses()
        {
            return _cacheMisses.get();
        }

        /* (non-Javadoc)
         * @see net.rim.wica.ag.base.cache.CacheMonitor#size()
         */
        public int size()
        {
            // Returns 0 while disabled, even when the map holds entries.
            if (_enabled) {
                return getSize();
            }
            return 0;
        }

        /* (non-Javadoc)
         * @see net.rim.wica.ag.base.cache.CacheMonitor#cacheAccess()
         */
        public void cacheAccess()
        {
            if (_enabled) {
                _cacheAccess.incrementAndGet();
            }
        }

        /* (non-Javadoc)
         * @see net.rim.wica.ag.base.cache.CacheMonitor#cacheMiss()
         */
        public void cacheMiss()
        {
            if (_enabled) {
                _cacheMisses.incrementAndGet();
            }
        }
    }
}
