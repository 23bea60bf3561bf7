package net.rim.wica.ag.base.cache;

/**
 * A {@code CacheBuilder} builds an object associated with a specified key
 * for store in a {@code Cache}
 * @param <T> the type of key object used
 * @param <V> The type of value cached
 */
public interface CacheBuilder<T extends CacheKey, V>
{
    /**
     * Builds the cache object.  Null is returned, if the object associated with
     * the specified key can not be built.
     * @param key the cache key which identifies the object to build
     * @return The cache object.  Null is returned, if the object can not be built.
     * @throws Exception If there is a problem associated with the build
     */
    V get(T key) throws Exception;
}
