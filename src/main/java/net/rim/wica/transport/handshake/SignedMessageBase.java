/*
 * What the signed handshake messages share: the message version, the nonce and the MAC that
 * follows the contents. A message is [type][message version][contents][MAC as a byte array]; the
 * MAC covers every byte before it. A received message keeps its bytes, so serialize gives them
 * back unchanged and the MAC is checked against what was received.
 */
package net.rim.wica.transport.handshake;

import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.SecurityAlgorithm;
import net.rim.wica.transport.security.SecurityProvider;
import net.rim.wica.transport.security.SecurityProviderException;

abstract class SignedMessageBase implements HandshakeMessage, SerializableHandshakeMessage,
    SignedHandshakeMessage, ReplayProtectedHandshakeMessage
{
    protected SecurityProvider _sp;
    protected int _messageVersion;
    protected byte[] _nonce;
    private byte[] _signature;
    /** The received message, or null for one built here. */
    private byte[] _received;
    private int _signedLength;

    protected SignedMessageBase(SecurityProvider sp, int messageVersion)
    {
        _sp = sp;
        _messageVersion = messageVersion;
    }

    /**
     * Parses a received message.
     */
    protected SignedMessageBase(byte[] message, SecurityProvider sp) throws HandshakeMessageException
    {
        _sp = sp;
        _received = message;
        HandshakeMessageBuffer hmb = new HandshakeMessageBuffer(message);
        if (hmb.readByte() != getType()) throw new HandshakeMessageException();
        _messageVersion = hmb.readByte() & 0xff;
        readContents(hmb);
        _signedLength = hmb.position();
        _signature = hmb.readBytes();
        if (hmb.position() != message.length) throw new HandshakeMessageException();
    }

    /**
     * @return the type byte of the message
     */
    protected abstract byte getType();

    protected abstract void readContents(HandshakeMessageBuffer hmb) throws HandshakeMessageException;

    protected abstract void writeContents(HandshakeMessageBuffer hmb) throws HandshakeMessageException;

    public int getMessageVersion()
    {
        return _messageVersion;
    }

    public byte[] getNonce()
    {
        return _nonce;
    }

    public void setNonce(byte[] nonce)
    {
        _nonce = nonce;
    }

    public void sign(Key key) throws HandshakeMessageException, SecurityProviderException
    {
        _signature = _sp.sign(signedBytes(), SecurityAlgorithm.HMAC_SHA1, key);
    }

    public boolean verifySignature(Key key) throws HandshakeMessageException, SecurityProviderException
    {
        if (_signature == null || _signature.length == 0) return false;
        return _sp.verifySignature(signedBytes(), _signature, SecurityAlgorithm.HMAC_SHA1, key);
    }

    public byte[] serialize() throws HandshakeMessageException
    {
        if (_received != null) return _received;
        HandshakeMessageBuffer hmb = new HandshakeMessageBuffer(128);
        write(hmb);
        hmb.writeBytes(_signature == null ? new byte[0] : _signature);
        return hmb.getBytes();
    }

    private byte[] signedBytes() throws HandshakeMessageException
    {
        if (_received != null)
        {
            byte[] signed = new byte[_signedLength];
            System.arraycopy(_received, 0, signed, 0, _signedLength);
            return signed;
        }
        HandshakeMessageBuffer hmb = new HandshakeMessageBuffer(128);
        write(hmb);
        return hmb.getBytes();
    }

    private void write(HandshakeMessageBuffer hmb) throws HandshakeMessageException
    {
        hmb.writeByte(getType());
        hmb.writeByte((byte)_messageVersion);
        writeContents(hmb);
    }
}
