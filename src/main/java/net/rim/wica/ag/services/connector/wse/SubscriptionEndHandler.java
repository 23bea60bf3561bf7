/*
 * Processes a WS-Eventing SubscriptionEnd notification for a stored subscription and forwards it
 * to the subscribing application as an internal message. handle receives the matched
 * WseSubscription and the raw notification bytes. It first deletes the local subscription record,
 * then parses the end reason from the payload, looks up the application's SubscriptionEnd
 * operation mapping, and sends the built message through the inherited connector handler. One
 * lazily created instance serves every notification, so handle keeps all per-call state in locals.
 * The remaining overrides log listener-level failures under the SubscriptionEnd error codes.
 */
package net.rim.wica.ag.services.connector.wse;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.MappingLoadException;
import net.rim.wica.ag.services.application.MappingNotFoundException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;

/**
 * A <code>SubscriptionEndHandler</code>s provides basic error handling for an incoming
 * SubscriptionEnd notification message.
 */
public class SubscriptionEndHandler extends NotificationBasicHandler {

	/**
	 * Returned by getURLPattern for the NotificationBasicHandler base.
	 */
	private static final String LISTENER_URL_PATTERN = "/mds/SubscriptionEndListener";
	
	private static SubscriptionEndHandler _instance;

    private static String WSE = "http://schemas.xmlsoap.org/ws/2004/08/eventing";
			
	/**
	 * Used to look up the application's operation mapping for SubscriptionEnd. It must stay
	 * declared after WSE because static fields initialise in textual order, and WSE would
	 * otherwise still be null here.
	 */
	private static QName SUBSCRIPTION_END = new QName(WSE, "SubscriptionEnd");
	
	/**
	 * @return The instance of this class.
	 */
	public synchronized static SubscriptionEndHandler getInstance() {
		// The method is synchronized, so two threads making the first call cannot each create an
		// instance. Later calls return the cached one.
		if (_instance == null) {
			_instance = new SubscriptionEndHandler(); 
		}
		
		return _instance;
	}
	
	/**
	 * Creates an instance of this class. It is private, preventing this class being instantiated 
	 * by any other class. Use the {@link #getInstance()} method instead.
	 */
	private SubscriptionEndHandler() {
		// _logger is inherited, and setting it here makes the shared logging helpers below report
		// under this class.
		_logger = LogFactory.getLog(SubscriptionEndHandler.class);
	}

	/**
	 * @see <code>net.rim.wica.ag.services.connector.wse.NotificationBasicHandler</code>
	 */
	protected NotificationStatus handle(WseSubscription subscription, byte[] notifcation) {
		// the subscription has ended, so remove it
		try {
			// Removal comes first and a failure is only logged. The notification is therefore
			// still delivered to the device even when the stored record cannot be deleted.
			subscription.remove();
		} catch (SubscriptionAccessException e) {
			logRemoveSubscriptionFailed(subscription, e);
		}	
		
		NotificationStatus status;
		
		// The ids are read from the in-memory object after removal. They address both the bus
		// principal and the device message.
		long deviceId = subscription.getDeviceId();
		long wicletId = subscription.getWicletId();
		
		// create principal and device address
		ServerPrincipal principal = new ServerPrincipal(deviceId, wicletId);
		DeviceAddress deviceAddress = new DeviceAddress(deviceId, wicletId);
		String deviceSubscriptionId = subscription.getDeviceSubscriptionId();	
		
		// extract the reason
		String reason = null;
		try {		
			// A payload that cannot be parsed, or that has no reason, leaves reason null. This is
			// logged but does not stop processing, so the message below is still sent with a null
			// reason.
			SubscriptionEnd subscriptionEnd = new SubscriptionEnd(notifcation);
			reason = subscriptionEnd.getReason();
			if (reason == null){
				logReasonNotFound(subscription);
			}
		}
		catch (DeserializationException e) {
			logReasonNotFound(subscription, e);
		}
		
		try {
			ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();		
			// The lookup is keyed by the subscribing application's wiclet id, so each application
			// supplies its own SubscriptionEnd mapping.
			OperationMapping om = applicationService.getOperationMapping(wicletId, SUBSCRIPTION_END);			
			if (om != null) {				
				// create Internal message
				InternalMessage im = MessageFactory.createInternalMessage(om);		
				im.setType(Message.WICLET_MESSAGE_RESPONSE);
				// Fills ID with the device-side subscription id and reason with the parsed text,
				// which may be null.
				im.setValue("ID", deviceSubscriptionId);
				im.setValue("reason", reason);
				im.setDeviceAddress(deviceAddress);

				// The raw payload is logged only when the content is not marked secure and
				// notification traffic logging is on. The called method additionally requires
				// debug level.
				if (!im.isContentSecure() && _notifTrafficLoggingEnabled) {
					logSubscripitonEndReceived(subscription, notifcation);
				}
				
				// create a new response and send to Bus
				WseConnectorResponse response = new WseConnectorResponse(im);
				// Delivered through the inherited _ch handler under a principal built from the
				// same device and wiclet ids as the device address.
				_ch.response(principal, response);		
			
				logSubscriptionEndProcessed(subscription);				
			
				// set success status
				status = NotificationStatus.OK;				
			}
			else {	
				// log and return status
				logDeserializationError(subscription);
				// When no SubscriptionEnd mapping is registered for the wiclet, the result is
				// MALFORMED and nothing is sent to the device.
				status = NotificationStatus.MALFORMED;
			}
		} 
		catch (MappingNotFoundException e) {
			// Both lookup failures map to INTERNAL_ERROR. Every path through this try assigns
			// status, so the return below always has a value.
			status = NotificationStatus.INTERNAL_ERROR;
			logDeserializationError(subscription, e);		
		} 
		catch (MappingLoadException e) {
			status = NotificationStatus.INTERNAL_ERROR;
			logDeserializationError(subscription, e);		
		}
	
		return status;
	}

	/**
	 * @see <code>net.rim.wica.ag.services.connector.wse.NotificationBasicHandler</code>
	 */
	protected String getURLPattern() {
		return LISTENER_URL_PATTERN;
	}
	
	/**
	 * @see <code>net.rim.wica.ag.services.connector.wse.NotificationBasicHandler</code>
	 */
	protected void logNotificationMessageReceived(String subscriptionId, String host) {
		// The debug check guards building the log message, so nothing is allocated when debug is
		// off.
		if (_logger.isDebugEnabled()) {			
	        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_RECEIVED_SUBS_END);
			logMsg.addParm(ErrorCode.PARM_SUBSCR_ID, subscriptionId);
			logMsg.addParm(ErrorCode.PARM_HOST, host);
			_logger.debug(logMsg);
		}
	}

	/**
	 * Logs the whole notification body, decoded with the platform default charset. A null body is
	 * logged as null.
	 */
	private void logSubscripitonEndReceived(WseSubscription subscription, byte[] subscriptionEnd) {
		if (_logger.isDebugEnabled()) {
	        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_RECEIVED_SUBS_END);
			addParams(logMsg, subscription);
			logMsg.addParm(ErrorCode.PARM_NOTIFICATION_MESSAGE, subscriptionEnd == null ? null : new String(subscriptionEnd));
			_logger.debug(logMsg);
		}
	}
	
	private void logSubscriptionEndProcessed(WseSubscription subscription){
		LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_SUBS_END_PROCESSED);
		addParams(logMsg, subscription);
		_logger.info(logMsg);
	}
	
	private void logRemoveSubscriptionFailed(WseSubscription subscription, Exception e){
		// Logged as a warning only, because handle carries on after a failed removal.
		LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_REMOVE_SUBSCRIPTION_FAILED);
		addParams(logMsg, subscription);
		logMsg.addException(e);
		_logger.warn(logMsg, e);		
	}
	
	private void logReasonNotFound(WseSubscription subscription){
		LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_SUBS_END_REASON_NOT_FOUND);
		addParams(logMsg, subscription);
		_logger.warn(logMsg);
	}

	private void logReasonNotFound(WseSubscription subscription, Exception e){
		LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_SUBS_END_REASON_NOT_FOUND);
		addParams(logMsg, subscription);
		logMsg.addException(e);
		_logger.warn(logMsg, e);
	}
	
	private void logDeserializationError(WseSubscription subscription, Exception e) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_NOTIF_DESER_FAILED);
        addParams(logMsg, subscription);
        logMsg.addException(e);
        _logger.warn(logMsg, e);
	}

	private void logDeserializationError(WseSubscription subscription) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_NOTIF_DESER_FAILED);
        addParams(logMsg, subscription);
        _logger.warn(logMsg);
	}
	
	/**
	 * @see <code>net.rim.wica.ag.services.connector.wse.NotificationBasicHandler</code>
	 */	
	protected void logMessageMalformedError(byte[] message, String host) {
    	LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_NOTIF_MALFORMED);
		logMsg.addParm(ErrorCode.PARM_HOST, host);
        logMsg.addParm(ErrorCode.PARM_NOTIFICATION_MESSAGE, new String(message));
        _logger.warn(logMsg);

	}
	
	/**
	 * @see <code>net.rim.wica.ag.services.connector.wse.NotificationBasicHandler</code>
	 */	
	protected void logNoSubscriptionIdError(String host) {
    	LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_NO_SUBSCRIPTION_ID_IN_NOTIF);
		logMsg.addParm(ErrorCode.PARM_HOST, host);
        _logger.warn(logMsg);
	}
	
	/**
	 * @see <code>net.rim.wica.ag.services.connector.wse.NotificationBasicHandler</code>
	 */	
	protected void logInvalidSubscriptionIdError(String subscriptionId, String host) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_INVALID_SUBSCRIPTION_ID_IN_NOTIF);
		logMsg.addParm(ErrorCode.PARM_SUBSCR_ID, subscriptionId);
		logMsg.addParm(ErrorCode.PARM_HOST, host);
        _logger.warn(logMsg);
	}

	/**
	 * @see <code>net.rim.wica.ag.services.connector.wse.NotificationBasicHandler</code>
	 */	
	protected void logInternalError(String subscriptionId, String host, Throwable errorCause) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_NOTIF_HANDLER_INTERNAL_ERROR);
		logMsg.addParm(ErrorCode.PARM_SUBSCR_ID, subscriptionId);
		logMsg.addParm(ErrorCode.PARM_HOST, host);
		logMsg.addException(errorCause);
        _logger.warn(logMsg, errorCause);
	}

}
