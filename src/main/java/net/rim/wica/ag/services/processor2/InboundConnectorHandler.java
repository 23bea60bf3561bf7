/*
 * Accepts compact messages from the device connector and queues them on the front-line inbound
 * messaging system, keyed by device ID. Before queuing, it checks the sending connection service.
 * In multi-domain mode an offline device is rebound to the service that just sent its message; in
 * single-domain mode that service is marked available. If the sender cannot be resolved or
 * verified, the message is rejected with a nack. The queued message wraps the connector message,
 * so committing it acks the original and rolling it back nacks it.
 */
package net.rim.wica.ag.services.processor2;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.MessagingSystem;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.connector.Acknowledgable;
import net.rim.wica.ag.services.cs.CSConfigService;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.device.connector.DeviceConnectorHandler;
import net.rim.wica.ag.services.device.connector.DeviceConnectorMessage;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.ms.MessagingSystemServiceFactory;

import org.apache.commons.logging.Log;

/**
 * This class specifies the inbound message handler that an instance of the Processor must use.
 * Messages received from the device connector are wrapped as compact messages.
 * 
 * 
 *
 */
public class InboundConnectorHandler implements DeviceConnectorHandler
{
    private static final Log LOGGER = LogFactory.getLog(InboundConnectorHandler.class);

    
	/**
	 * Constructor.
	 * 
	 */
    public InboundConnectorHandler()
	{
	}

	/**
	 * This method receives the compact message from the device connector service. The 
	 * compact message is placed in the front-line inbound Messaging System.
	 * 
	 * @param dcm - the compact message received from the device connector.
	 */
	public void receiveMessage(DeviceConnectorMessage dcm)
	{
	    try
	    {
	        long deviceID = dcm.getDeviceID();
	        // Verification runs before queuing, so a message from a rejected sender never reaches
	        // the messaging system.
	        verifyConnectionService(dcm.getTargetAddress(), deviceID);    
	        
            MessagingSystem ms = MessagingSystemServiceFactory
                    .createMessagingSystemService().getFrontlineInboundMessagingSystem();
            InboundCompactMessageDestination dest = new InboundCompactMessageDestination(deviceID);
            
            // CommittableCompactMessage acts as a wrapper for compact messages and acknowledgements.
            CommittableCompactMessage ccm = new CommittableCompactMessage(dcm);
            // From here on, acknowledgement is driven by the destination: its commit acks and its
            // rollback nacks through the wrapper below.
            ms.send(dest, ccm);
	    } 
	    catch (UnknownHostException e)
	    {
	        // the target address could not be resolved, log and reject the message
	        logInvalidCsError(e);
	        // Only the multi-domain branch lets this exception escape; the single-domain branch
	        // catches its own.
	        dcm.nack(e);
	    }
        catch (AGException e)
        {   
            // CS could not be verified, log and reject the message
            logInvalidCsError(e); 
            dcm.nack(e);
        } 
	}

    /**
     * Verifies that the sending CS is different from the current known CS (old one) 
     * of a given offline handheld and updates the binding between handheld and CS 
     * domain if it is. In single domain mode the sending CS is marked as available.
     * 
     * @param targetAddress
     * @param deviceId
     */
    private void verifyConnectionService(String targetAddress, long deviceId) throws UnknownHostException, AGException
    {
        // In multi-domain mode verification matters only for offline devices; an online device
        // keeps its current binding.
        if(!CSConfigServiceFactory.createCSConfigService().isSingleDomainMode())
        {
            LifecycleService deviceService = 
                LifecycleServiceFactory.createLifecycleService();
            Device device = deviceService.getDevice(deviceId);
            if(!device.isOffline())
            {
                // device is online, ignore verification
                return;
            }
            
            // get device registered CS
            CSConfigService csService = CSConfigServiceFactory.createCSConfigService();
            // The registered service is found by the device's stored ID. The sending service is
            // found by the numeric host address the target address resolves to, and a name that
            // cannot be resolved throws UnknownHostException up to receiveMessage.
            MDS oldDeviceCS = csService.getCS(device.getCsID());
            
            // get current CS (source of the last message received)
            InetAddress remoteInetAddress = InetAddress.getByName(targetAddress);
            String remoteAddr = remoteInetAddress.getHostAddress();
            MDS newDeviceCS = csService.getCS(remoteAddr);
            
            // Services are compared by canonical name, so two lookups that reach the same service
            // leave the binding alone; only a differing name rebinds the device.
            if(!oldDeviceCS.getCanonicalName().equals(newDeviceCS.getCanonicalName()))
            {
                // we need to update device CS (the one that handle now the last message)
                deviceService.setDeviceCS(device.getDeviceID(), newDeviceCS);
            }
        }
        else 
        {
            // single domain mode: mark the sending CS as available
            try
            {
                // In single-domain mode failures are swallowed, so a sender that cannot be
                // resolved or is not a known service does not block the message.
                InetAddress remoteInetAddress = InetAddress.getByName(targetAddress);
                String remoteAddr = remoteInetAddress.getHostAddress();
                CSConfigService csService = CSConfigServiceFactory.createCSConfigService();
                
                // Get the CS domain for the sender's address
                MDS cs = csService.getCS(remoteAddr);
                // Availability is set only when it is currently off.
                if (cs.isAvailable() == false)
                {
                    cs.setAvailable(true);
                }
            } 
            catch (AGException e)
            {
                // we do not support this CS, ignore message
            } 
            catch (UnknownHostException e)
            {
                // we received a message from unknown/invalid IP 
            }
        }
    }
    
    /**
     * Writes the exception as a warning in the log
     * @param e - exception
     */
    private void logInvalidCsError(Exception e)
    {
        // Warn-level entry shared by resolution and verification failures, written before the
        // nack.
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME, 
                ErrorCode.PROCESSOR_RECEIVED_MSG_FROM_INVALID_CS);

        logMsg.addException(e);
        
        LOGGER.warn(logMsg);
    }
	
	/**
	 * CommittableCompactMessage
	 * 
	 * This wraps a compact message (internal use only).
	 *
	 */
    private static class CommittableCompactMessage extends CommittableMessage
    {
        /**
         * The original connector message, kept so that commit and rollback can be forwarded to it.
         */
        private Acknowledgable _ack;

        /**
         * Constructor.
         * 
         * @param dcm - the device connector message
         */
        CommittableCompactMessage(DeviceConnectorMessage dcm)
        {
        	// Only the payload bytes become the queued CompactMessage that the destination later
        	// parses.
        	super(new CompactMessage(dcm.getPayload()));
        	
            _ack = dcm;
        }

        /**
         * Commits this message.
         *
         * Commit is implemented by acknowledging the device connector message.
         */
        public void commit()
        {
            // Every commit, whether after successful processing or after a message is dropped on
            // error, acks the device connector message.
            _ack.ack();
        }

        /**
         * Rollback this message.
         *
         * Rollback is implemented by negatively acknowledging the device connector message.
         */
        public void rollback(Throwable t)
        {
            // Rollback, which the destination applies to every message but the first in a batch,
            // nacks the device connector message with the given cause, which may be null.
            _ack.nack(t);
        }
    }

}
