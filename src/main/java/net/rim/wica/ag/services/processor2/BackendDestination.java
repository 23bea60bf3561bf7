/*
 * Groups device messages by device and wiclet, and turns one queued device message at a time into
 * an internal message for a backend connector. The messaging system calls receive with the
 * messages pending for this destination. The first message is transformed by
 * createInternalMessage, profiled, wrapped in an InboundConnectorMessage and sent through a
 * connector chosen by the message's mapping; the others are rolled back. The destination is
 * persisted through serialize and deserialize as two longs, device then wiclet. That same pair
 * drives hashCode and equals.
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
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorFactory;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.ErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.message.MessageFromDevice;
import net.rim.wica.ag.services.message.MessageUtil;
import net.rim.wica.ag.services.monitor.MonitorService;
import net.rim.wica.ag.services.monitor.MonitorServiceFactory;
import net.rim.wica.ag.services.profiler.MessagingProfiler;
import net.rim.wica.ag.services.profiler.ProfilerService;
import net.rim.wica.ag.services.profiler.ProfilerServiceFactory;
import net.rim.wica.ag.services.transformer.compactor.TransformerElementCreationException;
import net.rim.wica.ag.services.transformer.compactor.TransformerException;
import net.rim.wica.common.ErrorCodesConstants;

import org.apache.commons.logging.Log;

/**
 * This class is intended to bundle destination oriented messaging functions.
 * Two messages belong to the same destination if their source device and source Wiclet
 * are the same.
 *
 */
public class BackendDestination implements Destination
{
    /* the destination info */
    private DeviceAddress _deviceAddress;

    private static final Log LOGGER = LogFactory.getLog(BackendDestination.class);
    
    /**
     * The default constructor.
     */
    public BackendDestination()
    {

    }
    
    /**
     * 
     * @param deviceAddress - the backend destination
     */
    public BackendDestination(DeviceAddress deviceAddress)
    {
        // The address is kept as given. hashCode, equals, receive, getDistributionCriteria and
        // serialize all dereference it, so it must be non-null before any of them run.
        _deviceAddress = deviceAddress;
    }
    
    /**
     * Return the device address.
     * 
     * @return the device address
     */
    public DeviceAddress getDeviceAddress()
    {
        return _deviceAddress;
    }

    /**
     * Return a hash-code for this BackendDestination.
     *
     * @return a hash-code for this destination
     */
    public int hashCode()
    {
        // Hashes the text "device_wiclet", built from the same two values equals compares; for
        // device 7 and wiclet 2 the hashed string is "7_2".
        StringBuffer sb = new StringBuffer();
        sb.append(_deviceAddress.getDevice());
        sb.append('_');
        sb.append(_deviceAddress.getWiclet());
        return sb.toString().hashCode();
    }

    /**
     * Determine whether two BackendDestinations are equal based on their internal
     * contents.
     *
     * @param obj - the object to be compared for equality
     * @return true if the backend destinations are the equal else false
     */
    public boolean equals(Object obj)
    {
        // Any object that is not a BackendDestination, including null, is unequal.
        if (!(obj instanceof BackendDestination))
        {
            return false;
        }

        BackendDestination dd = (BackendDestination)obj;

        // Only the device and wiclet values take part, the same pair the hash is built from; any
        // other contents of the DeviceAddress are ignored.
        return ((_deviceAddress.getDevice() == dd._deviceAddress.getDevice()) &&
                (_deviceAddress.getWiclet() == dd._deviceAddress.getWiclet()));

    }

    /**
     * Receive a list of messages for a specific destination. The order of the messages in the
     * list is the same as the order as they are sent. IMPORTANT: It has to rollback all the
     * messages besides the first one (sent first).
     *
     * @param messages - a list of messages
     */
    public void receive(List<CommittableMessage> messages)
    {
        // An empty batch has nothing to process or roll back.
        if (messages.isEmpty())
        {
            return;
        }
        
        // remove(0) takes the oldest message out of the caller's own list, so the loop below sees
        // only the later ones.
        CommittableMessage msg = messages.remove(0);
        
        for (CommittableMessage message : messages)
        {
            // Each later message is rolled back with a null cause, so only one message is handled
            // per call.
            message.rollback(null);
        }
        
        // The cast assumes every message sent to this destination wraps a MessageFromDevice;
        // anything else throws ClassCastException.
        MessageFromDevice mfd = (MessageFromDevice)msg.getMessage();
        
        InternalMessage im = null;
        
        try {
            im = createInternalMessage(mfd);
        }
        catch (TransformerException e)
        {
            // A message that cannot be transformed is logged and then committed rather than rolled
            // back, so the batch ends here.
            logMessageTransformationError(mfd, e);
            msg.commit();
            return;
        }
        
        // Send profiling information.
        profile(im);
        
        // Create connector.
        Connector conn = ConnectorFactory.getInstance().createConnector(
                mfd.getMapping().getConnectorMapping().getConnectorType());

        // The committable message now travels with the connector message: its ack and nack commit
        // it and its expiry rolls it back. For that reason receive does not commit on success.
        ConnectorMessage connMsg = new InboundConnectorMessage(msg, im);
        
        // The connector sees the sender as a principal built from this destination's device and
        // wiclet, not from the message's own address.
        ServerPrincipal p = new ServerPrincipal(_deviceAddress.getDevice(), 
                _deviceAddress.getWiclet());
        
        // Any Throwable from the connector, Errors included, is caught. The failure is logged with
        // the message parameters and the inbound message is committed instead of being left
        // pending.
        try
        {
            // Forward message to connector, if connector throws exception then log it
            // and remove message.
            conn.sendMessage(p, connMsg);
        }
        catch (Throwable t)
        {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME, 
                    ErrorCode.PROCESSOR_PROCESS_MSG_ERROR);

            MessageUtil.addMsgParms(connMsg.getMessage(), logMsg);
            logMsg.addParm(ErrorCode.PARM_ERR_CAUSE, t);
            logMsg.addParm(ErrorCode.PARM_APP_NAME, 
                    connMsg.getMessage().getDeviceAddress().getWicletName());
            
            LOGGER.error(logMsg, t);
            
            msg.commit();
        }
    }
    
    /**
     * Records checkpoint 3 for the internal message only when profiling is on; the profiler
     * service is looked up again on each call.
     */
    private void profile(InternalMessage im)
    {
        // Get profiler.
        ProfilerService profiler = ProfilerServiceFactory.createProfilerService();

        // Log internal message.
        if (profiler.isProfiling())
        {
            profiler.getMessagingProfiler().setCheckpoint(MessagingProfiler.CHECKPOINT_CONNECTOR_INVOKE_REQUEST, im);
        }       
    }
    
    /**
     * Only the device is returned, so all wiclets of one device share a distribution criterion
     * even though equals treats them as distinct destinations.
     */
    public Object getDistributionCriteria()
    {
        // Use device ID as distribution criteria.
        return _deviceAddress.getDevice();
    }    
    
    /**
     * Writes the device and then the wiclet as longs. deserialize reads them back in that order,
     * so the two methods must change together; stream failures surface as SerializationException.
     */
    public byte[] serialize() throws SerializationException
    {
        // Serialize this message.
        BinaryOutputStream bos = new BinaryOutputStream();

        try
        {
            bos.writeLong(_deviceAddress.getDevice());
            bos.writeLong(_deviceAddress.getWiclet());
        } 
        catch (BinaryStreamException e)
        {
            throw new SerializationException(e);
        }

        return bos.toByteArray();
    }

    public void deserialize(byte[] bytes) throws SerializationException
    {
        // Deserialize into this object.
        try
        {
            BinaryInputStream bis = new BinaryInputStream(bytes);
           
            long deviceID = bis.readLong();
            long wicletID = bis.readLong();
            
            // Builds a fresh DeviceAddress from the two ids, which is how a destination made with
            // the default constructor gets its address.
            _deviceAddress = new DeviceAddress(deviceID, wicletID);
        } catch (BinaryStreamException e)
        {
            throw new SerializationException(e);
        }
    }
    
    /**
     * This method transforms an external request into an internal message.
     *
     * @param externalRequest the external request to be transformed
     * @exception TransformerException if an error occurs
     * @return the internal representation of the external request
     */
    private InternalMessage createInternalMessage(MessageFromDevice externalRequest)
            throws TransformerException
    {
        // Debug state is read once and passed to both logging helpers, so the before and after
        // entries of one call agree.
        boolean isDebugEnabled = LOGGER.isDebugEnabled();

        logExternalRequest(isDebugEnabled, externalRequest);

        // The internal message will have the same type of message structure as 
        // the device request mapping.
        InternalMessage internalRequest = MessageFactory.createInternalMessage(
                externalRequest.getMapping());
        internalRequest.setMessageID(externalRequest.getMessageID());

        // transform data from device format to internal format
        try {
            // Decodes the device data stream into the internal message's values; this is the step
            // that fails on input that cannot be transformed.
            internalRequest.retrieveValuesFromDevice(externalRequest.getDataInputStream());
        } catch (TransformerException e)
        {
            // A failure to create a single element is logged with the field transformation error
            // code, and any other failure with the general one. Both are rethrown, so receive logs
            // the failure a second time at warn level and commits the message.
            if(e instanceof TransformerElementCreationException)
            {
                logMessageTransformationError(
                        externalRequest, 
                        ErrorMessage.SERVER_FIELD_TRANFORMATION_ERROR, e);
            } 
            else 
            {
                // log it
                logMessageTransformationError(
                        externalRequest, 
                        ErrorMessage.SERVER_TRANFORMATION_ERROR, e);
            }   
            // rethrow the exception
            throw e;
        }

        // set other internal message fields
        internalRequest.setDeviceAddress(externalRequest.getDeviceAddress());
        
        logInternalRequest(isDebugEnabled, internalRequest);
        
        // The monitor is given both the internal message and the original device message, after
        // the device address has been copied across.
        MonitorService monitor = MonitorServiceFactory.createMonitorService();
        monitor.monitorMessage(internalRequest, externalRequest);

        return internalRequest;
    }

    /**
     * Method logMessageTransformationError.
     * 
     * @param message
     * @param errorMessage
     * @param error
     */
    private void logMessageTransformationError(MessageFromDevice message,
            ErrorMessage errorMessage, TransformerException error)
    {
        // Error-level entry carrying the error code text, the message parameters, the cause and
        // the wiclet name; only createInternalMessage uses it.
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME, 
                ErrorCode.PROCESSOR_PROCESS_MSG_ERROR);

        logMsg.addParm(ErrorCode.PARM_ERROR_CODE, 
                ErrorCodesConstants.errorCodeToString(errorMessage.getCode()));
        MessageUtil.addMsgParms(message, logMsg);
        logMsg.addParm(ErrorCode.PARM_ERR_CAUSE, error);
        logMsg.addParm(ErrorCode.PARM_APP_NAME, 
                message.getDeviceAddress().getWicletName());

        LOGGER.error(logMsg, error);
    }


    /**
     * Method logMessageTransformationError.
     * 
     * @param message
     * @param e
     */
    private void logMessageTransformationError(MessageFromDevice message, Throwable e)
    {
        // Warn-level entry without an error code or wiclet name. receive uses it after
        // createInternalMessage has already logged the same failure at error level.
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME, 
                ErrorCode.PROCESSOR_PROCESS_MSG_ERROR);

        MessageUtil.addMsgParms(message, logMsg);
        logMsg.addParm(ErrorCode.PARM_ERR_CAUSE, e);

        LOGGER.warn(logMsg, e);
    }

    /**
     * Method logExternalRequest.
     * 
     * @param isDebugEnabled
     * @param externalRequest
     */
    private void logExternalRequest(boolean isDebugEnabled, MessageFromDevice externalRequest)
    {
        if (isDebugEnabled) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME, 
                    ErrorCode.PROCESSOR_EVENT_TRANSFORM_REQUEST);
            MessageUtil.addMsgParms(externalRequest, logMsg);
            LOGGER.debug(logMsg);
        }
    }

    /**
     * Method logInternalRequest.
     * 
     * @param isDebugEnabled
     * @param internalRequest
     */
    private void logInternalRequest(boolean isDebugEnabled, InternalMessage internalRequest)
    {
        if (isDebugEnabled) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME, 
                    ErrorCode.PROCESSOR_EVENT_INTERNAL_REQUEST);
            MessageUtil.addMsgParms(internalRequest, logMsg);
            LOGGER.debug(logMsg);
        }
    }

}
