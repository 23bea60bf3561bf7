package net.rim.wica.transport.handshake;

/**
 * An Interface describing a generic handshake message.
 */
public interface HandshakeMessage
{
  /**
   * Returns the version of this message.
   * @return the version of this message.
   */
	public int getMessageVersion();
}
