package net.rim.wica.transport.security;

import net.rim.wica.transport.UnsupportedVersionException;

/**
 * Receives the secure message a SecureMessageFactory built, through the method for its version.
 */
public abstract class SecureMessageHandler
{
    public abstract void handleMessage(SecureMessageV1 message) throws UnsupportedVersionException;
}
