package net.rim.wica.transport.handshake;

/**
 * Interface definition for the Unregister handshake operation.
 */
public interface UnregisterV1
    extends HandshakeMessage, SerializableHandshakeMessage, SignedHandshakeMessage,
            ReplayProtectedHandshakeMessage
{
    public String getPIN();
}
