/*
 * Base class for messages received from a device. The sender's DeviceAddress is fixed at
 * construction, and subclasses supply the typed input stream, the operation code and the
 * serialized payload. MessageFromDevice_TM1 builds that address from the transport header's sender
 * and wiclet IDs. MessageUtil.MessageLogger reads the address to log the device PIN and app name.
 */
package net.rim.wica.ag.services.message;

import net.rim.wica.ag.services.transformer.compactor.DataInputStream;

/**
 * Represents incoming messages over the wire. One message may request execution of one
 * operation, or the results from previously requested execution of one operation.
 * Apparatus implementing this class must be a container for op code and payload data.
 * <p>
 * Additionally, every TransportMessageFromDevice must know the identity of the device 
 * from which the message was received.
 */
public abstract class TransportMessageFromDevice
{
	/** reference to object containing device identity information */
	private DeviceAddress _address;
	
	/**
	 * Constructor which sets the device address for this message; made protected
	 * to ensure only subclasses can be created.
	 * @param address DeviceAddress object of the sending device.
	 */
	protected TransportMessageFromDevice(DeviceAddress address) {
		// Stored as given with no null check, so getDeviceAddress returns whatever the subclass
		// passed.
		_address = address;
	}

	/**
	 * Gets the device address for this message.
	 * @return DeviceAddress object for this message.
	 */
	public DeviceAddress getDeviceAddress() {
		return _address;
	}

	/**
	 * Returns the transport message version of the input data stream.
	 * @return DataInputStream stream.
	 */
    public abstract DataInputStream getDataInputStream();

	/**
	 * Gets the message code for ths message.
	 * @return int with message code.
	 */
    public abstract int getOperationCode();

	/**
	 * Returns the byte data array for the message.
	 * @return byte[] will the byte data.
	 */
    public abstract byte[] getPlainPayload();
}
