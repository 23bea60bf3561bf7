package net.rim.wica.transport.handshake;

import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.SecurityProviderException;

/**
 * Interface definition for the Register handshake operation. The new registration key and reset
 * key travel encrypted with the server's public key and are readable after unsecure.
 */
public interface RegisterV1
    extends HandshakeMessage, SerializableHandshakeMessage, SignedHandshakeMessage,
            ReplayProtectedHandshakeMessage
{
    public String getPIN();

    /**
     * @return true if the device asks the server to reset its state, signing with its reset key
     */
    public boolean resetState();

    /**
     * @return the highest security version the device supports
     */
    public int getDeviceVersion();

    public String getReVersion();

    /**
     * @return the serialized feature versions of the device
     */
    public byte[] getDeviceVersions();

    /**
     * @return the encoded new registration key; null before unsecure
     */
    public byte[] getRK();

    /**
     * @return the encoded new reset key; null before unsecure
     */
    public byte[] getResetKey();

    /**
     * Decrypts the keys of the message.
     *
     * @param privateKey the server's private key
     */
    public void unsecure(Key privateKey) throws HandshakeMessageException, SecurityProviderException;
}
