package net.rim.wica.transport.handshake;

/**
 * Interface definition for the version 1 ClientHello handshake operation.
 */
public interface ClientHelloV1 extends ClientHello
{	
}
