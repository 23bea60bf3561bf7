/*
 * Decides whether and how to push a device's queued messages, then hands one bundle to a device
 * connector. receive() first asks the message flow service whether the device is offline or this
 * destination's flow is suspended, then picks a target CS and fills a bundle that fits both the CS
 * size limit and the remaining send capacity. Every incoming message ends in one of three ways: it
 * is sent in the bundle, it is committed without being sent, or it is rolled back for a later
 * round. A rollback can also wait until a Notifiable is called back by the flow service. Identity
 * (equals, hashCode, serialize) is the device id, the wiclet id and the background flag.
 */
package net.rim.wica.ag.services.processor2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.util.SerializationException;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.stream.BinaryInputStream;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.base.stream.BinaryStreamException;
import net.rim.wica.ag.base.util.Notifiable;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.connector.ConnectorException;
import net.rim.wica.ag.services.cs.CSConfigException;
import net.rim.wica.ag.services.cs.CSConfigNotFoundException;
import net.rim.wica.ag.services.cs.CSConfigService;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.device.connector.DeviceConnector;
import net.rim.wica.ag.services.device.connector.DeviceConnectorFactory;
import net.rim.wica.ag.services.device.connector.DeviceConnectorMessage;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.DeviceMessageException;
import net.rim.wica.ag.services.message.ErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.message.MessageToDevice;
import net.rim.wica.ag.services.message.MessageToDeviceBundle;
import net.rim.wica.ag.services.message.MessageUtil;
import net.rim.wica.ag.services.message.TransportMessageToDevice;
import net.rim.wica.ag.services.mf.MessageFlowService;
import net.rim.wica.ag.services.mf.MessageFlowServiceFactory;
import net.rim.wica.ag.services.profiler.MessagingProfiler;
import net.rim.wica.ag.services.profiler.ProfilerService;
import net.rim.wica.ag.services.profiler.ProfilerServiceFactory;
import net.rim.wica.common.ErrorCodesConstants;
import net.rim.wica.common.MessageDeliveryModes;

import org.apache.commons.logging.Log;

/**
 * This class implements the <code>Destination</code> interface by bundling
 * a set of <code>CommittableMessage</code>'s into an 
 * <code>OutboundConnectorMessage</code>. Once filtered messages are identified,
 * they will be sent by a <code>DeviceConnector</code> implementation.
 * <p>
 * Before the bundle is sent by the connector, available message capacity for
 * the device is determined using the <code>MessageFlowService</code>. If device
 * status is offline or there is no available message capacity for the device,
 * messages are uncommitted instead of being sent. In the case of sending messages
 * to a device that is offline, the device will be marked as offline and when
 * the device is reported online, this device callback object will be
 * called.
 */
public class DeviceDestination implements Destination
{
	private static final Log LOGGER = LogFactory.getLog( DeviceDestination.class );
	
	/** The configuration key indicating the amount of push allowance in kBytes. */
	private static final String PUSH_ALLOWANCE_VALUE = "push_allowance";
	/** The default push allowance to use if none is defined in config file. */
	private static final int DEFAULT_PUSH_ALLOWANCE = 1;
	/** The minimum allowed push allowance. */
	private static final int MIN_PUSH_ALLOWANCE = 1;
	/** The maximum allowed push allowance. */
	private static final int MAX_PUSH_ALLOWANCE = 4;
	/** The amount of push allowance in bytes. */
	private static final int PUSH_ALLOWANCE = 
			ConfigManagerUtil.getPropertyAsInt(DeviceDestination.class, PUSH_ALLOWANCE_VALUE, 
	        		DEFAULT_PUSH_ALLOWANCE, MIN_PUSH_ALLOWANCE, MAX_PUSH_ALLOWANCE) * 1024;
	
	/** The destination's address. */
	private DeviceAddress _deviceAddress;
    /** Flag indicating if message is for push or background processing. */
    private boolean _background;
	
	/**
	 * Constructor for deserialization.
	 */
	public DeviceDestination()
	{
		
	}
	
	/**
	 * Constructor.
	 * @param deviceAddress the device address
	 * @param background will be true for background message processing
     */
	public DeviceDestination(DeviceAddress deviceAddress, boolean background)
	{
		// Both values make up this destination's identity; the address must be non-null, because
		// hashCode, equals and receive dereference it without checks.
		_deviceAddress = deviceAddress;
        _background = background;
	}
	
	/**
	 * Method to return the device address.
	 * @return the device address
	 */
	public DeviceAddress getDeviceAddress()
	{
		return _deviceAddress;
	}
    
    /**
     * Return whether or not message is queued for background processing.
     * @return whether or not message is queued for background processing.
     */
    public boolean isBackground()
    {
        return _background;
    }
	
	/**
	 * {@inheritDoc}
	 */
	public int hashCode()
	{
		// Builds a key from the device id, an underscore, the wiclet id and the flag; for example
		// device 42, wiclet 7, background true hashes the string "42_7true". It uses the same
		// three values as equals, so equal destinations hash alike.
		StringBuffer sb = new StringBuffer();
		sb.append( _deviceAddress.getDevice() );
		sb.append( '_' );
		sb.append( _deviceAddress.getWiclet() );
		sb.append( _background );
		return sb.toString().hashCode();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean equals( Object obj )
	{
		// Ids are compared with ==, which matches by value because they are read as long (see
		// serialize). A push and a background destination for the same device and wiclet are never
		// equal.
		if( !( obj instanceof DeviceDestination ) )
		{
			return false;
		}
		else
		{
			DeviceDestination dd = (DeviceDestination)obj;
			return( this._deviceAddress.getDevice() == dd._deviceAddress.getDevice() && 
					this._deviceAddress.getWiclet() == dd._deviceAddress.getWiclet() &&
                    this._background == dd._background);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void receive(List<CommittableMessage> messages)
	{
		// If device is in offline status, uncommit all messages.
		if( checkDeviceStatusOffline( messages ) )
		{
			// When offline, the messages are held by a DeviceStatusNotifiable or already
			// committed, so nothing more is done here. The offline check comes before the
			// flow-control check, so an offline device never registers a flow notifiable.
			return;
		}
		
		// If flow control checked suspended, return.
		if( checkFlowControlSuspended( messages ) )
		{
            // Suspended messages wait on a MessageFlowNotifiable, or were committed if the check
            // failed.
            return;
        }
		
		// Create a connector, if it fails drop all messages.
		DeviceConnector connector = createDeviceConnector();
		if( connector == null )
		{
			// With no connector the messages are committed, not rolled back, so they are not
			// retried.
			for( CommittableMessage msg : messages )
			{
				logMessageDroppedWarn((MessageToDevice) msg.getMessage());
				msg.commit();
			}
			return;
		}
		
		// Find the target CS to send the message(s).  If no cs is available, set the 
		// device status to offline so that this destination is saved.
		MDS targetCs = findTargetCs();
		// No usable CS means the device is marked offline with a notifiable holding the untouched
		// list; the messages stay outstanding until it reports and rolls them back.
		if( targetCs == null )
		{
			MessageFlowService mfs = MessageFlowServiceFactory.createMessageFlowService();
			
			// The list is not yet changed at this point, because bundling, which removes entries
			// from it, happens after this check.
			mfs.markDeviceOffline( _deviceAddress.getDevice(), 
					new DeviceStatusNotifiable(messages) );
			
			return;
		}
		
		// Create a bundle with as many messages as could fit in the MDS width.
		OutboundMessageBundle bundle = createCommittableBundle( messages,
				targetCs.getMaxLength() - PUSH_ALLOWANCE );
		
		// The size limit passed in is the CS max length minus PUSH_ALLOWANCE, which is the
		// configured 1 to 4 (default 1) times 1024; for example a 32768-byte max with the default
		// leaves 31744 bytes. A null bundle means every message was already committed or rolled
		// back inside the bundling steps.
		if( bundle == null )
		{
			return;
		}
		
		// Log an event if configured
		logProfilerEvent( bundle.getMessageToDeviceBundle(), MessagingProfiler.CHECKPOINT_SEND_TO_DEVICE );
		
		// Log a message that the messages are being sent.
		logMessageSent( bundle.getCommittableMessages() );
        
        // Handle flow control
        handleFlowControlOnMessageSend( bundle.getMessageToDeviceBundle() );
		
		// Create an OutboundConnectorMessage to send the messages to the target CS.
		DeviceConnectorMessage connMsg = createConnectorMessage( targetCs, bundle );
		
		// Send the message using the Connector implementation.
		connector.sendMessage( connMsg );
	}
    
    private void handleFlowControlOnMessageSend(MessageToDeviceBundle msgtod)
    {
        // Called before connector.sendMessage so the unacknowledged count already includes this
        // bundle when the send happens.
        long deviceId = _deviceAddress.getDevice();
        long wicletId = _deviceAddress.getWiclet();
        // Reserved wiclets skip flow-control accounting completely, and their bundles never get
        // the have-more flag.
        if( Wiclet.isReservedWiclet( wicletId ) )
        {
            return;
        }
        
        MessageFlowService mfs = MessageFlowServiceFactory.createMessageFlowService();
        int bundleSize = msgtod.getBundleSize();
        // Returns the count after adding the bundle; subtracting the bundle size gives the count
        // before this send.
        int newUnacknowledgedMessageCount = mfs.
        		incrementUnacknowledgedMessageCount( deviceId, wicletId, 
        				_background, bundleSize );
        int oldUnacknowledgedMessageCount = newUnacknowledgedMessageCount - bundleSize;
        int highSendWindowThreshold = mfs.getSendWindowThreshold( deviceId );
        // The low threshold is half the high one, rounded down: a high of 9 gives 4.
        int lowSendWindowThreshold = highSendWindowThreshold >> 1;
        
        // With high 10 and low 5: going from 3 to 6 crosses the low mark and sets the flag; going
        // from 6 to 7 does not; reaching 10 or more always sets it.
        if( newUnacknowledgedMessageCount >= highSendWindowThreshold )
        {
            // Got to the high threshold, so we want a response
            msgtod.setFlowControlHaveMore( true );
        }
        else if( newUnacknowledgedMessageCount >= lowSendWindowThreshold )
        {
            if( oldUnacknowledgedMessageCount < lowSendWindowThreshold )
            {
                // Crossed the lower threshold, request a response
                msgtod.setFlowControlHaveMore( true );
            }
        }
    }
	
    /**
     * This method will check to see if the device is offline.
     * If it is, the calling destination will be set to NOT receive messages,
     * and all messages will be uncommited.
     * 
     * @param messages A <code>List</code> of messages for this device.
     * @return True if device is offline, false otherwise.
     */
    private boolean checkDeviceStatusOffline( List<CommittableMessage> messages )
    {
    	// A null list is treated as offline so receive returns without touching anything.
    	if( messages == null )
    	{
    		return true;
    	}
    	
    	MessageFlowService mfs = MessageFlowServiceFactory.createMessageFlowService();
    	boolean isOffline = false;
    	
        try
        {
            // The notifiable is registered with the same list, so if the device is offline a later
            // report() rolls these messages back.
            isOffline = mfs.checkDeviceOffline( _deviceAddress.getDevice(), 
            		new DeviceStatusNotifiable( messages ) );
        }
        catch( AGException agex )
        {
        	LogMessage logMsg = LogUtil.createLogMessage( 
        			ErrorCode.PROCESSOR_SERVICE_NAME, 
        			ErrorCode.PROCESSOR_GET_DEVICE_STATUS_ERROR );
			logMsg.addParm(ErrorCode.PARM_DEVICE_ID, 
					_deviceAddress.getDevice());
			logMsg.addException(agex);
			LOGGER.warn(logMsg);
			
            // If the status lookup fails, the messages are committed and the call reports offline,
            // so receive stops.
            for( CommittableMessage msg : messages )
            {
				logMessageDroppedWarn((MessageToDevice) msg.getMessage());
            	msg.commit(); // Destination is offline. Drop messages
            }
            isOffline = true;
        }
        return isOffline;
    }
    
    /**
     * This method checks if flow control is suspended for this destination.
     *
     * @param messages A <code>List</code> of messages for this destination.
     * @return True if suspended or the check failed, false otherwise.
     */
    private boolean checkFlowControlSuspended(List<CommittableMessage> messages)
    {
        // Starts as true so that any path that does not get an answer from the service counts as
        // suspended.
        boolean suspended = true;
        
        MessageFlowService mfs = MessageFlowServiceFactory.createMessageFlowService();
        
        try 
        {
            // When suspended, the MessageFlowNotifiable keeps the list and rolls it back once flow
            // resumes.
            suspended = mfs.checkSuspended( _deviceAddress.getDevice(), 
            		_deviceAddress.getWiclet(), _background, 
            		new MessageFlowNotifiable( messages ) );
        }
        catch( AGException agex )
        {
        	LogMessage logMsg = LogUtil.createLogMessage( 
        			ErrorCode.PROCESSOR_SERVICE_NAME, 
        			ErrorCode.PROCESSOR_GET_DEVICE_WICLET_ERROR );
			logMsg.addParm(ErrorCode.PARM_DEVICE_ID, 
					_deviceAddress.getDevice());
			logMsg.addParm(ErrorCode.PARM_WICLET_ID, 
					_deviceAddress.getWiclet());
			logMsg.addException(agex);
			LOGGER.warn(logMsg);
        	
            // As with the offline check, a failed lookup commits every message instead of keeping
            // it.
            for (CommittableMessage msg : messages)
            {
            	logMessageDroppedWarn((MessageToDevice) msg.getMessage());
            	msg.commit(); // Destination is offline. Drop messages
            }

        	suspended = true;
        }
        
        return suspended;
    }
    
    /**
     * Logs at warn level once per message committed without being sent.
     */
    private void logMessageDroppedWarn(MessageToDevice msg)
    {
    	if(LOGGER.isWarnEnabled())
    	{
    		LogMessage logMsg = LogUtil.createLogMessage( 
    				ErrorCode.PROCESSOR_SERVICE_NAME,
    				ErrorCode.PROCESSOR_EVENT_DROP_MSGS);
    		MessageUtil.addMsgParms(msg, logMsg);
    		LOGGER.warn(logMsg);
    	}
    }
    
	private void logErrorMessageDroppedWarn(MessageToDevice msg)
	{
		if(LOGGER.isWarnEnabled())
		{
			LogMessage logMsg = LogUtil.createLogMessage( 
					ErrorCode.PROCESSOR_SERVICE_NAME,
					ErrorCode.PROCESSOR_EVENT_REPLACE_MSG_WITH_ERR_ERROR);
			MessageUtil.addMsgParms(msg, logMsg);
			LOGGER.warn(logMsg);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object getDistributionCriteria()
	{
		// Only the device id is used, so all wiclets and both push and background destinations of
		// one device share distribution criteria.
		return _deviceAddress.getDevice();
	}
	
	/**
	 * This method will create a <code>DeviceConnector</code> object.
	 * @return A <code>DeviceConnector</code> implementation object.
	 */
	private DeviceConnector createDeviceConnector()
	{
		DeviceConnector connector = null;
		try
		{
			// Returns null when the connector cannot be created, after logging an error.
			connector = DeviceConnectorFactory.getInstance().
			                    createDeviceConnector();
		}
		catch( ConnectorException ce )
		{
			if( LOGGER.isErrorEnabled() )
			{
				LogMessage logMsg = LogUtil.createLogMessage(
						ErrorCode.PROCESSOR_SERVICE_NAME,
						ErrorCode.PROCESSOR_EVENT_CONNECTOR_ERR );
				logMsg.addParm( ErrorCode.PARM_DEVICE_ID, 
						_deviceAddress.getDevice() );
				LOGGER.error(logMsg, ce );
			}
			connector = null;
		}
		
		return connector;
	}
	
	/**
	 * This method will find a target CS for pushing messages.
	 * 
	 * @return The target <code>Cs</code> for pushing messages.
	 */
	private MDS findTargetCs()
	{
		//Get CS information using CS config service.
		//Check if Single domain push is enabled.
		//If enabled, call getNextAvaliableCS() method in CS config service.
		//Else, find information for CS the device is connected to.
		CSConfigService csService = CSConfigServiceFactory.
		                                createCSConfigService();
		MDS targetCs = null;
		// In single domain mode any available CS can take the push: a central push CS is tried
		// first, then any other. Otherwise only the CS the device is registered with is used.
		if( csService.isSingleDomainMode() )
		{
			try 
			{
				// Check for central push CS first.
				targetCs = csService.getNextAvailableCentralPushCS();
				// If all central push CSs are busy, send it to other CSs.
				if( targetCs == null )
				{
					targetCs = csService.getNextAvailableCS();
				}
			}
			catch( CSConfigException csce )
			{
				logCsLookupFailure( csce );
				targetCs = null;
			}
		}
		else
		{
			try
			{
				// Looks up the device's CS id through the lifecycle service and then resolves that
				// id to an MDS.
				Device deviceInfo = LifecycleServiceFactory.
						createLifecycleService().getDevice( 
						                   _deviceAddress.getDevice() );
				MDS deviceCS = CSConfigServiceFactory.
				    createCSConfigService().getCS( deviceInfo.getCsID() );
				// A negative CS id or a CS that is not available leaves the target null, which
				// receive treats like an offline device.
				if( deviceCS.getCsID() >= 0 && deviceCS.isAvailable() )
				{
					targetCs = deviceCS;
				}
			}
			catch( CSConfigException csce )
			{
				logCsLookupFailure( csce );
				targetCs = null;
			}
			catch( LifecycleException lce )
			{
				logCsLookupFailure( lce );
				targetCs = null;
			}
			catch( CSConfigNotFoundException csnfe )
			{
			    logCsLookupFailure( csnfe );
			    targetCs = null;
			}
		}
		
		return targetCs;
	}
	
	
	/**
	 * This method will create a bundle of messages that fits in a message
	 * with the width of the configured CSs MDS width.
	 * 
	 * @param inputMsgsToBundle A <code>List</code> of <code>CommittableMessage</code>'s
	 * that can be bundled in a message to the device. 
	 * @param maxMessageSize Indicates the maximum message size allowed.
	 * @return The bundle to send, or null if nothing can be sent. 
	 */
	private OutboundMessageBundle createCommittableBundle(
			List<CommittableMessage> inputMsgsToBundle, int maxMessageSize )
	{
		//Iterate through each message and remove the message from the list
		//if it is too long and put it into a new list.
		List<CommittableMessage> resultMsgsToBundle = verifyMessagesLength(
				inputMsgsToBundle, maxMessageSize );			
		
		//If the list is empty, then there were no messages that could be bundled.
		if( resultMsgsToBundle.isEmpty() )
		{
            // Nothing fit the size rules; verifyMessagesLength has already committed or rolled
            // back every input message.
            return null;
		}
		
		//Limit the bundle to the MDS width and the remaining send capacity;
		//messages that don't fit are rolled back for a later round.
		resultMsgsToBundle = verifyBundleSize(resultMsgsToBundle, 
				maxMessageSize);
		
		// Can be empty when the remaining send capacity is 0; the messages it received were rolled
		// back in that case.
		if( resultMsgsToBundle.isEmpty() )
		{
			return null;
		}
		
		return createBundle( resultMsgsToBundle );
	}

	/**
	 * This method will take a List of CommittableMessages and bundle them
	 * into an OutboundMessageBundle object.
	 *  
	 * @param resultMsgsToBundle the list of messages to bundle.
	 * @return A new OutboundMessageBundle object.  null if something 
	 *     goes wrong.
	 */
	private OutboundMessageBundle createBundle(
			List<CommittableMessage> resultMsgsToBundle )
	{
		//Get first message off the list to create a MessageToDeviceBundle.
		CommittableMessage firstMsg = resultMsgsToBundle.get( 0 );
		// The first message's createBundle makes the container; the rest are added as transport
		// messages. The first is taken off the list and put back at index 0 so the bundle's
		// committable list keeps the original order.
		MessageToDevice mtd = (MessageToDevice)firstMsg.getMessage();
		MessageToDeviceBundle msg2DeviceBundle = mtd.createBundle();
		//Remove message from list 
		resultMsgsToBundle.remove( 0 );
		//Create list for MessagesToDevices
        List<TransportMessageToDevice>  m2dList =
            new ArrayList<TransportMessageToDevice>();
        for(CommittableMessage cm : resultMsgsToBundle)
        {
            m2dList.add(((MessageToDevice)cm.getMessage()).getTransportMessageToDevice());
        }
		//Bundle the messages and return the bundle object.
        try
        {
        	// On success the committable list and the device bundle describe the same messages,
        	// and the connector later settles them together.
        	msg2DeviceBundle.bundle( m2dList );
			//Put the mtd back in the list.
			resultMsgsToBundle.add( 0, firstMsg );
			return new OutboundMessageBundle( 
					resultMsgsToBundle, msg2DeviceBundle );
        }
        catch( DeviceMessageException dme )
        {
			//Put the mtd back in the list.
			resultMsgsToBundle.add( 0, firstMsg );
        	// A failed bundle is logged with the device, wiclet and bundle range, then every
        	// message in it is committed and null is returned, so receive stops.
        	LogMessage logMsg = LogUtil.createLogMessage( 
        			ErrorCode.PROCESSOR_SERVICE_NAME,
        			ErrorCode.PROCESSOR_PROCESS_MSG_ERROR );
        	logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, 
        			_deviceAddress.getDevicePIN() );
        	logMsg.addParm(ErrorCode.PARM_WICLET_NAME, 
        			_deviceAddress.getWicletName() );
        	logMsg.addParm(ErrorCode.PARM_BUNDLE_SIZE, 
        			resultMsgsToBundle.size() );
        	logMsg.addParm(ErrorCode.PARM_BUNDLE_START_ID, 
        			(( MessageToDevice)resultMsgsToBundle.get( 0 ).
        			          getMessage()).getMessageID() );
        	logMsg.addParm(ErrorCode.PARM_BUNDLE_END_ID, 
        			(( MessageToDevice)resultMsgsToBundle.
        			          get(resultMsgsToBundle.size() - 1).getMessage()).
        			          getMessageID() );
        	logMsg.addParm(ErrorCode.PARM_ERROR_CODE, 
        			ErrorCode.PROCESSOR_PROCESS_MSG_ERROR );
        	LOGGER.error(logMsg, dme );
        	//Commit (drop) all CommittableMessage objects.
        	for( CommittableMessage msg : resultMsgsToBundle )
        	{
        		msg.commit();
        	}
        	return null;
        }
	}
	
	/**
	 * This method will take a List of messages and iterate over them
	 * to see if any messages are too long.  Any messages that are too long
	 * will be replaced with an error message or dropped. Messages that
	 * are not bundled are rolled back.
	 * 
	 * @param inputMsgsToBundle A List of CommittableMessages to be bundled.
	 * @param maxMessageSize Indicates the maximum message size allowed.
	 * @return the List of messages that can be bundled.
	 */
	private List<CommittableMessage> verifyMessagesLength(
			List<CommittableMessage> inputMsgsToBundle, int maxMessageSize )
	{
		//Create list for results.
		List<CommittableMessage> resultMsgsToBundle = new 
		   ArrayList<CommittableMessage>();
		
		// Walks the caller's list, removing each message it accepts, so whatever is left in that
		// list afterwards is rolled back at the end.
		Iterator<CommittableMessage> iter = inputMsgsToBundle.iterator();
		MessageToDevice firstMessage = null;
		while( iter.hasNext() )
		{
			CommittableMessage cm = iter.next();
			MessageToDevice msg2Device = (MessageToDevice)cm.getMessage();
			// An oversized message can only start a bundle, in its replaced form. Once a first
			// message is chosen, an oversized one stops the scan and is left in the list to be
			// rolled back, so it comes first in a later round.
			if( isMaximumMessageSizeExceeded( msg2Device, maxMessageSize ))
			{
				if( firstMessage != null )
				{
					// this message can't be bundled, because
					// the firstMessage is already spoken for.
					break; // still have to go through and roll back the committable messages
				}
				// A null result means the message cannot be sent or replaced; it is committed and
				// removed, so the rollback loop below skips it.
				msg2Device = replaceLongMessage( msg2Device, maxMessageSize );
				if( msg2Device == null )
				{
					cm.commit();
					iter.remove();
					// we're done here, it's all been done
					break; // still have to go through and roll back the committable messages							
				}
				// Wraps the error message so it goes into the bundle, while commit and rollback
				// still act on the original queued message.
				cm = new CommittableMessageReplacement( cm, msg2Device );
			}
			// The first accepted message decides, through canBundle, which later messages may join
			// it. The first message that cannot join ends the scan; for A, B, C where C cannot
			// join A, the result is A and B and C is rolled back.
			if( firstMessage == null )
			{
				firstMessage = msg2Device;
				resultMsgsToBundle.add( cm );
				iter.remove();
			}
			else if( firstMessage.canBundle( msg2Device ) )
			{
				resultMsgsToBundle.add( cm );
				iter.remove();
			}
			else
			{
				// this message can't be bundled, quit we're done
				break; // still have to go through and roll back the committable messages
			}
		}
		// we have to get these messages out so that they can be resent in the next round
		for( CommittableMessage msg : inputMsgsToBundle )
		{
			// Rolls back every message not taken or committed, whatever way the loop ended.
			msg.rollback( null );
		}
		return resultMsgsToBundle;
	}

	
	/**
	 * This method check the configured CS MDS width to see if all the elements
	 * will fit in a messaging package.  If not this method will remove
	 * messages until it is below the MDS width or the remaining send capacity.
	 * Remaining messages are rolled back so that they will be included
	 * the next time <code>receive()</code> is called. 
	 * 
	 * @param inputMsgsToBundle A <code>List</code> of messages to send.
	 * @param maxMessageSize Indicates the maximum message size allowed.
	 * @return A <code>List</code> of messages to send.
	 */
	private List<CommittableMessage> verifyBundleSize( List<CommittableMessage> 
					  inputMsgsToBundle, int maxMessageSize )
	{
		// Messages are added in order while both the running byte total and the running count stay
		// within bounds.
		int totalBundleSize = 0;
		int totalBundledMessageCount = 0;
		
		MessageFlowService mfs =
            MessageFlowServiceFactory.createMessageFlowService();
		//Get capacity remaining each time the bundle size increases.
		List<CommittableMessage> resultMsgsToBundle = 
			new ArrayList<CommittableMessage>();
		Iterator<CommittableMessage> iter = inputMsgsToBundle.iterator();
		while( iter.hasNext() )
		{
			CommittableMessage cm = iter.next();
			MessageToDevice mtd = (MessageToDevice)cm.getMessage();
			// The running total uses each message's OTA size: with a limit of 3000 and sizes 1200,
			// 1200 and 900, the totals are 1200, 2400 and 3300, so the third is left out.
			totalBundleSize += mtd.getOTASizeInBytes();
            
            // Check the number of unacked messages too.
            totalBundledMessageCount++;
            // Capacity is asked again for every message; with a capacity of 2, the third message
            // makes the count 3 and ends the loop.
            int remainingSendCapacity = mfs.getRemainingSendCapacity(
            		 _deviceAddress.getDevice(), 
            		_deviceAddress.getWiclet(),
            		_background );
            
			// The first message that does not fit stops the loop, so later smaller messages are
			// not tried in this round.
			if( totalBundleSize > maxMessageSize || 
                	totalBundledMessageCount > remainingSendCapacity)
            {
            	break;
            }
            else
            {
            	resultMsgsToBundle.add( cm ); 
            	iter.remove();
            }
		}
		//This CAN'T be in the break statement above!  We have to make sure these
		//messages get rolled back regardless of what state the quit from the 
		//while loop above.
		for( CommittableMessage cm : inputMsgsToBundle )
		{
			// Messages removed into the result are not in this list, so only the ones not taken
			// are rolled back.
			cm.rollback( null );
		}
		//Return messages that can be bundled.
		return resultMsgsToBundle;
	}
	
	/**
	 * This method will create an <code>OutboundConnectorMessage</code> with
	 * appropriate values set.
	 * 
	 * @param targetCs MDS to send the message to.
	 * @param bundle The bundle object to send.
	 * @return An <code>OutboundConnectorMessage</code> that can be sent
	 * to a connector implementation.
	 */
	private DeviceConnectorMessage createConnectorMessage( MDS targetCs, 
			OutboundMessageBundle bundle )
	{
		// The URL always comes from the chosen CS; only the credentials can come from elsewhere.
		String targetCsUrl = targetCs.getURL();
		AdminService adminSvc = AdminServiceFactory.createAdminService();
		String targetCsUsername = null;
        String targetCsPassword = null;
        try
        {
        	// Central push initiator credentials from the server settings are preferred; an
        	// AdminException is logged and leaves them null.
        	targetCsUsername = adminSvc.getServerSettings().getCentralPushInitiatorUsername();
        	targetCsPassword = adminSvc.getServerSettings().getCentralPushInitiatorPassword();
        }
        catch( AdminException ae )
        {
        	LogMessage logMsg = LogUtil.createLogMessage( 
        			ErrorCode.PROCESSOR_SERVICE_NAME,
        			ErrorCode.PROCESSOR_EVENT_PROCESS_MSG );
			logMsg.addException( ae );
			LOGGER.error(logMsg);
        }
        // If either value is missing, both are taken from the target CS together, so a pair is
        // never mixed from two sources.
        if( ( targetCsPassword == null ) || ( targetCsUsername == null ) )
        {
            targetCsUsername = targetCs.getUserName();
            targetCsPassword = targetCs.getPassword();
        }
		
		return new OutboundConnectorMessage( _deviceAddress, bundle,
			targetCsUrl, targetCsUsername, targetCsPassword, _background );

	}

	/**
	 * This method will substitute the long message with an error message.
	 * 
	 * @param longMessage The message that does not fit within our MDS width.
	 * @param maxMessageSize Indicates the maximum message size allowed.
	 * @return A message to return to server, or null if the message is dropped.
	 */
	private MessageToDevice replaceLongMessage( MessageToDevice longMessage, 
			int maxMessageSize )
	{
        // Returns null to mean drop in every case except a successful error replacement that
        // itself fits within maxMessageSize.
        MessageToDevice message;
        
		//If an error message is expected send a message too large error.
        if( longMessage.getMapping().getResponseMessageCode() != 0 )
        {
        	//Best-effort messages are dropped instead of replaced.
        	if( longMessage.getMapping().getDeliveryMode() == MessageDeliveryModes.BEST_EFFORT )
        	{
        		logErrorMessageDroppedWarn(longMessage);
        		return null;
        	}
            // Only messages whose mapping has a non-zero response message code reach this point,
            // so a reply is expected and a message-too-large error is built for it.
            MessageToDevice errMessage = replaceMessageWithError( longMessage, 
            		ErrorMessage.MESSAGE_TOO_LARGE_ERROR );
            if( errMessage == null )
            {
                return null;
            }
            // The replacement gets the same size check; an error message that is still too large
            // is logged and dropped.
            if( errMessage.getOTASizeInBytes() > maxMessageSize )
            {
                //Log message and error message still too large
                logMessageExceedsMaximumSize( errMessage.getOTASizeInBytes(),
                        maxMessageSize, errMessage );
                logErrorMessageDroppedWarn(errMessage);
                return null;
            }
            message = errMessage;
        }
        else
        {
            // Ignore if there is no response expected
        	logErrorMessageDroppedWarn(longMessage);
            return null;
        }
        return message;
	}
	
	/**
	 * This method will log an error message related to CS lookup.
	 * 
	 * @param e An exception caused by CS lookup failure.
	 */
	private void logCsLookupFailure( AGException e )
	{
		// Logs with the push-error code and the exception.
		if( LOGGER.isFatalEnabled() )
		{
			LogMessage logMsg = LogUtil.createLogMessage( 
					ErrorCode.PROCESSOR_SERVICE_NAME, 
					ErrorCode.PROCESSOR_EVENT_PUSH_ERR );
			LOGGER.error( logMsg, e );
		}
	}
	
	
	/**
	 * Check if Maximum message size has been exceeded.
	 * 
	 * @param outboundMsg The outbound message.
	 * @param maxMsgSize The max message size.
	 * 
	 * @return True if exceeded, False otherwise
	 */
	private boolean isMaximumMessageSizeExceeded(
		MessageToDevice outboundMsg, int maxMsgSize )
	{
		// Compares OTA size with the limit; an equal size still fits.
		int msgSize = outboundMsg.getOTASizeInBytes();
		if( msgSize > maxMsgSize )
		{
			// Messages with response code 0 are logged at warn level, the others at debug level,
			// as they are the ones replaceLongMessage can swap for an error.
			if( outboundMsg.getMapping().getResponseMessageCode() == 0 )
			{
				//If an error message is already too large
				logErrorMessageExceedsMaximumSize( msgSize,
                        maxMsgSize, outboundMsg );
			}
			else
			{
				//Message too long to send the message
				logMessageExceedsMaximumSize( msgSize, maxMsgSize, outboundMsg );
			}
			return true;
		}
        return false;
    }
	
	 /**
     * Replace message with error.
     * 
     * @param origMsg the original message to send to device, to be replaced
     * @param error the error code
     * 
     * @return the error message
     */
    private MessageToDevice replaceMessageWithError(
    		MessageToDevice origMsg,
            ErrorMessage error)
    {
        if(LOGGER.isDebugEnabled())
        {
        	LogMessage logMsg = LogUtil.createLogMessage( 
        			ErrorCode.PROCESSOR_SERVICE_NAME, 
        			ErrorCode.PROCESSOR_EVENT_REPLACE_MSG_WITH_ERR);
    		logMsg.addParm(ErrorCode.PARM_ERROR_CODE, 
    				ErrorCodesConstants.errorCodeToString(error.
    						getCode()) );
    		MessageUtil.addMsgParms( origMsg, logMsg );
            LOGGER.debug(logMsg);
        }

        InternalMessage errInternalMsg;
        MessageToDevice errDeviceMsg = null;

        try
        {
            // Builds a wiclet fault message from the original and the error, converts it to a
            // device message and writes its values into that message's data stream.
            errInternalMsg = MessageFactory.createWicletFaultMessage(
                    origMsg, error );
            errDeviceMsg = MessageFactory.createMessageToDevice(errInternalMsg);
            // An AGException or ClassCastException is logged and not rethrown; when the conversion
            // fails, null is returned and the caller drops the message.
            errInternalMsg.prepareValuesForDevice(errDeviceMsg.getDataOutputStream());
        }
        catch( AGException e )
        {
            LogMessage logMsg = LogUtil.createLogMessage( 
                    ErrorCode.PROCESSOR_SERVICE_NAME, 
                    ErrorCode.PROCESSOR_PUSH_ERR_MSG_ERROR );
            logMsg.addParm(ErrorCode.PARM_ERROR_CODE, error.getCode() );
            MessageUtil.addMsgParms( origMsg, logMsg );
            LOGGER.error(logMsg, e );
            errDeviceMsg = null;

        }
        catch( ClassCastException ce )
        {
            LogMessage logMsg = LogUtil.createLogMessage( 
                    ErrorCode.PROCESSOR_SERVICE_NAME, 
                    ErrorCode.PROCESSOR_PUSH_ERR_MSG_ERROR );
            logMsg.addParm(ErrorCode.PARM_ERROR_CODE, error.getCode() );
            MessageUtil.addMsgParms( origMsg, logMsg );
            LOGGER.error( logMsg, ce );
            errDeviceMsg = null;
        }

        return errDeviceMsg;
    }
	
	/**
     * This method logs a profiler event.
     * @param bundle the message or bundle for which the checkpoint is to be logged
     * @param profilerEvent the code for the profiler event to log
     */
    private void logProfilerEvent( MessageToDeviceBundle bundle, 
    		int profilerEvent )
    {
       	// Does nothing unless profiling is on, so the list is not walked in normal operation.
       	ProfilerService profiler =
       		ProfilerServiceFactory.createProfilerService();
       	
       	if ( !profiler.isProfiling() )
       	{
       		return;
       	}
       	
       	MessagingProfiler msgProfiler = profiler.getMessagingProfiler();
       	
    	List bundleMessages = bundle.getBundle();
    	
   		Iterator bundleIter = bundleMessages.iterator();
        
   		// Sets a checkpoint with the given event code on each message in the bundle, in bundle
   		// order.
   		for ( int i = 0, bundleSize = bundleMessages.size();
   					i < bundleSize; i++ )
        {
            Message nextBundleMsg = 
            	(Message)bundleIter.next();
            
            msgProfiler.setCheckpoint( 
            		profilerEvent, nextBundleMsg );
        }
    }
    
	/**
	 * This method will log a trace for messages exceeding the maximum size.
	 * 
	 * @param msgSize The message size.
	 * @param maxMsgSize The maximum message size.
	 * @param msg Message that is too long.
	 */
	private void logMessageExceedsMaximumSize( int msgSize, int maxMsgSize,
			MessageToDevice msg )
	{
		if ( LOGGER.isDebugEnabled() ) 
        {
			LogMessage logMsg = LogUtil.createLogMessage( "Processor", 
					"Message exceeds maximum size" );
			logMsg.addParm( ErrorCode.PARM_DEVICE_ID, 
				  _deviceAddress.getDevice( ) );
      		logMsg.addParm( ErrorCode.PARM_MSG_ID, 
      					  msg.getMessageID() );	
			logMsg.addParm( "MsgSize", 
					  Integer.toString( msgSize ) );
			logMsg.addParm( "MaxSize",
					  Integer.toString( maxMsgSize ) );
			
			LOGGER.debug(logMsg );
		}
	}
	
	/**
	 * This method will log a warning for error messages exceeding the maximum size.
	 * 
	 * @param msgSize The message size.
	 * @param maxMsgSize The maximum message size.
	 * @param msg Message that is too long.
	 */
	private void logErrorMessageExceedsMaximumSize( int msgSize, int maxMsgSize,
			MessageToDevice msg )
	{
		if ( LOGGER.isWarnEnabled() ) 
        {
			LogMessage logMsg = LogUtil.createLogMessage( "Processor", 
					"Error message exceeds maximum size" );
			logMsg.addParm( ErrorCode.PARM_DEVICE_ID, 
				  _deviceAddress.getDevice( ) );
      		logMsg.addParm( ErrorCode.PARM_MSG_ID, 
      					  msg.getMessageID() );	
			logMsg.addParm( "MsgSize", 
					  Integer.toString( msgSize ) );
			logMsg.addParm( "MaxSize",
					  Integer.toString( maxMsgSize ) );
			
			LOGGER.warn(logMsg );
		}
	}
	
	/**
	 * This method will log a message that we have sent some messages.
	 * 
	 * @param resultMsgsToBundle List of messages to send.
	 */
	private void logMessageSent( List<CommittableMessage> resultMsgsToBundle )
	{
		if( LOGGER.isDebugEnabled() )
        {
        	LogMessage logMsg = LogUtil.createLogMessage( 
        			ErrorCode.PROCESSOR_SERVICE_NAME, 
        			ErrorCode.PROCESSOR_EVENT_SEND_MSG );
        	logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, 
        			_deviceAddress.getDevicePIN() );
        	logMsg.addParm(ErrorCode.PARM_WICLET_NAME, 
        			_deviceAddress.getWicletName() );
        	logMsg.addParm(ErrorCode.PARM_BUNDLE_SIZE, 
        			resultMsgsToBundle.size() );
        	logMsg.addParm(ErrorCode.PARM_BUNDLE_START_ID, 
        			(( MessageToDevice)resultMsgsToBundle.
        					get( 0 ).getMessage()).getMessageID() );
        	logMsg.addParm(ErrorCode.PARM_BUNDLE_END_ID, 
        			(( MessageToDevice)resultMsgsToBundle.
        					get(resultMsgsToBundle.
        					size() - 1).getMessage()).getMessageID() );
        	LOGGER.debug(logMsg );
        }
	}
    
    /**
     * Inner class which carries a replacement message while delegating
     * commit and rollback to the original committable message.
     */
    private class CommittableMessageReplacement extends CommittableMessage
    {
        /**
         * The original committable message that commit and rollback are forwarded to, while the
         * payload passed to super is the replacement.
         */
        private CommittableMessage _cm;
        
        CommittableMessageReplacement( CommittableMessage cm, 
        		MessageToDevice replacementMsg )
        {
            // The replacement is what getMessage returns, so bundling and size checks see the
            // error message and not the original.
            super(replacementMsg);
            _cm = cm;
        }
        
        /**
         * {@inheritDoc}
         */
        public void commit()
        {
            // Settling the wrapper settles the original, so it does not stay outstanding.
            _cm.commit();
        }
        
        /**
         * {@inheritDoc}
         */
        public void rollback( Throwable t )
        {
            _cm.rollback(t);
        }
    }
	
	/**
	 * This is the <code>Notifiable</code> object passed to the 
	 * <code>MessageFlowService</code> to receive notification when the
	 * specified device has come out of offline status.  When notification
	 * happens, this object will uncommit messages so that they will
	 * eventually get filtered and sent to the appropriate CS.
	 */
	private static class DeviceStatusNotifiable implements Notifiable
	{
		/** The messages that could not be sent because the device was offline. */
		private List<CommittableMessage> _messages;
		
		private DeviceStatusNotifiable( List<CommittableMessage> messages )
		{
			// The list is kept by reference, so report() rolls back exactly the messages receive
			// got.
			_messages = messages;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void report()
		{
			// Rolling back puts the messages up for another delivery attempt once the device is
			// back online.
			for( CommittableMessage msg : _messages )
			{
				msg.rollback( null );
			}
		}
	}
	
    /**
     * Notifiable class for suspended flow control. Reporting 
     * means flow control has been resumed, so the messages will 
     * be rolled back for another delivery attempt.
     */
    private static class MessageFlowNotifiable implements Notifiable
    {
        private List<CommittableMessage> _messages;
        
        private MessageFlowNotifiable(List<CommittableMessage> messages)
        {
            _messages = messages;
        }
        
        public void report()
        {
            for (CommittableMessage msg : _messages)
            {
            	// Runs when flow resumes; it rolls back the list that was current when the check
            	// was registered.
            	msg.rollback( null );
            }
        }
    }
    
	/**
	 * {@inheritDoc}
	 */
	public byte[] serialize() throws SerializationException
	{
		BinaryOutputStream bos = new BinaryOutputStream();
		
		try
		{
			// The layout is the device id and the wiclet id as longs, then the background flag as
			// an int, 1 or 0; deserialize reads them back in this same order.
			bos.writeLong( _deviceAddress.getDevice() );
			bos.writeLong( _deviceAddress.getWiclet() );
            // Stored as an int instead of a boolean, so any non-zero value reads back as true.
            if( _background )
            {
                bos.writeInt( 1 );
            }
            else
            {
                bos.writeInt( 0 );
            }
		}
		catch( BinaryStreamException bse )
		{
			throw new SerializationException( bse );
		}
		
		return bos.toByteArray();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void deserialize( byte[] bytes ) throws SerializationException
	{
		try
		{
			// The address is rebuilt from the two ids alone, so only the fields that come from
			// these two ids are restored.
			BinaryInputStream bis = new BinaryInputStream( bytes );
			
			long deviceID = bis.readLong();
			long wicletID = bis.readLong();
			
			_deviceAddress = new DeviceAddress( deviceID, wicletID );
			
            int bg = bis.readInt();
            // Any non-zero value means background, so the 1 written by serialize and any other
            // non-zero value both give true.
            _background = ( bg != 0 );
		}
		catch( BinaryStreamException bse )
		{
			throw new SerializationException( bse );
		}
	}
}
