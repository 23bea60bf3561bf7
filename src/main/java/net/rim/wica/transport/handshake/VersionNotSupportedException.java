package net.rim.wica.transport.handshake;

/**
 * Thrown when a handshake message has a version outside the supported range.
 */
public class VersionNotSupportedException extends Exception
{
}
