/*
 * Builds transport messages and hands each to a TransportMessageHandler through the method for its
 * version. A serialized message names its version in its first byte (the common header's
 * version); an empty message for a device takes the transport version the VersionProvider gives
 * for that device.
 */
package net.rim.wica.transport.message;

import net.rim.wica.transport.UnsupportedVersionException;
import net.rim.wica.transport.VersionProvider;
import net.rim.wica.transport.VersionProviderException;
import net.rim.wica.transport.internal.message.TransportMessageV1_0;
import net.rim.wica.transport.internal.message.TransportMessageV2_0;
import net.rim.wica.transport.internal.message.TransportMessageV3_0;

public class TransportMessageFactory
{
    /** The lowest transport message version. */
    public static final int MIN_VERSION = 1;

    /** The highest transport message version. */
    public static final int MAX_VERSION = 3;

    private VersionProvider _versionProvider;

    /**
     * @param versionProvider gives the transport message version of each device
     */
    public TransportMessageFactory(VersionProvider versionProvider)
    {
        _versionProvider = versionProvider;
    }

    /**
     * Parses a serialized (plain) transport message and hands it to the handler.
     *
     * @param message the serialized message
     * @param handler receives the message
     * @throws TransportMessageException if the message is malformed
     * @throws UnsupportedVersionException if no message of its version can be built
     */
    public void handleMessage(byte[] message, TransportMessageHandler handler)
        throws TransportMessageException, UnsupportedVersionException
    {
        if (message == null || message.length == 0)
        {
            throw new TransportMessageException(0);
        }
        int version = message[0] & 0xff;
        switch (version)
        {
        case 1:
            handler.handleMessage((TransportMessageV1)new TransportMessageV1_0(message));
            break;
        case 2:
            handler.handleMessage((TransportMessageV2)new TransportMessageV2_0(message));
            break;
        case 3:
            handler.handleMessage((TransportMessageV3)new TransportMessageV3_0(message));
            break;
        default:
            throw new UnsupportedVersionException();
        }
    }

    /**
     * Creates an empty message of the device's transport version and hands it to the handler.
     *
     * @param deviceId the device the message is for
     * @param handler receives the message
     * @throws UnsupportedVersionException if no message of the device's version can be built
     * @throws VersionProviderException if the device's version cannot be found
     */
    public void handleMessage(long deviceId, TransportMessageHandler handler)
        throws UnsupportedVersionException, VersionProviderException
    {
        int version = _versionProvider.getTransportMessageVersion(deviceId);
        switch (version)
        {
        case 1:
            handler.handleMessage((TransportMessageV1)new TransportMessageV1_0());
            break;
        case 2:
            handler.handleMessage((TransportMessageV2)new TransportMessageV2_0());
            break;
        case 3:
            handler.handleMessage((TransportMessageV3)new TransportMessageV3_0(-1));
            break;
        default:
            throw new UnsupportedVersionException();
        }
    }
}
