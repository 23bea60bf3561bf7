/*
 * Splits an incoming version 1 transport message into one MessageFromDevice_TM1 for each message
 * it contains. The count in the common header decides the path. A count of one wraps the transport
 * message directly, and any other count asks TransportMessageV1 to debundle itself. A failure
 * while debundling is reported as a MessageException with MESSAGE_MALFORMED_COMPACT_MSG.
 */
package net.rim.wica.ag.services.message.v1;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.message.MessageException;
import net.rim.wica.ag.services.message.MessageFromDeviceBundle;
import net.rim.wica.ag.services.message.TransportMessageFromDevice;
import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.TransportMessageV1;

/**
 * Provides the functionality to convert the transport message data into a readable
 * data stream and extract the relevant information (Message ID, Action Code, etc..)
 *
 */
public class MessageFromDeviceBundle_TM1 implements MessageFromDeviceBundle
{
    // recycled error code for debundle error handling
	private static final ErrorCode DEBUNDLE_ERROR = ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;

	/**
	 * The transport message as received; debundle reads it but never replaces it.
	 */
	private TransportMessageV1 _transportMsg;

	/**
	 * Constructor to create transport bundle for incoming messages.
	 * @param transportMsg v1 transport message object.
	 */
	public MessageFromDeviceBundle_TM1(TransportMessageV1 transportMsg) {
		_transportMsg = transportMsg;
	}

	/**
	 * Convert a message bundle into an array of transport messages. If the bundle
	 * only contains one message, a single element array will be returned.
	 * @return an array of converted transport messages.
	 * @throws MessageException if an error occurs converting any one of the messages.
	 */
	public TransportMessageFromDevice[] debundle()throws MessageException {
		int bundleSize = _transportMsg.getCommonHeader().getMessageCount();

		// Exactly one message skips TransportMessageV1.debundle and wraps the original object. Any
		// other count, 0 included, goes through debundle.
		if(bundleSize == 1) {
			return new MessageFromDevice_TM1[]{new MessageFromDevice_TM1(_transportMsg)};
		}
		TransportMessageV1[] transportMsgs = new TransportMessageV1[0];
		try {
			transportMsgs = _transportMsg.debundle();
		}
		catch (TransportMessageException e) {
			// The TransportMessageException is kept as the cause of the MessageException.
			throw new MessageException(DEBUNDLE_ERROR, e);
		}

		// The array size follows what debundle returned, not the header count.
		TransportMessageFromDevice[] deviceMsgs = new MessageFromDevice_TM1[transportMsgs.length];

		for (int i = 0; i < transportMsgs.length; i++) {
			deviceMsgs[i] = new MessageFromDevice_TM1(transportMsgs[i]);
		}

		return deviceMsgs;
	}
}
