package net.rim.wica.transport.handshake;

/**
 * Exception thrown when a handshake message cannot be created.
 */
public class HandshakeMessageException extends Exception
{
}
