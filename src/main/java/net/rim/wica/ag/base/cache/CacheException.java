/*
 * Checked exception a cache throws when building a missing value fails. It wraps whatever the
 * CacheBuilder threw, and callers take that back with getCause to rethrow their own exception.
 */
package net.rim.wica.ag.base.cache;

/**
 * Thrown when a cache cannot supply a value.
 */
public class CacheException extends Exception
{
    /**
     * @param cause the failure of the cache builder.
     */
    public CacheException(Throwable cause)
    {
        super(cause);
    }
}
