package net.rim.wica.transport.security;

/**
 * A transport message with its security: a received message is checked by verifySecurity before
 * its plain payload is read; a message to send is secured by secure, after which getPayload gives
 * the bytes to send.
 */
public interface SecureMessageV1
{
    /**
     * @return the id of the sender; of a received message it can be read before verification
     */
    public long getSenderId();

    /**
     * @return the security mode: 0 none, 1 encrypted and authenticated, 2 authenticated
     */
    public int getSecurityMode();

    /**
     * Checks the authenticity and freshness of a received message and decrypts its payload.
     *
     * @throws SecureMessageException if the message is not authentic, is a replay or cannot be read
     */
    public void verifySecurity() throws SecureMessageException;

    /**
     * Secures a message to send.
     *
     * @param securityMode 0 none, 1 encrypted and authenticated, 2 authenticated
     * @throws SecureMessageException if the message cannot be secured
     */
    public void secure(int securityMode) throws SecureMessageException;

    /**
     * @return the plain payload of a verified received message, or the secured bytes of a secured
     *         message to send
     * @throws SecureMessageException if a received message has not been verified
     */
    public byte[] getPayload() throws SecureMessageException;
}
