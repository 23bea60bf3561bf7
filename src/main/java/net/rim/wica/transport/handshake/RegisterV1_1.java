/*
 * The Register message: [3][message version][flags, bit 0 reset state][device version][PIN]
 * [RE version][device versions][nonce][keys][MAC]. The keys field is the new registration key and
 * the new reset key, each as a byte array, encrypted with the server's RSA public key.
 */
package net.rim.wica.transport.handshake;

import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.SecurityAlgorithm;
import net.rim.wica.transport.security.SecurityProvider;
import net.rim.wica.transport.security.SecurityProviderException;

public class RegisterV1_1 extends SignedMessageBase implements RegisterV1
{
    static final byte TYPE = 3;

    private boolean _resetState;
    private int _deviceVersion;
    private String _pin;
    private String _reVersion;
    private byte[] _deviceVersions;
    private byte[] _securedKeys;
    private byte[] _rk;
    private byte[] _resetKey;

    /**
     * Parses a received Register message.
     */
    public RegisterV1_1(byte[] message, SecurityProvider sp) throws HandshakeMessageException
    {
        super(message, sp);
    }

    /**
     * Creates a Register message to send; the setters fill it, secure encrypts its keys and sign
     * signs it.
     */
    public RegisterV1_1(SecurityProvider sp, int messageVersion)
    {
        super(sp, messageVersion);
    }

    protected byte getType()
    {
        return TYPE;
    }

    protected void readContents(HandshakeMessageBuffer hmb) throws HandshakeMessageException
    {
        _resetState = (hmb.readByte() & 1) != 0;
        _deviceVersion = hmb.readByte() & 0xff;
        _pin = hmb.readString();
        _reVersion = hmb.readString();
        _deviceVersions = hmb.readBytes();
        _nonce = hmb.readBytes();
        _securedKeys = hmb.readBytes();
    }

    protected void writeContents(HandshakeMessageBuffer hmb) throws HandshakeMessageException
    {
        hmb.writeByte((byte)(_resetState ? 1 : 0));
        hmb.writeByte((byte)_deviceVersion);
        hmb.writeString(_pin);
        hmb.writeString(_reVersion);
        hmb.writeBytes(_deviceVersions);
        hmb.writeBytes(_nonce);
        hmb.writeBytes(_securedKeys);
    }

    public void unsecure(Key privateKey) throws HandshakeMessageException, SecurityProviderException
    {
        if (_securedKeys == null) throw new HandshakeMessageException();
        byte[] keys = _sp.decrypt(_securedKeys, SecurityAlgorithm.RSA, privateKey, null);
        HandshakeMessageBuffer hmb = new HandshakeMessageBuffer(keys);
        _rk = hmb.readBytes();
        _resetKey = hmb.readBytes();
    }

    /**
     * Encrypts the new registration key and reset key for the server.
     *
     * @param serverPublicKey the server's RSA public key
     */
    public void secure(Key serverPublicKey) throws HandshakeMessageException, SecurityProviderException
    {
        HandshakeMessageBuffer hmb = new HandshakeMessageBuffer(64);
        hmb.writeBytes(_rk);
        hmb.writeBytes(_resetKey);
        _securedKeys = _sp.encrypt(hmb.getBytes(), SecurityAlgorithm.RSA, serverPublicKey, null);
    }

    public String getPIN()
    {
        return _pin;
    }

    public void setPIN(String pin)
    {
        _pin = pin;
    }

    public boolean resetState()
    {
        return _resetState;
    }

    public int getDeviceVersion()
    {
        return _deviceVersion;
    }

    public void setDeviceVersion(int deviceVersion)
    {
        _deviceVersion = deviceVersion;
    }

    public String getReVersion()
    {
        return _reVersion;
    }

    public void setReVersion(String reVersion)
    {
        _reVersion = reVersion;
    }

    public byte[] getDeviceVersions()
    {
        return _deviceVersions;
    }

    public void setDeviceVersions(byte[] deviceVersions)
    {
        _deviceVersions = deviceVersions;
    }

    public byte[] getRK()
    {
        return _rk;
    }

    public void setRK(byte[] rk)
    {
        _rk = rk;
    }

    public byte[] getResetKey()
    {
        return _resetKey;
    }

    public void setResetKey(byte[] resetKey)
    {
        _resetKey = resetKey;
    }
}
