package net.rim.wica.transport;

/**
 * An interface defining a version provider that can
 * provide the version of the transport protocol and the security stack
 * used on a device.
 */
public interface VersionProvider
{
	/**
	 * Returns the version of the transport message supported on this device.
	 * @param deviceId The identifier of the device whose version is being queried.
	 * @return the version of the transport message supported on this device
	 */
	public int getTransportMessageVersion(long deviceId) throws VersionProviderException;
	
	/**
	 * Returns the version of the security stack supported on this device.
	 * @param deviceId The identifier of the device whose version is being queried.
	 * @return the version of the security stack supported on this device
	 */
	public int getSecurityVersion(long deviceId) throws VersionProviderException;
}
