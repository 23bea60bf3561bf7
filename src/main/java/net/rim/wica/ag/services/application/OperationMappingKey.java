/*
 * Identifies an operation mapping by the pair of a wiclet id and a message code, for use as a
 * cache key; equality, hashing and the string ID all derive from exactly these two values.
 */
package net.rim.wica.ag.services.application;

import java.io.Serializable;

import net.rim.wica.ag.base.cache.CacheKey;

/**
 * composite key used to identify operation mapping (wicletId, messageCode)
 */
public class OperationMappingKey implements CacheKey, Serializable {
    private long _wicletId;
    private int _messageCode;

    public OperationMappingKey(long wicletId, int messageCode) {
        _wicletId = wicletId;
        _messageCode = messageCode;
    }

    public long getWicletId() {
        return _wicletId;
    }

    public int getMessageCode() {
        return _messageCode;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof OperationMappingKey)) {
            return false;
        }
        OperationMappingKey otherKey = (OperationMappingKey)o;
        if (_wicletId == otherKey._wicletId && _messageCode == otherKey._messageCode) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Adds the two values and truncates the sum to int, so (5, 3) hashes to 8; other pairs
        // such as (6, 2) share that hash and are told apart by equals.
        return (int)(_wicletId + _messageCode);
    }

    /**
     * Gets the id of the key.  This method is used by caches that
     * store string-based keys, for example.
     *
     * @return the cache key
     */
    public String getID() {
        return _wicletId + "_" + _messageCode;
    }
}
