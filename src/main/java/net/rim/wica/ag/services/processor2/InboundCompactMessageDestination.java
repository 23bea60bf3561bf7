/*
 * Receives compact byte payloads from the front-line inbound messaging system, grouped by device
 * ID, and expands each payload into device messages. For each delivery only the first queued
 * payload is handled and the rest are rolled back. The payload is parsed by MessageFactory, then
 * logged and profiled message by message. It is then passed with its committable message to an
 * InboundMessageBundle for sending; a parse failure is logged and committed. The device ID alone
 * serves as identity, hash, distribution criterion and serialized form.
 */
package net.rim.wica.ag.services.processor2;

import java.util.List;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.util.SerializationException;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.stream.BinaryInputStream;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.base.stream.BinaryStreamException;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageException;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.message.MessageFromDevice;
import net.rim.wica.ag.services.profiler.MessagingProfiler;
import net.rim.wica.ag.services.profiler.ProfilerService;
import net.rim.wica.ag.services.profiler.ProfilerServiceFactory;

import org.apache.commons.logging.Log;

/**
 * This class is intended to bundle destination oriented messaging functions.
 * Every compact message belongs to the same destination as long as the device ID
 * of the compact destination is the same.
 * 
 */
public class InboundCompactMessageDestination implements Destination {
	/* the device Id */
	private long _deviceID;
	
	/* logger */
	private static final Log LOGGER = LogFactory.getLog(InboundCompactMessageDestination.class);

	public InboundCompactMessageDestination() {
		
	}
	
	public InboundCompactMessageDestination(long deviceID) {
		// A destination made with the default constructor has device ID 0 until deserialize sets
		// it.
		_deviceID = deviceID;
	}
	
	/**
	 * Returns the device id
	 * 
	 * @return the device id
	 */
	long getDeviceID() {
		return _deviceID;
	}
	
	/**
	 * Return a hash-code for this CompactDestination.
     *
	 * @return int - the hash-code for this destination
	 */
	public int hashCode()
	{
		// Hashes the decimal text of the ID, so 12345 is hashed as "12345"; this agrees with
		// equals, which compares only the ID.
		StringBuffer sb = new StringBuffer();
		sb.append(_deviceID);
		       
        return sb.toString().hashCode();
	}
	
	/**
	 * Determine whether two compact message destinations are equal based on their internal contents.
	 * 
	 *@param obj - the object to be compared for equality
	 *@return true if the compact message destinations are the equal else false
	 */
    public boolean equals(Object obj)
    {
       if (!(obj instanceof InboundCompactMessageDestination))
       {
    	   return false;
       }
       
       InboundCompactMessageDestination dest = (InboundCompactMessageDestination)obj;
       
       return _deviceID == dest._deviceID;
    }

	/**
	 * There is no empty check here, so remove(0) needs at least one message. The first message is
	 * taken out of the caller's list and every other one is rolled back with a null cause.
	 */
	public void receive(List<CommittableMessage> messages) {
		// only the first message will be processed, the others in the list must be
		// rolled back.
		CommittableMessage message = messages.remove(0);
		// The cast assumes the first message wraps a CompactMessage.
		CompactMessage cm = (CompactMessage)message.getMessage();
		
		for (CommittableMessage msg : messages)
		{
			msg.rollback(null);
		}

		// The message is committed here only on MessageException. On success it is neither
		// committed nor rolled back here; it is handed to the bundle along with the parsed
		// messages.
		try {
			// create message objects from a compact message
			MessageFromDevice[] deviceMessages = MessageFactory
					.createMessageFromDevice(cm.getPayload());
			logMessagesFromDeviceReceived(deviceMessages);
			
			// profile the device messages
			profiling(deviceMessages);
			
			// create and send bundle
			InboundMessageBundle imb = new InboundMessageBundle(message, deviceMessages);			
			imb.send();
		} catch (MessageException e) {
			logMessageError(e);
			
			message.commit();
		} 
	}

	/**
	 * The profiler is looked up once per call, and checkpoint 0 is recorded for every device
	 * message while profiling is on.
	 */
	private void profiling(MessageFromDevice[] deviceMessages) {
		// Get profiler.
		ProfilerService profiler = ProfilerServiceFactory.createProfilerService();

		for (MessageFromDevice dm : deviceMessages)
		{
			// These checks run only when Java assertions are enabled; they require each parsed
			// message to have an address and type 0.
			assert dm.getDeviceAddress() != null;
			assert dm.getType() == Message.WICLET_MESSAGE_REQUEST;

			// Store time-stamp.
			if (profiler.isProfiling())
			{
				MessagingProfiler msgProfiler = profiler.getMessagingProfiler();
				msgProfiler.setCheckpoint(MessagingProfiler.CHECKPOINT_RECV_BY_SERVER, dm);
			}
		}
	}
	
	/**
	 * The ID is returned boxed, so distribution happens per device, the same device-level grouping
	 * BackendDestination uses.
	 */
	public Object getDistributionCriteria() {
		return _deviceID;
	}

	public byte[] serialize() throws SerializationException {
		// Serialize this message.
		BinaryOutputStream bos = new BinaryOutputStream();

		try
		{
			// Only the device ID is written, and deserialize reads back the same single long.
			bos.writeLong(_deviceID);
		} 
		catch (BinaryStreamException e)
		{
			throw new SerializationException(e);
		}

		return bos.toByteArray();
	}
	
	public void deserialize(byte[] bytes) throws SerializationException {
		// Deserialize into this object.
		try
		{
			BinaryInputStream bis = new BinaryInputStream(bytes);
           
			_deviceID = bis.readLong();
		} 
		catch (BinaryStreamException e)
		{
			throw new SerializationException(e);
		}
	}
    /**
     * Creates and logs a warning message.
     * 
     * @param e The exception
     */
    private void logMessageError(MessageException e)
    {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME, 
                ErrorCode.PROCESSOR_MSG_FROM_DEVICE_INVALID_REQ_PARAM);
        logMsg.addException(e);

        // The PIN comes from the stored device ID, because a payload that failed to parse yields
        // no messages carrying an address.
        logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(_deviceID));
        
        LOGGER.warn(logMsg, e);
    }

    /**
     * Logs a debug message.
     * 
     * @param messages The device messages received.
     */
    private void logMessagesFromDeviceReceived(MessageFromDevice[] messages)
    {
        // Only the first message's PIN and wiclet name are logged, along with the bundle size, so
        // an empty array is skipped rather than indexed.
        if ((messages.length > 0) && LOGGER.isDebugEnabled())
        {
            LogMessage logMsg = LogUtil.createLogMessage(
                    ErrorCode.PROCESSOR_SERVICE_NAME, ErrorCode.PROCESSOR_RECEIVED_MSG_FROM_DEVICE);
            logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, messages[0].getDeviceAddress().getDevicePIN());
            logMsg.addParm(ErrorCode.PARM_WICLET_NAME, messages[0].getDeviceAddress().getWicletName());
            logMsg.addParm(ErrorCode.PARM_BUNDLE_SIZE, messages.length);
            LOGGER.debug(logMsg);
        }
    }
}
