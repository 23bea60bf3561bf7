/*
 * A singleton entry point. Every call hands out the same ClusterAwareCacheService, so all callers
 * share one set of caches.
 */
package net.rim.wica.ag.services.cache;

/**
 * Factory for creating the cache service instance for use in the application server.
 */
public class CacheServiceFactory {

  private static final CacheServiceFactory INSTANCE = new CacheServiceFactory();

  private CacheServiceFactory() {
  }

  public static CacheServiceFactory getInstance() {
    return INSTANCE;
  }

  public CacheService createCacheService() {
    return ClusterAwareCacheService.getInstance();
  }

}
