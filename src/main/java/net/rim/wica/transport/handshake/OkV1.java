package net.rim.wica.transport.handshake;

/**
 * Interface definition for the Ok handshake operation
 */
public interface OkV1
	extends HandshakeMessage, SerializableHandshakeMessage, SignedHandshakeMessage,
			ReplayProtectedHandshakeMessage

{
	/**
	 * Returns the ID of the device in question.
	 * @return The ID of the device in question.
	 */
	public long getDeviceId();
	
	/**
	 * Sets the ID of the device in question.
	 * @param deviceId The ID of the device in question.
	 */
	public void setDeviceId(long deviceId);
	
	/**
	 * Returns the ID of the server.
	 * @return The ID of the server
	 */
	public long getServerId();
	
	/**
	 * Sets the ID of the server.
	 * @param serverId The ID of the server
	 */
	public void setServerId(long serverId);
	
	/**
	 * Defines whether this is the first handshake operation
	 * of a registration procedure.
	 * @return True if it is the first handshake, otherwise false.
	 */
	public boolean firstHandshake();
	
	/**
	 * Sets whether this is the first handshake operation
	 * of a registration procedure.
	 * @param firstHandshake True if this is the first handshake in registration.
	 */
	public void setFirstHandshake(boolean firstHandshake);
	
	/**
	 * Gets the protocol versions the server is prepared to speak.
	 * @return The server's supported versions.
	 */
	public byte[] getServerVersions();
	
	/**
	 * Sets the protocol versions the server is prepared to speak.
	 * @param serverVersions An array of acceptable versions.
	 */
	public void setServerVersions(byte[] serverVersions);
}
