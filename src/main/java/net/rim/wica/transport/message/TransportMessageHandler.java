package net.rim.wica.transport.message;

import net.rim.wica.transport.UnsupportedVersionException;

/**
 * Receives the transport message a TransportMessageFactory built, through the method for its
 * version.
 */
public abstract class TransportMessageHandler
{
    public abstract void handleMessage(TransportMessageV1 message) throws UnsupportedVersionException;

    public abstract void handleMessage(TransportMessageV2 message) throws UnsupportedVersionException;

    public abstract void handleMessage(TransportMessageV3 message) throws UnsupportedVersionException;
}
