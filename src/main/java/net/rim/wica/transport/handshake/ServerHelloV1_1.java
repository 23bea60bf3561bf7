/*
 * The ServerHello message: [2][message version][server version, signed]; from message version 2
 * on it continues with [server id, 8 bytes][certificate count][each certificate as a byte array].
 */
package net.rim.wica.transport.handshake;

/**
 * Builds the server's hello for sending, or parses one that was received; serialize writes the
 * same layout that the byte constructor reads. The message version decides the form: below 2, only
 * the type, message version and server version are sent, and from 2 on the server id and a
 * certificate chain follow. Nothing is signed, and the setters share the fields with no checks, so
 * a changed message version also changes what serialize writes.
 */
public class ServerHelloV1_1 implements ServerHelloV1
{
    static final byte TYPE = 2;

    private int _messageVersion;
    private int _serverVersion;
    private long _serverId;
    /**
     * Starts empty so that a version 2 message sent without a chain writes a certificate count of
     * 0.
     */
    private EncodedCertificate[] _chain = new EncodedCertificate[0];

    /**
     * Creates a ServerHello to send.
     */
    public ServerHelloV1_1(int messageVersion)
    {
        _messageVersion = messageVersion;
    }

    /**
     * Parses a received ServerHello.
     */
    public ServerHelloV1_1(byte[] message) throws HandshakeMessageException
    {
        HandshakeMessageBuffer hmb = new HandshakeMessageBuffer(message);
        if (hmb.readByte() != TYPE) throw new HandshakeMessageException();
        // Read unsigned, so the byte 0xC8 gives 200 and takes the long form.
        _messageVersion = hmb.readByte() & 0xff;
        // Read signed, so the byte 0xFF comes back as -1, the no-version value.
        _serverVersion = hmb.readByte();
        if (_messageVersion >= 2)
        {
            _serverId = hmb.readLong();
            _chain = new EncodedCertificate[hmb.readByte() & 0xff];
            for (int i = 0; i < _chain.length; i++) _chain[i] = new EncodedCertificate(hmb.readBytes());
        }
    }

    public int getMessageVersion()
    {
        return _messageVersion;
    }

    public int getServerVersion()
    {
        return _serverVersion;
    }

    public void setServerVersion(int serverVersion)
    {
        _serverVersion = serverVersion;
    }

    public long getServerId()
    {
        return _serverId;
    }

    public void setServerId(long serverId)
    {
        _serverId = serverId;
    }

    public EncodedCertificate[] getServerCertificateChain()
    {
        return _chain;
    }

    public void setServerCertificateChain(EncodedCertificate[] chain)
    {
        _chain = chain;
    }

    public byte[] serialize() throws HandshakeMessageException
    {
        HandshakeMessageBuffer hmb = new HandshakeMessageBuffer(256);
        hmb.writeByte(TYPE);
        hmb.writeByte((byte)_messageVersion);
        hmb.writeByte((byte)_serverVersion);
        if (_messageVersion >= 2)
        {
            // The count is one byte, so 256 certificates would be cast to 0 and the reader would
            // stop early.
            if (_chain.length > 255) throw new HandshakeMessageException();
            hmb.writeLong(_serverId);
            hmb.writeByte((byte)_chain.length);
            for (int i = 0; i < _chain.length; i++) hmb.writeBytes(_chain[i].getCertificate());
        }
        return hmb.getBytes();
    }
}
