/*
 * Counts notifications per subscription-and-host pair in two rate meters, one over a configurable
 * burst period and one over a day, and tells the caller to reject a notification when a count
 * reaches its limit. On reaching a limit it asks the filter service to store a NOTIFICATION_FILTER
 * for the event source host, and resets the meter that tripped only if that filter was stored. The
 * two meter registries are the shared state; one instance is handed to
 * NotificationBasicHandler.init and consulted for every correctly signed subscription identifier.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.ratemeter.EventRateMeter;
import net.rim.wica.ag.base.ratemeter.EventRateMeterRegistry;
import net.rim.wica.ag.services.filter.Filter;
import net.rim.wica.ag.services.filter.FilterException;
import net.rim.wica.ag.services.filter.FilterService;
import net.rim.wica.ag.services.filter.FilterServiceFactory;
import net.rim.wica.ag.services.filter.FilterType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Notification traffic filter manager.
 * <p>
 * This class creates a backend filter for a given event source when the number of
 * notifications received from that source for a subscription reaches the configured
 * burst limit or the configured daily limit, thus blocking the event sink (AG) from
 * receiving notifications from that source.
 */
public class NotificationFilterManager {
    /** Event ID separator. */
    private static final char EVENT_ID_SEPARATOR   = '!';

    /** DAY value in milliseconds. */
    private static final long DAY = 24*60*60*1000L;

    /** Burst rate. */
    private int  _maxNotifications;
    /** Burst rate time period. */
    private long _maxNotificationsTimePeriod;
    /** Max notifications per day limit. */
    private int _notificationsDailyLimit;

    /** Max notifications burst event rate meter registry. */
    private EventRateMeterRegistry _burstMeterRegistry;
    /** Per day notification rate meter registry. */
    private EventRateMeterRegistry _dayMeterRegistry;

    /** Logger object. */
    protected Log _logger = LogFactory.getLog(NotificationFilterManager.class);

    /**
     * Constructor.
     *
     * @param maxNotifications
     *          Max number of notifications per period of time.
     * @param maxNotificationsTimePeriod
     *          Max notifications time period.
     * @param notificationsDailyLimit
     *          Daily limit for notificatioins.
     */
    public NotificationFilterManager(int maxNotifications,
                                     long maxNotificationsTimePeriod,
                                     int notificationsDailyLimit)
    {
        _maxNotifications = maxNotifications;
        _maxNotificationsTimePeriod = maxNotificationsTimePeriod;
        _notificationsDailyLimit = notificationsDailyLimit;

        // Meters from the burst registry cover maxNotificationsTimePeriod and those from the daily
        // registry cover DAY, 24*60*60*1000 = 86,400,000 milliseconds.
        _burstMeterRegistry = new EventRateMeterRegistry(_maxNotificationsTimePeriod);
        _dayMeterRegistry = new EventRateMeterRegistry(DAY);
    }

    /**
     * Perform notification traffic control: determine if a notification from the
     * same subscription from the specified event source should be rejected and if yes,
     * create a backend filter for the specified source.
     *
     * @param subscriptionId
     *      Subscription identifier.
     * @param eventSourceHost
     *      Event source host.
     *
     * @return
     *      Boolean value indicating whether notification is to be rejected.
     */
    public boolean doNotificationTrafficControl(String subscriptionId, String eventSourceHost)
    {
        // Generate a unique identifier for the subscription/event source.
        StringBuffer eventIdBuffer = new StringBuffer();
        // The key joins subscription and host with '!', e.g. "abc" from hostA gives "abc!hostA",
        // so one subscription posted from two hosts is metered separately.
        eventIdBuffer.append(subscriptionId);
        eventIdBuffer.append(EVENT_ID_SEPARATOR);
        eventIdBuffer.append(eventSourceHost);
        String eventId = eventIdBuffer.toString();

        // Both registries use the same key, so the burst and daily counts refer to the same
        // subscription/host pair.
        EventRateMeter burstMeter = _burstMeterRegistry.getEventRateMeter(eventId);
        EventRateMeter dayMeter = _dayMeterRegistry.getEventRateMeter(eventId);

        // Register the fact that we received a notification from this source.
        burstMeter.registerEvent();
        // The event is registered before the rates are read, so the current notification is itself
        // counted; with _maxNotifications = 5, the fifth notification in one period is the one
        // rejected.
        dayMeter.registerEvent();

        int burstRate = burstMeter.readEventRate();
        int dailyRate = dayMeter.readEventRate();

        boolean reject = false;
        // The burst limit is checked first; when it trips, the daily limit is not examined and the
        // daily meter is not reset.
        if (burstRate >= _maxNotifications) {
            // Reject the notification.
            reject = true;
            // If the filter could not be stored the meter keeps its count, but the notification is
            // still rejected.
            if (blockPushInitiator(subscriptionId, eventSourceHost)) {
                // Reset the meter to zero so that if push initiator tries to switch to a new
                // subscription /session-id within this same burst interval, the event counter
                // starts counting anew on that new subscription.
                burstMeter.reset();
            }
        }
        else if (dailyRate >= _notificationsDailyLimit) {
            reject = true;
            // Same handling as the burst branch, but only the daily meter is reset.
            if (blockPushInitiator(subscriptionId, eventSourceHost)) {
                // Reset the meter to zero so that if push initiator tries to switch to a new
                // subscription /session-id within this same day, the event counter starts
                // counting anew on that new subscription.
                dayMeter.reset();
            }
        }

        // False means neither count has reached its limit, so the notification may be processed.
        return reject;
    }

    /**
     * Attempt to create and store in the backend a blocking filter for the specified
     * subscription Id and event source.
     *
     * @param subscriptionId
     *      WSE subscription identifier.
     * @param eventSourceHost
     *      Event source host.
     *
     * @return
     *      Boolean value indicating whether filter was successfully created.
     */
    private boolean blockPushInitiator(String subscriptionId, String eventSourceHost) {
        boolean blocked;

        try {
            // Create a backend filter for this source.
            FilterService filterService = FilterServiceFactory.createFilterService();
            // The filter value is the host alone, with no subscription identifier.
            Filter filter = new Filter(FilterType.NOTIFICATION_FILTER, eventSourceHost);
            filterService.createFilter(filter);
            blocked = true;

            // Logged only after createFilter returns, so this warning means filter creation did
            // not fail.
            logBlockingBackend(subscriptionId, eventSourceHost);
        }
        catch (FilterException e) {
            // Only FilterException is caught; it is logged and reported as false so the caller
            // leaves the meter count untouched.
            blocked = false;
            logFilterCreationFailed(subscriptionId, eventSourceHost, e);
        }

        return blocked;
    }

    /**
     * Log the fact that a filter is created in response to notification traffic that
     * exceeds the configured limit.
     *
     * @param subscriptionId
     *      WSE subscription identifier.
     * @param host
     *      Event source host.
     */
    protected void logBlockingBackend(String subscriptionId, String host) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME,
                                                         ErrorCode.CONNECTOR_WSE_BLOCKING_EVENT_SOURCE);
            logMsg.addParm(ErrorCode.PARM_SUBSCR_ID, subscriptionId);
            logMsg.addParm(ErrorCode.PARM_HOST, host);
            _logger.warn(logMsg);
    }

    /**
     * Log filter creation failure.
     *
     * @param subscriptionId
     *      WSE subscription identifier.
     * @param host
     *      Host from which the notification was received.
     * @param e
     *      Exception.
     */
    protected void logFilterCreationFailed(String subscriptionId, String host, Exception e) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME,
                                                     ErrorCode.CONNECTOR_WSE_NOTIF_FILTER_CREATION_FAILED);
        logMsg.addParm(ErrorCode.PARM_SUBSCR_ID, subscriptionId);
        logMsg.addParm(ErrorCode.PARM_HOST, host);
        logMsg.addException(e);
        // The exception is both attached to the message and passed to the logger.
        _logger.warn(logMsg, e);
    }

}
// End of file.
