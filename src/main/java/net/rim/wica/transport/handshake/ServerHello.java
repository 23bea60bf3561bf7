package net.rim.wica.transport.handshake;

/**
 * Interface definition for the ServerHello handshake operation: the server's answer to a
 * client-hello, naming the protocol version the server will use (-1 for none).
 */
public interface ServerHello extends HandshakeMessage, SerializableHandshakeMessage
{
    public int getServerVersion();

    public void setServerVersion(int serverVersion);
}
