/*
 * Immutable value that pairs a registered device's ID with a flag marking whether this was its
 * first handshake. Both fields are set only in the constructor and are read back through the
 * getters.
 */
package net.rim.wica.ag.services.device.registration;

/**
 * Class that bundles some post registration information
 */

public class DeviceRegistrationReceipt {
	
	private long _deviceId;
	private boolean _firstHandshake;
	
	/**
	 * Contructs a receipt
	 * 
	 * @param  deviceId, ID of the registered device
	 * @param  firstHandshake, true if this is the first handshake
	 */
	
	public DeviceRegistrationReceipt(long deviceId, boolean firstHandshake) {
		// There is no validation, so any long, including zero or a negative value, is stored as
		// given.
		_deviceId = deviceId;
		_firstHandshake = firstHandshake;
	}
	
	/**
	 * Get device ID
	 * 
	 * @return deviceId
	 */
	public long getDeviceId() {
		return _deviceId;
	}
	/**
	 * Get first handshake status
	 * 
	 * @return boolean
	 */
	public boolean isFirstHandshake() {
		return _firstHandshake;
	}
}
