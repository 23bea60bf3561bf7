package net.rim.wica.transport.security;

/**
 * Supplies the keys that secure the messages between this end and a remote end.
 */
public interface KeyProvider
{
    /**
     * @return the private key of this end
     */
    public Key getPrivateKey() throws KeyProviderException;

    /**
     * @param id the id of the remote end
     * @return its public key; null if it has none
     */
    public Key getRemotePublicKey(long id) throws KeyProviderException;

    /**
     * @param id the id of the remote end
     * @return the registration key shared with it; null if there is none
     */
    public Key getPrimaryRegistrationKey(long id) throws KeyProviderException;

    /**
     * @param id the id of the remote end
     * @return the registration key that was shared with it before the primary one; null if none
     */
    public Key getSecondaryRegistrationKey(long id) throws KeyProviderException;

    /**
     * @param id the id of the remote end
     * @return the key that authorizes a reset of its state; null if there is none
     */
    public Key getResetKey(long id) throws KeyProviderException;
}
