package net.rim.wica.transport.handshake;

/**
 * Interface definition for the Failure handshake operation
 */
public interface FailureV1
	extends HandshakeMessage, SerializableHandshakeMessage, SignedHandshakeMessage,
			ReplayProtectedHandshakeMessage

{
	/**
	 * Returns the reason for the failure.
	 * @return The reason for the failure.
	 */
	public String getReason();
	
	/**
	 * Sets the reason for the failure.
	 * @param reason the reason for the failure.
	 */
	public void setReason(String reason);
}
