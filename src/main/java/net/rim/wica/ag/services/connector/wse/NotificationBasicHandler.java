/*
 * Takes a raw notification for an event source, pulls the subscription identifier out of the
 * request URI and settles a NotificationStatus for it. The path runs from handle(uriSpec, ...)
 * through readSubscriptionIdFromUri to doHandle, which checks the identifier's signature, applies
 * traffic control through the shared NotificationFilterManager, confirms the subscription is
 * persisted and only then calls the subclass's handle(WseSubscription, byte[]). Subclasses supply
 * the URL pattern, the per-subscription work and all logging. init must run before any
 * notification arrives, because _ch and _nfm are set only there.
 */
package net.rim.wica.ag.services.connector.wse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.secureid.SecureIdException;
import net.rim.wica.ag.services.security.secureid.SecureIdService;

import org.apache.commons.logging.Log;

/**
 * Notification handler.
 * <p>
 * This class handles WSE notifications.
 */
public abstract class NotificationBasicHandler {
    /** Used to determine if the application gateway is running. */
    private static ServerMgr _svrMgr = ServerMgr.getInstance();

    /** Logger object. */
    protected Log                    _logger;
    /** Connector Handler object. */
    protected ConnectorHandler       _ch;
    /** Notification filter manager. */
    private NotificationFilterManager _nfm;

    /** Flag indicating whether notification traffic logging is enabled. */
    protected boolean _notifTrafficLoggingEnabled;
    /** Suspended notification threshold. */
    protected int     _suspendedNotificationThreshold;

    /**
     * Default Constructor
     */
    protected NotificationBasicHandler() {
    }

    /**
     * <p>Initializes the subscription-based push handler.
     *
     * @param ch
     *            the connector handler
     * @param nfm
     *      Notification filter manager.
     * @param notifTrafficLoggingEnabled
     *      Flag indicating whether notification traffic logging is enabled.
     * @param suspendedNotificationThreshold
     *      Threshold limiting number of notifications received on a
     *      suspended subscription.
     */
    public void init(ConnectorHandler ch, NotificationFilterManager nfm,
                     boolean notifTrafficLoggingEnabled, int suspendedNotificationThreshold)
    {
        // Nothing checks the arguments; nfm must not be null, since doHandle calls it for every
        // signed identifier and a NullPointerException there is not caught by its AGException
        // handler.
        _ch = ch;
        _nfm = nfm;
        _notifTrafficLoggingEnabled = notifTrafficLoggingEnabled;
        // Read only by subclasses; NotificationHandler compares it with a subscription's suspended
        // notification count.
        _suspendedNotificationThreshold = suspendedNotificationThreshold;
    }

    /**
     * <p>Handles notifications received for an event source.  The Subscription-Id is
     * read from the request URI.
     *
     * @param uriSpec
     *            the request URI
     * @param notification
     *            the notification message
     * @param eventSourceHost
     *            the host from which the event sink request was received
     * @return The notification status flag indicating AG's handling of the notification.
     */
    public NotificationStatus handle(String uriSpec, byte[] notification, String eventSourceHost)
    {
        // Send a message back to the client with a service unavailable response if the gateway
        // is not running.
        NotificationStatus ns;
        // The server state is checked on every call before the URI is parsed, so a stopped gateway
        // answers NOT_AVAILABLE for any input.
        if (!_svrMgr.isRunning()) {
            ns = NotificationStatus.NOT_AVAILABLE;
        }
        else {
            // A null result (no identifier in the URI) is not rejected here; doHandle turns it
            // into NO_SUBSCRIPTION_ID.
            String subscriptionId = readSubscriptionIdFromUri(uriSpec);
            ns = doHandle(subscriptionId, notification, eventSourceHost);
        }

        return ns;
    }

    /**
     * Handles a notification for the given subscription identifier.
     *
     * @param subscriptionId
     *          Subscription identifier.
     * @param notification
     *          Notification.
     * @param eventSourceHost
     *          Event source host.
     *
     * @return
     *          The notification status flag.
     */
    private NotificationStatus doHandle(String subscriptionId, byte[] notification,
                                        String eventSourceHost)
    {
        NotificationStatus ns;

        // The signature check comes first, so a missing or badly signed identifier is logged and
        // returned without touching the traffic-control meters or subscription storage.
        try {
            // Make sure that we received a valid device subscription identifier.
            ns = verifySubscriptionId(subscriptionId);
            if (ns == NotificationStatus.NO_SUBSCRIPTION_ID) {
                logNoSubscriptionIdError(eventSourceHost);
            }
            else if (ns == NotificationStatus.INVALID_SUBSCRIPITON_ID) {
                logInvalidSubscriptionIdError(subscriptionId, eventSourceHost);
            }
            else if (ns == NotificationStatus.OK) {
                // Perform notification traffic control.
                boolean reject = _nfm.doNotificationTrafficControl(subscriptionId, eventSourceHost);
                // True when this notification brought the subscription/host count to a configured
                // limit; it is then refused without being logged as received or looked up.
                if (reject) {
                    ns = NotificationStatus.BLOCKED_REJECTED;
                }
                else {
                    // Log the notification message received.
                    logNotificationMessageReceived(subscriptionId, eventSourceHost);
                    WseSubscription subscription = new WseSubscription(subscriptionId);
                    // Make sure that the subscription is valid.
                    if (subscription.isPersisted())
                        ns = handle(subscription, notification);
                    else {
                        // A correctly signed identifier whose subscription is not persisted also
                        // ends as INVALID_SUBSCRIPITON_ID, but unlike a bad signature it is not
                        // passed to logInvalidSubscriptionIdError.
                        ns = NotificationStatus.INVALID_SUBSCRIPITON_ID;
                    }
                }
            }
        }
        catch (AGException e) {
            // Other exceptions go up to the caller, where NotificationBasicListener turns any
            // Throwable into INTERNAL_ERROR.
            logInternalError(subscriptionId, eventSourceHost, e);
            ns = NotificationStatus.INTERNAL_ERROR;
        }

        return ns;
    }

    /**
     * Extract the Subscription-Id from the supplied URI.
     *
     * @param uri
     *            the listener URI
     * @return the Subscription-Id, or null if the URI does not contain one
     */
    private String readSubscriptionIdFromUri(String uri)
    {
        // Stays null when the URI is null, lacks the listener pattern followed by '/', or ends
        // right after that slash.
        String subscriptionId = null;

        if (uri != null) {
            // Locate the listener URL pattern within the URI.
            String listenerNamePattern = getURLPattern() + '/';
            // indexOf takes the first match anywhere in the URI, so any prefix before the pattern
            // is accepted and everything after it becomes the identifier.
            int listenerNamePatternIndex = uri.indexOf(listenerNamePattern);

            if (listenerNamePatternIndex != -1) {
                // Extract Subscription-Id from URI.
                int subscriptionIdIndex = listenerNamePatternIndex + listenerNamePattern.length();
                // Example: with pattern "/mds/NotificationListener", the URI
                // "/mds/NotificationListener/" puts the index at the URI's length, so null is
                // returned.
                if (subscriptionIdIndex < uri.length()) {
                    // URL decode the Subscription-Id.
                    String encodedSubscriptionId = uri.substring(subscriptionIdIndex);
                    try {
                        // Decoding runs before the substitutions below because URLDecoder turns
                        // '+' into a space; a '+' produced from '-' afterwards is left alone.
                        encodedSubscriptionId = URLDecoder.decode(encodedSubscriptionId, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported.
                    }
                    // Reverse the URL-safe character substitutions made on the subscription identifier.
                    encodedSubscriptionId = encodedSubscriptionId.replace('_', '/');
                    encodedSubscriptionId = encodedSubscriptionId.replace('-', '+');
                    encodedSubscriptionId = encodedSubscriptionId.replace('.', '=');
                    // Example: an encoded tail "ab_c-d." decodes unchanged and becomes "ab/c+d="
                    // after the three swaps.
                    subscriptionId = encodedSubscriptionId;
                }
            }
        }

        return subscriptionId;
    }

    /**
     * Verifies whether the subscription identifier has a valid signature.
     *
     * @param subscriptionId
     *      Subscription identifier.
     *
     * @return
     *          NotificationStatus flag.
     *
     * @throws SecureIdException
     *              If thrown by SecureIdService.
     */
    private NotificationStatus verifySubscriptionId(String subscriptionId) throws SecureIdException
    {
        // A null identifier is reported without calling the security service, so doHandle can log
        // it apart from a bad signature.
        if (subscriptionId == null) {
            return NotificationStatus.NO_SUBSCRIPTION_ID;
        }

        // A SecureIdService is obtained on every call; a SecureIdException from it propagates to
        // doHandle.
        SecurityServiceFactory securityFactory = SecurityServiceFactory.getInstance();
        SecureIdService secureIdService = securityFactory.createSecureIdService();
        boolean secureIdValid = secureIdService.verifySecureId(subscriptionId);
        if (!secureIdValid) {
            return NotificationStatus.INVALID_SUBSCRIPITON_ID;
        }

        return NotificationStatus.OK;
    }

    /**
     * Return URL pattern.
     *
     * @return URL pattern.
     */
    protected abstract String getURLPattern();

    /**
     * handle
     *
     * @param subscription
     *             Notification subscription persistent object.
     * @param notification
     *             Notification message.
     *
     * @return The notification status flag indicating AG's handling of the notification.
     */
    protected abstract NotificationStatus handle(WseSubscription subscription, byte[] notification);

    /**
     * Log notification message received.
     *
     * @param subscriptionId
     *      WSE subscription identifier.
     * @param host
     *      Host from which message was received.
     */
    protected abstract void logNotificationMessageReceived(String subscriptionId, String host);

    /**
     * Log malformed notification error, that is non single-packet message.
     *
     * @param message
     *      Message.
     * @param host
     *      Host from which message was received.
     */
    protected abstract void logMessageMalformedError(byte[] message, String host);

    /**
     * Log no Subscription-Id in notification error.
     *
     * @param host
     *      Event source host.
     */
    protected abstract void logNoSubscriptionIdError(String host);

    /**
     * Log invalid Subscription-Id in notification error.
     *
     * @param subscriptionId
     *      Received Subscription-Id.
     * @param host
     *      Event source host.
     */
    protected abstract void logInvalidSubscriptionIdError(String subscriptionId, String host);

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
    protected abstract void logInternalError(String subscriptionId, String host, Throwable errorCause);

    /**
     * Add params to logger.
     *
     * @param logMsg
     *      Log message.
     * @param subscription
     *      Notification subscription persistent object.
     */
    protected void addParams(LogMessage logMsg, WseSubscription subscription) {
        // Every subscription log entry carries these four identifiers; subscription must not be
        // null.
        logMsg.addParm(ErrorCode.PARM_DEVICE_ID, subscription.getDeviceId());
        logMsg.addParm(ErrorCode.PARM_WICLET_ID, subscription.getWicletId());
        logMsg.addParm(ErrorCode.PARM_DEVICE_SUBSCR_ID, subscription.getDeviceSubscriptionId());
        logMsg.addParm(ErrorCode.PARM_SUBSCR_ID, subscription.getSubscriptionId());
    }

}
// End of file.
