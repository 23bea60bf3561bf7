package net.rim.wica.transport.handshake;

/**
 * A handshake message that can be sent in its serialized form.
 */
public interface SerializableHandshakeMessage
{
    /**
     * @return the serialized form of the message
     * @throws HandshakeMessageException if the message cannot be serialized
     */
    public byte[] serialize() throws HandshakeMessageException;
}
