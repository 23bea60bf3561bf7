/*
 * Implements the flow-control service as one shared instance that coordinates three singletons.
 * MessageFlowCounter holds unacknowledged counts per device and wiclet, MessageFlowState holds
 * suspension flags with the Notifiable waiting on each, and DeviceStatusRegistry holds Notifiables
 * waiting for an offline device. An increment that reaches the send window threshold sets a flag,
 * and a decrement that falls back across it clears the flag and reports the waiter.
 * Client-reported states set or clear flags directly. A Timer started in handleStart periodically
 * clears every flag and registry entry, so nothing stays suspended indefinitely. Public methods
 * lock this instance before they take any singleton's lock.
 */
package net.rim.wica.ag.services.mf;

import java.util.Timer;
import java.util.TimerTask;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.Notifiable;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.ms.MessagingSystemServiceFactory;
import net.rim.wica.ag.services.processor2.InboundRoutedMessageListener;
import net.rim.wica.common.SystemMessageConstants;

import org.apache.commons.logging.Log;

class MessageFlowServiceImpl extends AbstractManagedService implements MessageFlowService
{
    // Defaults to 1 minute.
    private static final String RESET_INTERVAL = "message_flow_reset_interval";

    /**
     * Timer periods are in milliseconds, so 60000 is one minute, 30000 half a minute and 600000
     * ten minutes. handleStart passes these three values with the property name to the config
     * lookup.
     */
    private static final long DEFAULT_RESET_INTERVAL = 60000L;
    private static final long MIN_RESET_INTERVAL = 30000L;
    private static final long MAX_RESET_INTERVAL = 600000L;

    /**
     * Used whenever the device's policy cannot be read. It equals a queue limit of 10 times
     * SEND_WINDOW_THRESHOLD_FACTOR.
     */
    private static final int DEFAULT_SEND_WINDOW_THRESHOLD = 30;

    /**
     * Multiplier on the policy's inbound wiclet queue limit, e.g. a limit of 8 gives a threshold
     * of 24.
     */
    private static final int SEND_WINDOW_THRESHOLD_FACTOR = 3;

    private static final String SERVICE_NAME = "MessageFlowService";
    /**
     * Built during class initialization, so the constructor's listener registration happens once
     * per class loading. LOGGER is declared after SELF, so it is still null while the constructor
     * runs, and the constructor must not log.
     */
    private static final MessageFlowService SELF = new MessageFlowServiceImpl();
    private static final Log LOGGER = LogFactory.getLog( MessageFlowServiceImpl.class );

    /**
     * Null before the first handleStart and again after handleStop; only those two methods touch
     * it.
     */
    private Timer _resetTimer;

    /**
     * Registers an InboundRoutedMessageListener with the messaging system service. Because SELF is
     * the only instance, this happens once.
     */
    private MessageFlowServiceImpl()
    {
        // register a listener for inbound routed messages
        InboundRoutedMessageListener listener = new InboundRoutedMessageListener();
        MessagingSystemServiceFactory.createMessagingSystemService()
            .registerInboundRoutedMessageListener( listener );
    }

    static MessageFlowService getInstance()
    {
        return SELF;
    }

    /**
     * Schedules MessageFlowResumer with the configured interval as both the initial delay and the
     * period, using Timer's fixed-delay scheduling. For example, 60000 gives a first run one
     * minute after start and roughly one run a minute after that.
     */
    public void handleStart() throws Exception
    {
        long resetInterval = ConfigManagerUtil.getPropertyAsLong( MessageFlowServiceImpl.class,
            RESET_INTERVAL, DEFAULT_RESET_INTERVAL, MIN_RESET_INTERVAL, MAX_RESET_INTERVAL );
        // Need to be certain that even if this service is stopped and started
        // that we don't re-create the timer if it already exists.
        if ( _resetTimer == null )
        {
            _resetTimer = new Timer( "Message Flow Reset Timer" );
            _resetTimer.schedule( new MessageFlowResumer(), resetInterval,
                resetInterval );
        }
    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is nulled to let the next handleStart
     * build a new one. While the service is stopped, suspensions and waiting device Notifiables
     * are not cleared periodically.
     */
    public void handleStop() throws Exception
    {
        if ( _resetTimer != null )
        {
            _resetTimer.cancel();
            _resetTimer = null;
        }
    }

    public String getServiceName()
    {
        return SERVICE_NAME;
    }

    /**
     * Updates the message flow control state for the specified user and WICLET
     * to be synchronized with that of the client.
     * <p>
     * The inbox can be in any one of three states:
     * <p>
     * 0 no flow control<br>
     * 1 foreground queue suspended, background queue draining<br>
     * 2 foreground queue suspended, background queue suspended<br>
     *
     * @param userID
     * @param wicletID
     * @param state
     */
    public synchronized void updateMessageFlowControlState( long userID,
        long wicletID, int state )
    {
        MessageFlowState mfs = MessageFlowState.getInstance();
        MessageFlowCounter counter = MessageFlowCounter.getInstance();

        // Only states 0, 1 and 2 are handled, and the userID is used as the device id in the state
        // and counter keys. State 0 also resets both counters, so counting restarts from zero.
        // States 1 and 2 only set flags and leave the counts as they are.
        switch ( state )
        {
        case SystemMessageConstants.FLOW_CONTROL_STATE_SEND_ALL:
            mfs.resumeAll( userID, wicletID );
            counter.reset( userID, wicletID );
            break;
        case SystemMessageConstants.FLOW_CONTROL_STATE_SUSPEND_FOREGROUND:
            mfs.suspend( userID, wicletID, false );
            break;
        case SystemMessageConstants.FLOW_CONTROL_STATE_SUSPEND_ALL:
            mfs.suspend( userID, wicletID, false );
            mfs.suspend( userID, wicletID, true );
            break;
        // An unknown state changes nothing and only logs a warning.
        default:
            logFlowControlStateFailure( userID, wicletID );
            break;

        }
    }

    /**
     * Asks the lifecycle service for the device. When it is offline, the notifiable joins that
     * device's set in DeviceStatusRegistry until markDeviceOnline or the periodic reset reports
     * it. An online device leaves the registry untouched. Exceptions from getDevice propagate to
     * the caller.
     */
    public synchronized boolean checkDeviceOffline( long deviceID, Notifiable notifiable ) throws AGException
    {
        LifecycleService lifecycle = LifecycleServiceFactory.createLifecycleService();
        Device device = lifecycle.getDevice( deviceID );
        if ( device.isOffline() )
        {
            DeviceStatusRegistry.getInstance().suspendMessagesToDevice( deviceID, notifiable );
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Marks a device offline.
     *
     * @param deviceId
     */

    public synchronized void markDeviceOffline( long deviceId )
    {
        // Set device offline
        try
        {
            // A failure is logged and swallowed, so callers cannot tell whether the status
            // changed.
            LifecycleService lifecycle = LifecycleServiceFactory.createLifecycleService();
            lifecycle.setOffline( deviceId );
        }
        catch (AGException e)
        {
            LogMessage logMsg = LogUtil.createLogMessage(
                ErrorCode.PROCESSOR_SERVICE_NAME, ErrorCode.PROCESSOR_SET_DEVICE_STATUS_ERROR );
            logMsg.addParm( ErrorCode.PARM_DEVICE_ID, deviceId );
            logMsg.addException( e );
            LOGGER.error( logMsg );
        }
    }

    public synchronized void markDeviceOffline( long deviceId, Notifiable notifiable )
    {
        // The notifiable is registered even if setOffline failed and was only logged. It then
        // waits for markDeviceOnline or the reset timer like any other.
        markDeviceOffline( deviceId );
        DeviceStatusRegistry.getInstance().suspendMessagesToDevice( deviceId, notifiable );
    }

    /**
     * Marks a CCD as being online and resumes suspended messages/requests for
     * the CCD.
     *
     * @param deviceId
     */

    public synchronized void markDeviceOnline( long deviceId )
    {
        // Set device online only if it is currently offline, then resume the
        // messages suspended for the device.
        try
        {
            // setOnline is called only for a device that is currently offline, but once the lookup
            // succeeds the registry is resumed in either case.
            LifecycleService lifecycle = LifecycleServiceFactory.createLifecycleService();
            Device device = lifecycle.getDevice( deviceId );
            if ( device.isOffline() )
            {
                lifecycle.setOnline( deviceId );
            }
        }
        catch (AGException e)
        {
            LogMessage logMsg = LogUtil.createLogMessage(
                ErrorCode.PROCESSOR_SERVICE_NAME, ErrorCode.PROCESSOR_SET_DEVICE_STATUS_ERROR );
            logMsg.addParm( ErrorCode.PARM_DEVICE_ID, deviceId );
            logMsg.addException( e );
            LOGGER.error( logMsg );
            // On a lifecycle failure the registered Notifiables stay pending until a later
            // markDeviceOnline or the periodic resumeAll.
            return;
        }

        DeviceStatusRegistry.getInstance().resumeMessages( deviceId );
    }

    /**
     * Increments the count of outstanding messages queued for the particular Client/WICLET
     * combination.  If the outstanding message count reaches the send window threshold
     * the flow for that device/wiclet is suspended.
     *
     * @param deviceId
     *               The identified of the destination CCD
     * @param wicletId
     *               The identifier of the destination WICLET
     * @param background
     *               Is this a background message?
     * @param count
     *               The number of messages to increment the count by
     */
    public synchronized int incrementUnacknowledgedMessageCount( long deviceId,
        long wicletId, boolean background, int count )
    {
        // The threshold is looked up again on every call. Example: threshold 30, stored count 28
        // and an increment of 2 give 30, so the flow is suspended. suspend keeps an existing
        // entry, so further increments above the threshold leave the waiting Notifiable in place.
        int newCount = MessageFlowCounter.getInstance()
                .incrementUnacknowledgedMessageCount( deviceId, wicletId,
                    background, count );
        if ( newCount >= getSendWindowThreshold( deviceId ) )
        {
            MessageFlowState.getInstance().suspend( deviceId, wicletId, background );
        }
        return newCount;
    }

    /**
     * Decrements the count of outstanding messages queued for the particular Client/WICLET combination. If
     * the count drops below the send window threshold from at or above it
     * for a given device/wiclet, the request to the client is allowed to proceed.
     *
     * @param deviceId The identified of the destination CCD
     * @param wicletId The identifer of the destination WICLET
     * @param background Is this a background message?
     * @param count The number of messages to decrement the count by
     */
    public synchronized int decrementUnacknowledgedMessageCount( long deviceId,
        long wicletId, boolean background, int count )
    {
        int newCount = MessageFlowCounter.getInstance()
                .decrementUnacknowledgedMessageCount( deviceId, wicletId,
                    background, count );

        /*
        * If the new count is lower than the threshold and the old count is
        * at or above the threshold then resume.  This ensures calling of resumeMessages()
        * only once when the threshold is crossed.
        */
        int oldCount = newCount + count;
        // Example: threshold 30, stored 31 and a decrement of 2 give newCount 29 and oldCount 31,
        // so the flow resumes and its Notifiable is reported. A further decrement from 29 to 28
        // has oldCount 29, which is below 30, so nothing is reported again. A crossing also
        // removes a flag that updateMessageFlowControlState set, since both use the same key.
        int highSendWindowThreshold = getSendWindowThreshold( deviceId );
        if ( oldCount >= highSendWindowThreshold && newCount < highSendWindowThreshold )
        {
            MessageFlowState.getInstance()
                    .resumeMessages( deviceId, wicletId, background );
        }
        return newCount;
    }

    /**
     * Returns <code>true</code> if the flow suspend flag is currently active for
     * the given WICLET/CCD combination. If the WICLET can no longer be found for
     * the CCD, its message counter is reset and the exception is rethrown.
     *
     * @param deviceID
     *            The identified of the CCD
     * @param wicletID
     *            The identifer of the WICLET
     */
    public synchronized boolean checkSuspended( long deviceID, long wicletID,
        boolean background, Notifiable notifiable ) throws AGException
    {
        // The wiclet is checked first, so a missing wiclet resets both counters before the
        // AGException reaches the caller. The suspension flags are left as they are.
        LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
        try
        {
            // try to find wiclet
            ls.getDeviceWiclet( deviceID, wicletID );
        }
        catch ( AGException e )
        {
            // clear message counter if wiclet is no longer active
            MessageFlowCounter.getInstance().reset( deviceID, wicletID );
            throw e;
        }
        // When the flow is suspended, the notifiable replaces any earlier one on that entry, so
        // only the latest caller is reported on resume.
        return MessageFlowState.getInstance().checkSuspended( deviceID, wicletID, background, notifiable );
    }

    /**
     * Return the number of messages that can be sent to the specified destination
     * before requests are flow controlled.  If the specified destination is not
     * known to the message flow controller, the total number of messages that can
     * be sent is returned.
     *
     * @param deviceId
     *               The identified of the destination CCD
     * @param wicletId
     *               The identifer of the destination WICLET
     * @param background
     *               Specifies whether the message is sent via background
     */
    public synchronized int getRemainingSendCapacity( long deviceId,
        long wicletId, boolean background )
    {
        // Can be negative once the count passes the threshold, e.g. threshold 30 with 33
        // unacknowledged gives -3. An unknown key counts as 0, so the full threshold is returned.
        DeviceWicletKey key = new DeviceWicletKey( deviceId, wicletId );
        return getSendWindowThreshold( deviceId )
                - MessageFlowCounter.getInstance()
                .getUnacknowledgedMessageCount( background, key );
    }

    /**
     * Returns the threshold value for when flow control should be enabled.
     */
    public int getSendWindowThreshold( long deviceId )
    {
        // Not synchronized, since it holds no state. It reads the device's policy on every call,
        // so a policy change takes effect on the next increment or decrement. Example: a queue
        // limit of 10 gives 30.
        try
        {
            LifecycleService lifecycle = LifecycleServiceFactory
                .createLifecycleService();
            Device device = lifecycle.getDevice( deviceId );
            long capID = device.getPolicyID();
            ClientAdminPolicy cap = AdminServiceFactory.createAdminService()
                .getClientAdminPolicy( capID );
            return cap.getInboundWicletQueueLimit()
                * SEND_WINDOW_THRESHOLD_FACTOR;
        }
        catch ( AGException e )
        {
            // Fall back to the default threshold if the policy cannot be read.
        }
        return DEFAULT_SEND_WINDOW_THRESHOLD;
    }

    // -----------------------------
    // Helpers.
    // -----------------------------

    private void logFlowControlStateFailure( long deviceId, long wicletId )
    {
        // Logs at warn level with the device PIN and wiclet name looked up from the ids, not the
        // raw ids.
        LogMessage logMsg = LogUtil.createLogMessage(
            ErrorCode.MESSAGE_FLOW_SERVICE_NAME, ErrorCode.MESSAGE_FLOW_SYNC_APP_FLOW_CONTROL_STATE_FAILURE );
        logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
        logMsg.addParm( ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletName( wicletId ) );
        LOGGER.warn( logMsg );
    }

    // -----------------------------
    // Inner classes.
    // -----------------------------

    // Periodically resumes all suspended wiclet flows and device messages.
    private static class MessageFlowResumer extends TimerTask
    {
        /**
         * Runs on the Timer thread without the service lock and takes only the MessageFlowState
         * and DeviceStatusRegistry locks. Every flag and every waiting device Notifiable is
         * reported and dropped whatever the counts, so a suspension lasts at most about one reset
         * interval. Counters are untouched, so the next increment at or above the threshold
         * suspends the flow again.
         */
        public void run()
        {
            MessageFlowState flowState = MessageFlowState.getInstance();
            flowState.resumeAll();
            DeviceStatusRegistry.getInstance().resumeAll();
        }
    }

}
