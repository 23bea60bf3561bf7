/*
 * Builds secure messages and hands each to a SecureMessageHandler. A received message names its
 * security version in its first byte; a message to send takes the security version the
 * VersionProvider gives for the device it goes to.
 */
package net.rim.wica.transport.security;

import net.rim.wica.transport.UnsupportedVersionException;
import net.rim.wica.transport.VersionProvider;
import net.rim.wica.transport.VersionProviderException;
import net.rim.wica.transport.internal.security.SecureMessageV1_0;

public class SecureMessageFactory
{
    /** The lowest security version. */
    public static final int MIN_VERSION = 1;

    /** The highest security version. */
    public static final int MAX_VERSION = 2;

    private VersionProvider _versionProvider;
    private KeyProvider _keyProvider;
    private SecurityProvider _securityProvider;
    private SequenceProvider _sequenceProvider;

    public SecureMessageFactory(VersionProvider versionProvider, KeyProvider keyProvider,
                                SecurityProvider securityProvider, SequenceProvider sequenceProvider)
    {
        _versionProvider = versionProvider;
        _keyProvider = keyProvider;
        _securityProvider = securityProvider;
        _sequenceProvider = sequenceProvider;
    }

    /**
     * Parses a received secure message and hands it, not yet verified, to the handler.
     *
     * @param message the received bytes
     * @throws SecureMessageException if the bytes are not a secure message
     * @throws UnsupportedVersionException if its security version is not supported
     */
    public void handleSecureMessage(byte[] message, SecureMessageHandler handler)
        throws SecureMessageException, UnsupportedVersionException
    {
        if (message == null || message.length == 0)
        {
            throw new SecureMessageException("Empty secure message");
        }
        checkVersion(message[0] & 0xff);
        handler.handleMessage(new SecureMessageV1_0(message, _keyProvider, _securityProvider, _sequenceProvider));
    }

    /**
     * Wraps a plain message to send to a device and hands it, not yet secured, to the handler.
     *
     * @param message the plain message
     * @param senderId the id of this end
     * @param deviceId the device the message goes to
     * @throws VersionProviderException if the device's security version cannot be found
     * @throws UnsupportedVersionException if the device's security version is not supported
     */
    public void handleUnsecureMessage(byte[] message, long senderId, long deviceId, SecureMessageHandler handler)
        throws UnsupportedVersionException, SecureMessageException, VersionProviderException
    {
        int version = _versionProvider.getSecurityVersion(deviceId);
        checkVersion(version);
        handler.handleMessage(new SecureMessageV1_0(version, message, senderId, deviceId,
                                                    _keyProvider, _securityProvider, _sequenceProvider));
    }

    private void checkVersion(int version) throws UnsupportedVersionException
    {
        if (version < MIN_VERSION || version > MAX_VERSION)
        {
            throw new UnsupportedVersionException();
        }
    }
}
