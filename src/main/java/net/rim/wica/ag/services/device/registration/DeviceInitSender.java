package net.rim.wica.ag.services.device.registration;

/**
 * Reply channel for a device initialization request: a handler reports a success payload, the
 * assigned IDs with the server key, or a 400 or 500 failure. In DeviceInitListener, each call
 * completes the HTTP response.
 */
public interface DeviceInitSender {
	
	/**
	 * send back a byte array payload
	 * 
	 * @param payload
	 */
	public void send(byte[] payload);
	
	/**
	 * send back id and key information
	 * 
	 * @param deviceId
	 * @param serverId
	 * @param serverPublicKey
	 */
	public void send(long deviceId, long serverId, byte[] serverPublicKey);
	
	/**
	 * send bad request 
	 */
	public void sendBadRequestError();
	
	/**
	 * send server internal error
	 */
	public void sendInternalServerError();
}
