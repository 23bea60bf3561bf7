/*
 * Concrete notification handler for the listener path under LISTENER_URL_PATTERN. For a persisted
 * subscription it refuses the notification if the subscription is suspended and past its
 * threshold; otherwise it SOAP-deserializes the bytes for the subscription's wiclet, tags the
 * result with the device subscription identifier and device address, wraps it in a
 * WseConnectorResponse and passes it to the connector handler given to init. A processed
 * notification on a suspended subscription raises its stored count. The remaining methods build
 * warn or debug log entries with ErrorCode parameters.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;
import net.rim.wica.ag.services.transformer.serializer.soap.SoapDeserializer;

/**
 * Notification handler.
 * <p>
 * This class handles WSE notifications.
 */
public class NotificationHandler extends NotificationBasicHandler {
    /** Listener URL pattern. */
    private static final String      LISTENER_URL_PATTERN = "/mds/NotificationListener";

    /** Singleton instance. */
    private static NotificationHandler _instance;

    /**
     * Returns the notification handler instance.
     *
     * @return the notification handler instance
     */
    public static synchronized NotificationHandler getInstance() {
        // Created lazily under the class lock, so concurrent first callers share one instance;
        // init from the base class must still be called on it before notifications arrive.
        if (_instance == null)
            _instance = new NotificationHandler();

        return _instance;
    }

    /**
     * Default constructor.
     */
    private NotificationHandler() {
        // Set here because the base class leaves _logger null.
        _logger = LogFactory.getLog(NotificationHandler.class);
    }

    /**
     * <p>Handle the notification specified for the given subscription.  Notifications on a
     * suspended subscription are rejected once the suspended notification threshold is exceeded.
     *
     * @param subscription
     *             Notification subscription persistent object.
     * @param notification
     *             The notification message.
     * @return The notification status flag indicating AG's handling of the notification.
     */
    protected NotificationStatus handle(WseSubscription subscription, byte[] notification) {
        NotificationStatus ns;

        // Read once so the threshold check and the later count increment agree on whether the
        // subscription is suspended.
        boolean subscriptionSuspended = subscription.isSuspended();

        // Make sure that we should accept a new notification.
        if (subscriptionSuspended
            && (_suspendedNotificationThreshold >= 0)
            && (subscription.getSuspendedNotificationsCount() > _suspendedNotificationThreshold))
        {
            // Reject processing of notification and make a note that it was rejected.
            logSupsendedNotificationRejected(subscription);
            // The comparison is strict: with a threshold of 3, notifications arriving at stored
            // counts 0 to 3 are processed, each raising it, so four get through and the next, at
            // count 4, is refused; a refusal leaves the count unchanged. A negative threshold
            // refuses none.
            ns = NotificationStatus.SUSPENDED_REJECTED;
        }
        else {
            // Parse the notification message into an internal message to be
            // processed by AG.
            Deserializer deserializer = new SoapDeserializer();
            String deviceSubscriptionId = subscription.getDeviceSubscriptionId();
            long deviceId = subscription.getDeviceId();
            long wicletId = subscription.getWicletId();
            // Principal and device address are built from the same device and wiclet ids held by
            // the subscription.
            ServerPrincipal principal = new ServerPrincipal(deviceId, wicletId);
            DeviceAddress deviceAddress = new DeviceAddress(deviceId, wicletId);
            InternalMessage im;
            try {
                // The wiclet id is passed to the deserializer; a DeserializationException skips
                // everything below, so nothing is sent and no count is raised.
                im = deserializer.deserialize(notification, wicletId);

                // Add the device subscription ID.
                im.setValue("ID", deviceSubscriptionId);

                // Populate the message with the device address.
                im.setDeviceAddress(deviceAddress);

                // Use the device subscription as the keep-last criteria.
                im.setKeepLastCriteria(deviceSubscriptionId);

                // Log notification traffic if configured to do so.
                if (!im.isContentSecure() && _notifTrafficLoggingEnabled) {
                    // We create a logging message and post it
                    logNotificationReceived(subscription, notification);
                }

                // The response wraps the fully populated message, so the ID value, device address
                // and keep-last criteria set above travel with it.
                WseConnectorResponse response = new WseConnectorResponse(im);

                // Hand the response to the connector handler.
                _ch.response(principal, response);

                // Make a note that notification was processed.
                logNotificationProcessed(subscription);
                // OK is set, and a suspended count raised, only once _ch.response has returned
                // normally.
                ns = NotificationStatus.OK;

                // If subscription is suspended, increment counter
                // for suspended notifications received.
                if (subscriptionSuspended) {
                    try {
                        // A failed counter update is only logged: the notification was already
                        // delivered, so the status stays OK.
                        subscription.incrementSuspendedNotificationsCount();
                    }
                    catch (SubscriptionAccessException e) {
                        // If we failed to persist counter update, log the error.
                        logSuspendedNotificationCountUpdateError(subscription, e);
                    }
                }
            }
            catch (DeserializationException e) {
                // Log that push notification deserialization failed.
                logDeserializationError(subscription, e);
                // Deserialization failure is the only case here that yields MALFORMED.
                ns = NotificationStatus.MALFORMED;
            }
        }

        return ns;
    }

    /**
     * Return URL pattern.
     *
     * @return URL pattern.
     */
    protected String getURLPattern() {
        // readSubscriptionIdFromUri appends '/' to this, so identifiers are expected after
        // "/mds/NotificationListener/".
        return LISTENER_URL_PATTERN;
    }

    /**
     * Log notification message received.
     *
     * @param subscriptionId
     *      WSE subscription identifier.
     * @param host
     *      Host from which message was received.
     */
    protected void logNotificationMessageReceived(String subscriptionId, String host) {
        // Debug-only: the entry is built only when debug logging is on, so nothing is allocated
        // otherwise.
        if (_logger.isDebugEnabled()) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME,
                                                         ErrorCode.CONNECTOR_WSE_RECEIVED_NOTIFICATION);
            logMsg.addParm(ErrorCode.PARM_SUBSCR_ID, subscriptionId);
            logMsg.addParm(ErrorCode.PARM_HOST, host);
            _logger.debug(logMsg);
        }
    }

    /**
     * Log notification received.
     *
     * @param subscription
     *      Notification subscription persistent object.
     * @param notification
     *      Notification message.
     */
    private void logNotificationReceived(WseSubscription subscription, byte[] notification) {
       // Reached only when traffic logging is enabled and the content is not marked secure; the
       // debug check is a further gate, so all three must hold.
       if (_logger.isDebugEnabled() ) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME,
                                                         ErrorCode.CONNECTOR_WSE_RECEIVED_NOTIFICATION);
            // Log subscription details.
            addParams(logMsg, subscription);
            // Also log notification message body.
            logMsg.addParm(ErrorCode.PARM_NOTIFICATION_MESSAGE,
                           notification == null ? null : new String(notification));
            // The body was turned into text with new String(byte[]), which uses the platform
            // default charset, and a null body is logged as null.
            _logger.debug(logMsg);
       }
    }

    /**
     * Log notification processed.
     *
     * @param subscription
     *      Notification subscription persistent object.
     */
    private void logNotificationProcessed(WseSubscription subscription) {
        // Debug-only, like the received entry, and carries just the subscription's four
        // identifiers.
        if (_logger.isDebugEnabled()) {
            LogMessage logMsg =
                LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_NOTIF_PROCESSED);
            // Log subscription details.
            addParams(logMsg, subscription);
            _logger.debug(logMsg);
        }
    }

    /**
     * Log deserialization error.
     *
     * @param subscription
     *      Notification subscription persistent object.
     * @param e
     *      Exception.
     */
    private void logDeserializationError(WseSubscription subscription, Exception e) {
        // Logged at warn regardless of debug settings, with the exception attached to the message
        // and passed to the logger.
        LogMessage logMsg =
            LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_NOTIF_DESER_FAILED);
        // Log subscription details.
        addParams(logMsg, subscription);
        logMsg.addException(e);
        _logger.warn(logMsg, e);
    }

    /**
     * Log suspended notification count update error.
     *
     * @param subscription
     *      Notification subscription persistent object.
     * @param e
     *      Exception.
     */
    private void logSuspendedNotificationCountUpdateError(WseSubscription subscription, Exception e) {
        // Emitted when the suspended count could not be updated; the notification itself was
        // already delivered.
        LogMessage logMsg =
            LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME,
                                     ErrorCode.CONNECTOR_WSE_SUSPENDED_NOTIF_COUNT_UPDATE_FAILED);
        // Log subscription details.
        addParams(logMsg, subscription);
        logMsg.addException(e);
        _logger.warn(logMsg, e);
    }

    /**
     * Log suspended notification rejected error.
     *
     * @param subscription
     *      Notification subscription persistent object.
     */
    private void logSupsendedNotificationRejected(WseSubscription subscription) {
        // Warn entry for a refused notification on a suspended subscription; no exception is
        // involved.
        LogMessage logMsg =
            LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_SUSPENDED_NOTIF_REJECTED);
        // Log subscription details.
        addParams(logMsg, subscription);
        _logger.warn(logMsg);
    }

    /**
     * Log malformed notification error, that is non single-packet message.
     *
     * @param message
     *      Message.
     * @param host
     *      Host from which message was received.
     */
    protected void logMessageMalformedError(byte[] message, String host) {
        // message must not be null here, unlike in logNotificationReceived, because it goes
        // straight to new String.
        LogMessage logMsg =
            LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_NOTIF_MALFORMED);
        logMsg.addParm(ErrorCode.PARM_HOST, host);
        logMsg.addParm(ErrorCode.PARM_NOTIFICATION_MESSAGE, new String(message));
        _logger.warn(logMsg);
    }

    /**
     * Log no Subscription-Id in notification error.
     *
     * @param host
     *      Event source host.
     */
    protected void logNoSubscriptionIdError(String host) {
        // Only the host is available because no identifier was found in the URI.
        LogMessage logMsg =
            LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_NO_SUBSCRIPTION_ID_IN_NOTIF);
        logMsg.addParm(ErrorCode.PARM_HOST, host);
        _logger.warn(logMsg);
    }

    /**
     * Log invalid Subscription-Id in notification error.
     *
     * @param subscriptionId
     *      Received Subscription-Id.
     * @param host
     *      Event source host.
     */
    protected void logInvalidSubscriptionIdError(String subscriptionId, String host) {
        // The identifier logged is the decoded, substituted value taken from the URI, not the raw
        // request text.
        LogMessage logMsg =
            LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_INVALID_SUBSCRIPTION_ID_IN_NOTIF);
        logMsg.addParm(ErrorCode.PARM_SUBSCR_ID, subscriptionId);
        logMsg.addParm(ErrorCode.PARM_HOST, host);
        _logger.warn(logMsg);
    }

    /**
     * Log internal error in notification handler.
     *
     * @param subscriptionId
     *      Subscription identifier.
     * @param host
     *      Host from which message was received.
     * @param errorCause
     *      Error cause.
     */
    protected void logInternalError(String subscriptionId, String host, Throwable errorCause) {
        // On the paths in NotificationBasicHandler subscriptionId is never null here, because a
        // null identifier returns before anything that throws.
        LogMessage logMsg =
            LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_NOTIF_HANDLER_INTERNAL_ERROR);
        logMsg.addParm(ErrorCode.PARM_SUBSCR_ID, subscriptionId);
        logMsg.addParm(ErrorCode.PARM_HOST, host);
        logMsg.addException(errorCause);
        _logger.warn(logMsg, errorCause);
    }

}
// End of file.
