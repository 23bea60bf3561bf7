package net.rim.wica.transport.handshake;

import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.SecurityProviderException;

/**
 * A handshake message that carries a MAC of its contents under a registration key.
 */
public interface SignedHandshakeMessage
{
    /**
     * Signs the contents of the message with the key.
     */
    public void sign(Key key) throws HandshakeMessageException, SecurityProviderException;

    /**
     * @return true if the message was signed with the key
     */
    public boolean verifySignature(Key key) throws HandshakeMessageException, SecurityProviderException;
}
