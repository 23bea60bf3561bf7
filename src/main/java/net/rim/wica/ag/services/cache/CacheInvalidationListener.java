/*
 * Receives cache invalidations from other nodes. The body of an inter-node POST is unpacked into a
 * CacheInvalidationMessage, and the named region's local cache is looked up through the cache
 * service. Then either the one key is cleared or the whole cache is. ClusterAwareCacheService
 * registers this servlet at CACHE_INVALIDATION_URI when it starts.
 */
package net.rim.wica.ag.services.cache;

import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.cache.Cache;
import net.rim.wica.ag.base.cache.CacheKey;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.stream.BinaryStreamException;

import org.apache.commons.logging.Log;

/**
 * Listens for and receives cache invalidation messages sent by other nodes of the current cluster.
 * <p/>
 * When a cache invalidation message is received, the specified CacheKey is cleared on the cache of the
 * specified CacheRegion, or the whole cache is cleared if no key is given.
 *
 * @see net.rim.wica.ag.base.cache.CacheInvalidationSender
 */
class CacheInvalidationListener implements HttpServlet {

    private static final Log LOGGER = LogFactory.getLog(CacheInvalidationListener.class);

    /**
     * Invoked when an HTTP request is received at the path to which this servlet is mapped.
     *
     * @param httpRequest  the HTTP request carrying the invalidation message.
     * @param httpResponse context object representing the HTTP response to be sent.
     */
    @Override
    public void receive(HttpRequest httpRequest, HttpResponse httpResponse) {
        byte[] payload = httpRequest.getBody();
        CacheInvalidationMessage message = new CacheInvalidationMessage();
        try {
            // If the body cannot be decoded, a BinaryStreamException is thrown and only logged.
            // Nothing is cleared and the response is left untouched.
            message.unpack(payload);
            CacheService cacheService = CacheServiceFactory.getInstance().createCacheService();
            // The region is rebuilt from its name on this node. A region for which no cache was
            // ever created locally yields null, and the message is then dropped.
            Cache cache = cacheService.getCache(message.getRegion());

            if (cache != null) {
                CacheKey key = message.getKey();
                // A null key means the sender used the region-only send, so the whole cache is
                // emptied.
                if (key == null) {
                    cache.clearAll();
                } else {
                    cache.clear(key);
                }
            }
        } catch (BinaryStreamException e) {
            LOGGER.error("Failed to receive cache invalidation message", e);
        }
    }

    /**
     * Notifies the servlet that an exception was thrown while processing an HTTP call. Errors are ignored.
     *
     * @param t an unhandled exception that was thrown while servicing a request.
     */
    public void onError(Throwable t) {
    }
}
