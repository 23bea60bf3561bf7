/*
 * The Ok message: [5][message version][device id][server id][first handshake][nonce]
 * [server versions][MAC].
 */
package net.rim.wica.transport.handshake;

import net.rim.wica.transport.security.SecurityProvider;

/**
 * Holds the body fields of an Ok message. The _nonce it reads and writes is inherited, not
 * declared here.
 */
public class OkV1_1 extends SignedMessageBase implements OkV1
{
    /**
     * HandshakeMessageFactory compares this value with a received message's first byte to choose
     * this class.
     */
    static final byte TYPE = 5;

    private long _deviceId;
    private long _serverId;
    private boolean _firstHandshake;
    private byte[] _serverVersions;

    /**
     * Parses a received Ok message.
     */
    public OkV1_1(byte[] message, SecurityProvider sp) throws HandshakeMessageException
    {
        super(message, sp);
    }

    /**
     * Creates an Ok message to send.
     */
    public OkV1_1(SecurityProvider sp, int messageVersion)
    {
        super(sp, messageVersion);
    }

    protected byte getType()
    {
        return TYPE;
    }

    /**
     * Reads in the same order writeContents writes: two 8-byte big-endian ids, one flag byte, then
     * the nonce and the server versions, each as a 2-byte length (0xFFFF for null) followed by the
     * bytes. Any nonzero flag byte reads as true, and a message that is cut short throws
     * HandshakeMessageException.
     */
    protected void readContents(HandshakeMessageBuffer hmb) throws HandshakeMessageException
    {
        _deviceId = hmb.readLong();
        _serverId = hmb.readLong();
        _firstHandshake = hmb.readByte() != 0;
        _nonce = hmb.readBytes();
        _serverVersions = hmb.readBytes();
    }

    /**
     * Must mirror readContents field by field, or parsing breaks. The flag is written as 1 or 0,
     * and an array of 65535 bytes or more makes writeBytes throw.
     */
    protected void writeContents(HandshakeMessageBuffer hmb) throws HandshakeMessageException
    {
        hmb.writeLong(_deviceId);
        hmb.writeLong(_serverId);
        hmb.writeByte((byte)(_firstHandshake ? 1 : 0));
        hmb.writeBytes(_nonce);
        hmb.writeBytes(_serverVersions);
    }

    public long getDeviceId()
    {
        return _deviceId;
    }

    public void setDeviceId(long deviceId)
    {
        _deviceId = deviceId;
    }

    public long getServerId()
    {
        return _serverId;
    }

    public void setServerId(long serverId)
    {
        _serverId = serverId;
    }

    public boolean firstHandshake()
    {
        return _firstHandshake;
    }

    public void setFirstHandshake(boolean firstHandshake)
    {
        _firstHandshake = firstHandshake;
    }

    public byte[] getServerVersions()
    {
        return _serverVersions;
    }

    /**
     * Stores the caller's array itself, without copying it.
     */
    public void setServerVersions(byte[] serverVersions)
    {
        _serverVersions = serverVersions;
    }
}
