/*
 * The Unregister message: [4][message version][PIN][nonce][MAC].
 */
package net.rim.wica.transport.handshake;

import net.rim.wica.transport.security.SecurityProvider;

/**
 * Parses a received Unregister message. The superclass constructor reads the type and version,
 * calls readContents for the PIN and nonce, then takes the MAC that covers them.
 */
public class UnregisterV1_1 extends SignedMessageBase implements UnregisterV1
{
    static final byte TYPE = 4;

    /**
     * This field has no initializer, because one would run after the superclass constructor's
     * readContents call and overwrite the parsed PIN.
     */
    private String _pin;

    /**
     * Parses a received Unregister message.
     */
    public UnregisterV1_1(byte[] message, SecurityProvider sp) throws HandshakeMessageException
    {
        super(message, sp);
    }

    protected byte getType()
    {
        return TYPE;
    }

    protected void readContents(HandshakeMessageBuffer hmb) throws HandshakeMessageException
    {
        _pin = hmb.readString();
        _nonce = hmb.readBytes();
    }

    protected void writeContents(HandshakeMessageBuffer hmb) throws HandshakeMessageException
    {
        hmb.writeString(_pin);
        hmb.writeBytes(_nonce);
    }

    public String getPIN()
    {
        return _pin;
    }
}
