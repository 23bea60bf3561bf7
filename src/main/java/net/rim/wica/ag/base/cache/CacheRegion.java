/*
 * Names a cache. The name keys the factory's cache map and prefixes the LocalCache capacity
 * property.
 */
package net.rim.wica.ag.base.cache;

/**
 * Defines cache identifier.
 *
 */
public class CacheRegion
{
    private String _name;

    public CacheRegion(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }
}
