/*
 * Carries one invalidation request between nodes and converts it to and from bytes. pack writes
 * the region name and then the key ID, or a null string when there is no key. unpack reads the
 * same two strings back in the same order. Only the names cross the wire, never the sender's own
 * objects.
 */
package net.rim.wica.ag.services.cache;

import net.rim.wica.ag.base.cache.CacheKey;
import net.rim.wica.ag.base.cache.CacheRegion;
import net.rim.wica.ag.base.cache.DefaultCacheKey;
import net.rim.wica.ag.base.stream.BinaryInputStream;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.base.stream.BinaryStreamException;

/**
 * Represents a message for cache invalidation.
 * A message specifies a cache region to be invalidated,
 * and optionally a cache key.
 */
class CacheInvalidationMessage {
    private CacheRegion _region;
    private CacheKey _key;

    public CacheInvalidationMessage(CacheRegion region, CacheKey key) {
        _region = region;
        _key = key;
    }

    public CacheInvalidationMessage(CacheRegion region) {
        this(region, null);
    }

    /**
     * Produces an empty message that is meant to be filled by unpack before use.
     */
    public CacheInvalidationMessage() {
        this(null, null);
    }

    public CacheRegion getRegion() {
        return _region;
    }

    public CacheKey getKey() {
        return _key;
    }

    /**
     * Performs serialization of this object.
     *
     * @return A byte-array containing the binary serialized representation of this object.
     * @throws BinaryStreamException if any exceptional condition occurs.
     */
    public byte[] pack() throws BinaryStreamException {
        BinaryOutputStream bos = new BinaryOutputStream();
        // Throws NullPointerException when the region is null, as it is on a message made with the
        // no-argument constructor and never unpacked.
        bos.writeString(_region.getName());
        if (_key != null) {
            bos.writeString(_key.getID());
        } else {
            // The second field is always written, so unpack reads the same two-string layout
            // whether or not a key is present.
            bos.writeString(null);
        }
        return bos.toByteArray();
    }

    /**
     * Performs deserialization from the given byte array into this object. The
     * byte array must have been created by a previous call to pack().
     *
     * @param byteData The byte array with which to update this object's state.
     * @throws BinaryStreamException if any exceptional condition occurs.
     */
    public void unpack(byte[] byteData) throws BinaryStreamException {
        BinaryInputStream bis = new BinaryInputStream(byteData);
        String regionName = bis.readString();
        _region = new CacheRegion(regionName);
        String keyID = bis.readString();
        if (keyID != null) {
            // Whatever concrete key type the sender used, the receiver gets a DefaultCacheKey that
            // carries only its ID.
            _key = new DefaultCacheKey(keyID);
        } else {
            _key = null;
        }
    }
}
