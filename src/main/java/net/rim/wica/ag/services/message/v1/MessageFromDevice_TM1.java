/*
 * Wraps one version 1 transport message as a TransportMessageFromDevice. The sender's device ID
 * and wiclet ID come from the common header, while the operation code comes from the message
 * header. The typed reader and the raw payload both come from the same wrapped message.
 */
package net.rim.wica.ag.services.message.v1;

import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.TransportMessageFromDevice;
import net.rim.wica.ag.services.transformer.compactor.DataInputStream;
import net.rim.wica.transport.message.TransportMessageV1;

/**
 * MessageFromDevice_TM1 provides version 1 TM functionality for messages sent from the device.
 * @see TransportMessageFromDevice
 */

public class MessageFromDevice_TM1 extends TransportMessageFromDevice
{
	private TransportMessageV1 _transportMsg;

	/**
	 * Constructor for sent messages.
	 * @param transportMsg v1 transport message object.
	 */
	public MessageFromDevice_TM1(TransportMessageV1 transportMsg) {
		// The address has to be built inside the super call, before the field is set, because
		// super must be the first statement.
		super(new DeviceAddress(transportMsg.getCommonHeader().getSenderId(),
                                transportMsg.getCommonHeader().getWicletId()));

		_transportMsg = transportMsg;
	}

	/**
	 * Gets DataInputStream for this message.
	 * @return DataInputStream reader of this object.
	 * @see TransportMessageFromDevice.getDataInputStream
	 */
    public DataInputStream getDataInputStream() {
        // Creates a new reader on every call, over the message's data stream, and passes the whole
        // transport message as the payload that its toByteArray serializes.
        return new DataInputStream_TM1(_transportMsg.getDataStream(), _transportMsg);
    }

	/**
	 * Get the contents of the message.
	 * @return Byte array of the contents.
	 * @see TransportMessageFromDevice.getPlainPayload
	 */
    public byte[] getPlainPayload() {
        // Serializes the whole transport message, not only its data stream.
        return _transportMsg.serialize();
    }

	/**
	 * Gets message code of the message sent from the device.
	 * @return message code of the message.
	 * @see TransportMessageFromDevice.getOperationCode
	 */
    public int getOperationCode() {
        // Read from the per-message header, not from the common header that supplies the address.
        return _transportMsg.getMessageHeader().getMessageCode();
    }
}
