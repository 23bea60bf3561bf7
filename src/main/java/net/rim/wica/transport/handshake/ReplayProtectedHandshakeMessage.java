package net.rim.wica.transport.handshake;

/**
 * A handshake message that carries a nonce, which the reply to it echoes.
 */
public interface ReplayProtectedHandshakeMessage
{
    public byte[] getNonce();

    public void setNonce(byte[] nonce);
}
