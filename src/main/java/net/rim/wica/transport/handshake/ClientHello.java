package net.rim.wica.transport.handshake;

/**
 * Interface definition for the ClientHello handshake operation
 */
public interface ClientHello extends HandshakeMessage, SerializableHandshakeMessage
{	
	/**
	 * Returns the version of the protocol that the device supports.
	 * @return The supported version of the device.
	 */
	public int getDeviceVersion();
	
	/**
	 * Sets the version of the protocol that the device supports.
	 * @param deviceVersion the supported version of the device.
	 */
	public void setDeviceVersion(int deviceVersion);
}
