/*
 * Adapts one outbound bundle to the device connector, which reads the target URL, credentials and
 * device ID and asks for the payload bytes when it needs them. The payload is the bundle's
 * transport bytes, built with this gateway's admin ID and the device wiclet's external ID. ack
 * commits every message in the bundle. nack first releases the bundle's unacknowledged-message
 * count, then picks a path by failure type. Networking, destination and expiry failures mark the
 * CS unavailable or the device offline and roll the bundle back. Any other failure is only logged,
 * and the bundle is committed.
 */
package net.rim.wica.ag.services.processor2;

import java.util.Iterator;
import java.util.List;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.wica.ag.base.pap.DestinationException;
import net.rim.wica.ag.base.pap.ExpiredPushException;
import net.rim.wica.ag.base.pap.NetworkingException;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.device.connector.DeviceConnectorMessage;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.DeviceMessageException;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageToDevice;
import net.rim.wica.ag.services.mf.MessageFlowService;
import net.rim.wica.ag.services.mf.MessageFlowServiceFactory;
import net.rim.wica.ag.services.profiler.MessagingProfiler;
import net.rim.wica.ag.services.profiler.ProfilerService;
import net.rim.wica.ag.services.profiler.ProfilerServiceFactory;

import org.apache.commons.logging.Log;

class OutboundConnectorMessage implements DeviceConnectorMessage
{
    /**
     * Shared with the connector's callbacks: the payload, profiler checkpoints, log parameters,
     * ack and nack all read this bundle.
     */
    private OutboundMessageBundle _messageBundle;
    private String _targetUrl;
    private String _username;
    private String _password;
    private DeviceAddress _deviceAddress;
    private boolean _background;
    private static final Log LOGGER = LogFactory.getLog(OutboundConnectorMessage.class);

    /**
     * @param deviceAddress
     * @param messageBundle
     * @param targetUrl
     * @param username
     * @param password
     * @param background
     */
    OutboundConnectorMessage(DeviceAddress deviceAddress,
                             OutboundMessageBundle messageBundle,
                             String targetUrl,
                             String username,
                             String password,
                             boolean background)
    {
        _deviceAddress = deviceAddress;
        _messageBundle = messageBundle;
        _targetUrl = targetUrl;
        _username = username;
        _password = password;
        _background = background;
    }

    /**
     * Gets the deviceID attribute of the OutboundConnectorMessage object
     * 
     * @return The deviceID value
     */
    public long getDeviceID()
    {
        return _deviceAddress.getDevice();
    }

    /**
     * Method getPayload Called by the connector to obtain the actual bytes to
     * deliver to the MDS for a particular message.
     */
    public byte[] getPayload()
    {
        try {
            long senderID = AdminServiceFactory.createAdminService().getID();
            LifecycleService ws = LifecycleServiceFactory.createLifecycleService();
            // The wiclet ID put into the transport bytes is the external ID looked up through the
            // lifecycle service, not the raw wiclet value in the device address.
            long wicletID = ws.getDeviceWiclet(getDeviceID(), _deviceAddress.getWiclet()).getExternalWicletID();
            return _messageBundle.getMessageToDeviceBundle().getTransportBytes(senderID, wicletID);
        } catch (DeviceMessageException e) {
            // getPayload declares no checked exceptions, so lookup and encoding failures reach the
            // connector as unchecked RuntimeExceptions wrapping the cause.
            throw new RuntimeException(e);
        } catch (AGException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Method getTargetAddress Returns the address of the target MDS for this
     * connector request.
     */
    public String getTargetAddress()
    {
        return _targetUrl;
    }

    /**
     * Method getUsername Gets the username for the connector request or null if
     * none.
     */
    public String getUsername()
    {
        return _username;
    }

    /**
     * Method getPassword Gets the password for the connector request if there
     * is one or null if none.
     */
    public String getPassword()
    {
        return _password;
    }

    /**
     * Method ack This is called by the connector when a response has been
     * received from the device for the given message/bundle.
     */
    public void ack()
    {
        // Every message in the transport bundle gets this checkpoint before the committable
        // messages are committed.
        logProfilerCheckpoint(MessagingProfiler.CHECKPOINT_SENT_TO_DEVICE);
        _messageBundle.commit();

    }

    /**
     * method nack Called by the connector when the message cannot be pushed to
     * the device. The supplied reason indicates why.
     */
    public void nack(Throwable t)
    {
        // The flow-control count is released before the failure is classified, so it drops by the
        // full bundle size on every path, including the commit path. For a bundle of 5 messages it
        // drops by 5.
        handleFlowControlOnMessageRollback(_messageBundle.getMessageToDeviceBundle().getBundleSize());

        MessageFlowService mfs = MessageFlowServiceFactory.createMessageFlowService();

        if (t instanceof NetworkingException) {
            // MDS connector has reported that it couldn't reach the MDS.
            // The MDS is marked unavailable; if that fails, the device
            // is marked offline instead.

            logMessagePushFailure(t);
            // setCsUnavailable returns false only when looking up or updating the CS throws
            // AGException; only then is the device marked offline as well.
            if (!setCsUnavailable(getTargetAddress())) {
                mfs.markDeviceOffline(_deviceAddress.getDevice());
            }
            _messageBundle.rollback(t);

        } else if (t instanceof DestinationException) {
            logMessagePushFailure(t);
            mfs.markDeviceOffline(_deviceAddress.getDevice());
            _messageBundle.rollback(t);

        } else if (t instanceof ExpiredPushException) {
            logMessageExpired(t);
            mfs.markDeviceOffline(_deviceAddress.getDevice());
            _messageBundle.rollback(t);

        } else {
            logMessagePushFailure(t);
            // A failure of any other type does not change the device state and does not roll back;
            // the bundle is committed, so its messages count as done.
            _messageBundle.commit();
        }
    }

    /**
     * Package-private. It lowers the per-device, per-wiclet unacknowledged count by bundleSize for
     * the foreground or background count given by _background.
     */
    void handleFlowControlOnMessageRollback(int bundleSize)
    {
        long deviceId = _deviceAddress.getDevice();
        long wicletId = _deviceAddress.getWiclet();

        // Reserved wiclets are never subject to the limits so no need to
        // notify the device resource.
        if (Wiclet.isReservedWiclet(wicletId)) {
            // Reserved wiclets return here, so their counts are never decremented.
            return;
        }
        MessageFlowService mfs = MessageFlowServiceFactory.createMessageFlowService();
        mfs.decrementUnacknowledgedMessageCount(deviceId, wicletId, _background, bundleSize);
    }

    /**
     * Marks the CS at the given URL unavailable and returns true. If lookup or update fails, it
     * logs a warning and returns false so the caller can mark the device offline instead.
     */
    private boolean setCsUnavailable(String endpointURL)
    {
        try {
            MDS mds = CSConfigServiceFactory.createCSConfigService().getCS(endpointURL);
            mds.setAvailable(false);

            return true;
        } catch (AGException e) {
            if (LOGGER.isWarnEnabled()) {
                LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_MDS_SERVICE_NAME,
                                                             ErrorCode.CS_STATUS_UPDATE_ERROR);
                logMsg.addParm(ErrorCode.PARM_URL, endpointURL);
                logMsg.addException(e);
                LOGGER.warn(logMsg, e);
            }

            return false;
        }
    }

    /**
     * Expiry is logged only at debug level, while the other push failures are logged at warn
     * level.
     */
    private void logMessageExpired(Throwable t)
    {
        if (LOGGER.isDebugEnabled()) {
            LogMessage msg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME,
                                                      ErrorCode.PROCESSOR_EVENT_EXPIRED_MSG_ERR);
            addMessageParams(msg);
            msg.addException(t);
            LOGGER.debug(msg);
        }

    }

    private void logMessagePushFailure(Throwable t)
    {
        if (LOGGER.isWarnEnabled()) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROCESSOR_SERVICE_NAME,
                                                         ErrorCode.PROCESSOR_EVENT_PUSH_ERR);
            addMessageParams(logMsg);
            logMsg.addException(t);
            // The exception is passed to the logger only when it is not null; otherwise just the
            // log message is written.
            if (t != null) {
              LOGGER.warn(logMsg, t);
            } else {
              LOGGER.warn(logMsg);
            }
        }
    }

    private void logProfilerCheckpoint(int checkpoint)
    {
        // Log profiler checkpoint if profiling
        ProfilerService profiler = ProfilerServiceFactory.createProfilerService();
        if (!profiler.isProfiling()) {
            return;
        }
        Iterator iterator = _messageBundle.getMessageToDeviceBundle().getBundle().iterator();
        while (iterator.hasNext()) {
            Message msg = (Message)iterator.next();
            profiler.getMessagingProfiler().setCheckpoint(checkpoint, msg);
        }
    }

    /**
     * Bundle start and end IDs come from the first and last committable messages; with one message
     * both are the same ID. An empty list would make get(0) throw IndexOutOfBoundsException.
     */
    private void addMessageParams(LogMessage logMsg)
    {
        logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, _deviceAddress.getDevicePIN());
        logMsg.addParm(ErrorCode.PARM_WICLET_NAME, _deviceAddress.getWicletName());
        List<CommittableMessage> msgs = _messageBundle.getCommittableMessages();
        CommittableMessage startMsg = msgs.get(0);
        MessageToDevice m2dStartMsg = (MessageToDevice)startMsg.getMessage();
        CommittableMessage endMsg = msgs.get(msgs.size() - 1);
        MessageToDevice m2dEndMsg = (MessageToDevice)endMsg.getMessage();
        logMsg.addParm(ErrorCode.PARM_BUNDLE_START_ID, m2dStartMsg.getMessageID());
        logMsg.addParm(ErrorCode.PARM_BUNDLE_END_ID, m2dEndMsg.getMessageID());
        logMsg.addParm(ErrorCode.PARM_CS_URL, _targetUrl);
    }
}
