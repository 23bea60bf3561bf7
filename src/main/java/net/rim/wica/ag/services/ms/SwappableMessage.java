/*
 * Holds one swap-page entry as read by swapPageIn: the element id and its serialized message
 * bytes, stored by reference as given.
 */
package net.rim.wica.ag.services.ms;

/**
 *
 * Interchange data class used to pass serialized messages to and from message swap provider.
 *
 */
class SwappableMessage {
    /** unique id */
    private long _id;

    /** serialized message (not-encrypted) */
    private byte[] _payload;

    SwappableMessage(final long id, final byte[] payload) {
        _id = id;
        _payload = payload;
    }

    byte[] getPayload() { return _payload; }

    long getId() { return _id; }
}
