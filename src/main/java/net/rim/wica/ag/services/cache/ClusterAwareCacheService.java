/*
 * A singleton cache service that keeps the local caches in a CacheFactory and ties them to the
 * cluster. The factory is given a sender. When one of its caches raises an invalidation, the
 * sender packs the region and optional key and POSTs them to every member node at
 * CACHE_INVALIDATION_URI, where CacheInvalidationListener clears the matching cache. Starting the
 * service registers that listener and schedules a timer that empties every cache at a fixed
 * interval; stopping it cancels the timer. Invalidations are sent only while the service is
 * started.
 */
package net.rim.wica.ag.services.cache;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.firefly.http.HttpCall;
import net.rim.firefly.http.HttpClient;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.cache.Cache;
import net.rim.wica.ag.base.cache.CacheBuilder;
import net.rim.wica.ag.base.cache.CacheFactory;
import net.rim.wica.ag.base.cache.CacheInvalidationSender;
import net.rim.wica.ag.base.cache.CacheKey;
import net.rim.wica.ag.base.cache.CacheRegion;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.stream.BinaryStreamException;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cluster.membership.Node;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;

import org.apache.commons.logging.Log;

/**
 * Provides cluster-aware cache which propagates invalidation messages to the member nodes of the cluster.
 * <p/>
 * It provides access to the underlying Caches via the CacheFactory. See Interface CacheService.
 *
 * @see net.rim.wica.ag.base.cache.CacheFactory
 * @see net.rim.wica.ag.services.cache.CacheService
 */
class ClusterAwareCacheService extends AbstractManagedService implements CacheService {

    /**
     * The sender builds destination URLs with this path and handleStart registers the listener
     * under it. Both sides must use the same value, or peers' messages never reach the listener.
     */
    public static final String CACHE_INVALIDATION_URI = "/mds/CacheInvalidationListener";

    private static final String CACHE_CLEANUP_INTERVAL = "cache_cleanup_interval";

    /**
     * Used when cache_cleanup_interval is not configured. The MIN and MAX values below are passed
     * with it to the configuration lookup as the allowed range.
     */
    private static final long DEFAULT_CACHE_CLEANUP_INTERVAL = 30000L; // 30 seconds.

    private static final long MIN_CACHE_CLEANUP_INTERVAL = 1000L; // 1 second.

    private static final long MAX_CACHE_CLEANUP_INTERVAL = 300000L; // 5 minutes.

    private static final Log LOGGER = LogFactory.getLog(ClusterAwareCacheService.class);

    /**
     * Created during class initialisation, so the CacheFactory exists before handleStart runs.
     * Nothing is sent or cleaned until the service is started.
     */
    private static final ClusterAwareCacheService SELF = new ClusterAwareCacheService();

    /**
     * In milliseconds. It serves as both the first delay and the period of the cleanup timer.
     */
    private long _cacheCleanupInterval;

    /**
     * Null until handleStart creates it, so handleStop requires that handleStart has run first.
     */
    private Timer _cacheCleanupTimer;

    private final CacheFactory _cacheFactory;

    private ClusterAwareCacheService() {
        // Gives the factory the sender it uses for invalidations. The sender is an inner class so
        // that it can check this service's started state.
        this._cacheFactory = new CacheFactory(new CacheInvalidationSenderImpl());
    }

    /**
     * Gets a Cache with the specified Cache Region or creates a new one with the specified
     * CacheBuilder instance if the Cache Region hasn't been created yet.
     *
     * @param region  Region of the cache to get.
     * @param builder Instance of CacheBuilder to use to create a new Cache if a new one should be created.
     * @return a new or existing Cache in the specified CacheRegion.
     */
    @Override
    public <K extends CacheKey, V> Cache<K, V> getCache(CacheRegion region, CacheBuilder<K, V> builder) {
        return this._cacheFactory.getCache(region, builder);
    }

    /**
     * Gets a Cache with the specified region.
     *
     * @param region Cache region to retrieve.
     * @return The Cache with the specified region.
     */
    @Override
    public Cache<? extends CacheKey, ?> getCache(CacheRegion region) {
        return this._cacheFactory.getCache(region);
    }

    static ClusterAwareCacheService getInstance() {
        return SELF;
    }

    @Override
    protected void handleStart() throws Exception {
        ListenerService ls = ListenerServiceFactory.getListenerService();
        HttpServlet cacheInvalidationListener = new CacheInvalidationListener();
        ls.registerListener(ListenerType.INTER_NODE, CACHE_INVALIDATION_URI, cacheInvalidationListener);

        this._cacheCleanupTimer = new Timer("Cache Cleanup Timer");
        this._cacheCleanupInterval = ConfigManagerUtil.getPropertyAsLong(ClusterAwareCacheService.class, CACHE_CLEANUP_INTERVAL,
                DEFAULT_CACHE_CLEANUP_INTERVAL, MIN_CACHE_CLEANUP_INTERVAL, MAX_CACHE_CLEANUP_INTERVAL);

        // For example, with nothing configured the cleaner first runs 30000 ms after start and
        // then every 30000 ms after that.
        this._cacheCleanupTimer.schedule(new CacheCleaner(), this._cacheCleanupInterval, this._cacheCleanupInterval);
    }

    @Override
    protected void handleStop() throws Exception {
        // Cancelling stops all future cleaner runs. Per java.util.Timer, a run already in progress
        // is allowed to finish.
        this._cacheCleanupTimer.cancel();
    }

    @Override
    protected String getServiceName() {
        return "ClusterAwareCacheService";
    }

    /**
     * On each tick, clears every key of every cache the factory holds, so no entry outlives
     * roughly one cleanup interval.
     */
    private class CacheCleaner extends TimerTask {
        @Override
        public void run() {
            try {
                for (Cache<? extends CacheKey, ?> cache : _cacheFactory.getAllCaches()) {
                    cache.clearAll();
                }
            } catch (Throwable t) {
                LOGGER.error("CacheCleaner terminated.", t);
            }
        }
    }

    /**
     * Connects the factory's caches to the cluster. A region-only send means the whole region is
     * invalidated on peers.
     */
    private class CacheInvalidationSenderImpl implements CacheInvalidationSender {

        @Override
        public void send(CacheRegion region) {
            send(region, null);
        }

        @Override
        public void send(CacheRegion region, CacheKey key) {
            // Invalidations raised before handleStart or after handleStop are dropped without
            // being sent.
            if (isStarted()) {
                doSend(region, key);
            }
        }

        private void doSend(CacheRegion region, CacheKey key) {
            // The cluster service, member list and URL settings are read fresh on every send, so
            // membership changes take effect on the next invalidation.
            ClusterService svc = ClusterServiceFactory.createClusterService();
            HttpClient client = svc.getHttpClient();

            CacheInvalidationMessage message = createInvalidationMessage(region, key);
            byte [] payload = null;
            try {
                // The payload is packed once and shared by all destinations. If packing fails,
                // nothing is sent to any node.
                payload = message.pack();
            } catch (BinaryStreamException e) {
                LOGGER.error("Cannot create invalidation message for CacheRegion = " + region +
                        " and Key ID = " + (key == null ? null : key.getID()), e);
                return;
            }

            // Every member in this raw list, cast to Node, gets its own handler and call. A node
            // whose URL cannot be built is skipped, and the others still receive the message.
            List nodes = svc.getMembership().getMemberNodes();
            Iterator iter = nodes.iterator();
            while (iter.hasNext()) {
                Node node = (Node) iter.next();
                CacheInvalidationHttpClientHandler handler = new CacheInvalidationHttpClientHandler(payload);
                URL destURL = null;
                try {
                    destURL = new URL(svc.getConfig().getInterNodeCommunicationProtocol(),
                                                   node.getIP(),
                                                   svc.getConfig().getInterNodeCommunicationPort(),
                                                   CACHE_INVALIDATION_URI);
                } catch (MalformedURLException e) {
                    LOGGER.error("Sending of cache invalidation message failed: cannot create URL for invalidation destination: " + node.getIP(), e);
                    continue;
                }
                HttpCall call = client.createHttpCall(destURL, handler);
                // Delivery is fire-and-forget, because the handler ignores both the response and
                // errors. A peer that misses a message keeps its entry until its own cleaner
                // clears the cache.
                call.send();
            }
        }

        private CacheInvalidationMessage createInvalidationMessage(CacheRegion region, CacheKey key) {
            CacheInvalidationMessage message;
            // Both branches produce the same state, since the one-argument constructor passes a
            // null key.
            if (key == null) {
                message = new CacheInvalidationMessage(region);
            } else {
                message = new CacheInvalidationMessage(region, key);
            }
            return message;
        }
    }

}
