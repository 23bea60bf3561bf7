package net.rim.wica.ag.services.message;

import net.rim.wica.ag.services.transformer.compactor.DataOutputStream;

/**
 * Specifies the functionality (read: methods) a TransportMessageToDevice must provide to be 
 * compatible with the TransportManager.
 * @see MessageToDeviceBundle
 */
public abstract class TransportMessageToDevice
{
	/**
	 * Constructor that just creates this instance; made protected
	 * to ensure only sub-classes get instantiated.
	 */
	protected TransportMessageToDevice() {
	}

	/**
	 * Gets the output stream for this message.
	 * @return DataOutputStream object for output.
	 */
    public abstract DataOutputStream getDataOutputStream();

	/**
	 * Converts this instance to its bundle equivalent object.
	 * @param deviceToInclude device address for the bundle.
	 * @param securityMode the security mode the bundle's transport bytes are secured with.
	 * @return a Bundle of the same type.
	 */
    public abstract MessageToDeviceBundle createBundle(DeviceAddress deviceToInclude, int securityMode);

	/**
	 * Returns the expected size in bytes of this instance the wire.
	 * @return int wire size in bytes for this message.
	 */
    public abstract int getOTASizeInBytes();

	/**
	 * Sets extra properties of Message.
	 * @param isBackground boolean to set as "is background message".
	 * @param isKeepLast boolean to set as "keep only the last message".
	 */
    public abstract void setMessageFlags(boolean isBackground, boolean isKeepLast);

	/**
	 * Sets the message code.
	 * @param msgCode int for the message code value.
	 */
    public abstract void setMessageCode(int msgCode);

	/**
	 * Gets the message code.
	 * @return int message code value.
	 */
    protected abstract int getMessageCode();

	/**
	 * Returns the byte data array for the message.
	 * @return byte[] will the byte data.
	 */
    public abstract byte[] getPlainPayload();
}
