/*
 * Rate-limits pushes per initiating host and blocks a host that reaches a limit. Two
 * EventRateMeterRegistry instances hand out meters keyed by the host string: one uses the
 * configured burst period, the other a day. doPushTrafficControl counts the current push in both
 * meters and compares the readings with the limits. On a hit it calls blockPushInitiator, which
 * creates a host-based notification filter through FilterService and logs the outcome. The meter
 * that tripped is reset only when the filter was created.
 */
package net.rim.wica.ag.services.connector.push;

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
 * This class keeps track of the number of pushes from a push
 * initiator and tests if the rate limit of pushes and the daily
 * limit of pushes are reached or not. If rate limit or daily
 * limit is reached, it blocks future pushes by creating a simple
 * host-based filter.
 * 
 */
public class PushFilterManager {

    // Constants
    private final static long DAY = 1 * 24 * 60 * 60 * 1000;

    // Data members
    private int _maxPushes;
    /**
     * Used only in the constructor, to set the burst registry's window.
     */
    private long _maxPushesTimePeriod;
    private int _pushesDailyLimit;
    private EventRateMeterRegistry _burstMeterRegistry;
    private EventRateMeterRegistry _dayMeterRegistry;
    private Log _logger = LogFactory.getLog( PushFilterManager.class );

    /**
     * Constructor
     *
     * @param maxPushes - max number of pushes allowed within a time
     * frame. This rate limit is used to detect a burst of pushes.
     * @param maxPushesTimePeriod - time intervals within which to enforce the rate limit
     * on pushes.
     * @param pushesDailyLimit - max number of pushes allowed in a day
     *
     * Example: maxPushes is 100 and maxPushesTimePeriod is 60 * 1000, and this means
     * that for the burst of pushes to be flagged, 100 pushes
     * need to be seen in a minute. The daily limit is used to
     * detect the limit of pushes in a day.
     */
    public PushFilterManager( int maxPushes, 
            long maxPushesTimePeriod, int pushesDailyLimit ) {
        // Save param
        _maxPushes = maxPushes;
        _maxPushesTimePeriod = maxPushesTimePeriod;
        _pushesDailyLimit = pushesDailyLimit;
        // Create event rate meter registries
        _burstMeterRegistry = new EventRateMeterRegistry( _maxPushesTimePeriod );
        // DAY is 24 * 60 * 60 * 1000 = 86,400,000 ms, so the daily meter uses a fixed one-day
        // window.
        _dayMeterRegistry = new EventRateMeterRegistry( DAY );
    }

    /**
     * This method enforces rate limitation on pushes, i.e.
     * how many pushes are allowed for a push initiator from
     * a host within the defined time intervals. When
     * the limit is reached, a simple host-based filter
     * is created and, if that succeeds, the corresponding
     * meter is reset. Future pushes will be blocked.
     * 
     * @param pushInitiatorHost the host where the pushes are initiated
     *
     * @return false if no limit is reached, true otherwise
     */
    public boolean doPushTrafficControl( String pushInitiatorHost ) {
        // Set up the criteria name to be the key of event meter and filter.
        String eventId = pushInitiatorHost;
        // Obtain the event rate meter
        EventRateMeter burstMeter = 
            _burstMeterRegistry.getEventRateMeter( eventId );
        // Both meters use the host string as key, so counts are per host and independent across
        // hosts.
        EventRateMeter dayMeter = 
            _dayMeterRegistry.getEventRateMeter( eventId );
        // Register the current event in each meter
        burstMeter.registerEvent();
        // Registering before reading means the push under test is itself counted. If that push
        // reaches a limit, it is itself rejected.
        dayMeter.registerEvent();
        // Read the event rate meter
        int burstRate = burstMeter.readEventRate();
        int dailyRate = dayMeter.readEventRate();
        // Indicate that push is not rejected by default
        boolean reject = false;
        // If the rate at which events are registered reaches the max allowed
        if ( burstRate >= _maxPushes ) {
            // The comparison is at or above maxPushes. With maxPushes 8000, a reading of
            // 8000 or more rejects this push and blocks the host. The burst check runs first, so a push
            // that hits both limits resets only the burst meter.
            reject = true;
            // Create a filter
            if ( blockPushInitiator(pushInitiatorHost) ) {
                // Reset burst meter
                burstMeter.reset();
            }
        }
        else if ( dailyRate >= _pushesDailyLimit ) {
            // Reached only when the burst reading is below maxPushes. For example, a burst
            // reading of 500 with a daily reading of 200000 rejects here and resets just the daily
            // meter.
            reject = true;
            // Create a filter
            if ( blockPushInitiator(pushInitiatorHost) ) {
                // Reset daily meter
                dayMeter.reset();
            }
        }
        // Rejection does not depend on whether the filter was created; a failed filter creation
        // still returns true.
        return reject;
    }
    
    /**
     * Blocks future pushes by creating a filter with host-based
     * criteria using the provided push initiator host information.
     * 
     * @param host -  the host from which the
     * pushes are initiated
     * 
     * @return true if the push initiator host is blocked, false otherwise
     */
    private boolean blockPushInitiator( String host) {
        // Assume it's not blocked by default
        boolean blocked = false;
        try {
            // Create the filter
            FilterService filterService = FilterServiceFactory.createFilterService();  
            // The filter carries the same host string used as the meter key, under the
            // notification filter type.
            Filter filter = new Filter( FilterType.NOTIFICATION_FILTER, host );
            filterService.createFilter( filter );
            // And indicate it's blocked
            blocked = true;
            // The block is logged only after createFilter returned without a FilterException.
            logPushInitiatorBlocked( host );    
        }
        catch ( FilterException fe ) {
            // On failure the caller leaves the meter unreset, and an error carrying the exception
            // is logged.
            blocked = false;
            logFilterCreationFailed( host, fe );
        }
        return blocked;
    }
        
    /**
     * Logs a warning indicating the push initiator host has been
     * blocked.
     * 
     * @param host - the blocked push initiator host
     */
    private void logPushInitiatorBlocked( String host ) {
        LogMessage logMsg = 
            LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME,
                                      ErrorCode.CONNECTOR_PUSH_PUSH_INITIATOR_BLOCKED );
        // The host is attached as a named parameter of the log message.
        logMsg.addParm( ErrorCode.PARM_HOST, host );
        _logger.warn( logMsg );
    }

    /**
     * Logs an error indicating the push initiator host has 
     * not been blocked because of a filter creation failure.
     * 
     * @param host - the push initiator host
     * @param e - filter exception
     */
    private void logFilterCreationFailed( String host, Exception e ) {
        LogMessage logMsg = 
            LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME,
                                      ErrorCode.CONNECTOR_PUSH_PUSH_FILTER_CREATION_FAILED );
        logMsg.addParm( ErrorCode.PARM_HOST, host );
        logMsg.addException( e );
        // Logged at error level, unlike the warning for a successful block.
        _logger.error( logMsg, e );
    }
}
