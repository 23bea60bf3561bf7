/*
 * Reads the push connector's six settings once, in the constructor, through ConfigManagerUtil,
 * each with a built-in default. The getters then return those values unchanged. PushConnector
 * builds a fresh instance on each start, so changed settings are picked up only when a new
 * instance is made. The enabled and logging flags go to PushHandler. The authentication flag
 * decides the listener's role constraint. The three numeric limits configure PushFilterManager.
 */
package net.rim.wica.ag.services.connector.push;

import net.rim.wica.ag.base.config.ConfigManagerUtil;

/*
 * This class reads push connector configuration parameters
 * from the configuration and provides accessors for them
 */
public class PushConnectorConfiguration {

    // Configuration parameter and constants
    private static final String PARAM_ENABLED                     = "net.rim.wica.ag.services.connector.push.PushConnector.enabled";
    private static final String PARAM_AUTHENTICATION_ENABLED      = "net.rim.wica.ag.services.connector.push.PushConnector.authenticationEnabled";
    private static final String PARAM_PUSH_TRAFFIC_LOGGING_ENABLED= "net.rim.wica.ag.services.connector.push.PushConnector.pushTrafficLoggingEnabled";
    /**
     * These key strings are what configuration entries must match exactly. Changing one leaves
     * existing entries under the old key unread.
     */
    private static final String PARAM_MAX_PUSHES                  = "net.rim.wica.ag.services.connector.push.PushConnector.max_pushes";
    private static final String PARAM_MAX_PUSHES_TIME_PERIOD      = "net.rim.wica.ag.services.connector.push.PushConnector.max_pushes_time_period";
    private static final String PARAM_PUSHES_DAILY_LIMIT          = "net.rim.wica.ag.services.connector.push.PushConnector.pushes_daily_limit";
        
    private static final boolean DEFAULT_ENABLED                    = true; // Default is enabled
    private static final boolean DEFAULT_AUTHENTICATION_ENABLED     = true;
    private static final boolean DEFAULT_PUSH_TRAFFIC_LOGGING_ENABLED = true;
    /**
     * With these defaults a host may make 8000 pushes per 60000 ms window and 200000 per day. At
     * the full burst rate the daily cap is hit after 200000 / 8000 = 25 windows, about 25 minutes.
     */
    private static final int     DEFAULT_MAX_PUSHES                 = 8000;
    private static final long    DEFAULT_MAX_PUSHES_TIME_PERIOD     = 60000;
    private static final int     DEFAULT_PUSHES_DAILY_LIMIT         = 200000;

    /**
     * When false, PushHandler is still created and the listener still registered; the flag is only
     * handed to PushHandler.
     */
    private boolean _enabled; // Enabled == false disables the connector
    /**
     * Read by PushConnector.handleStart to decide whether the listener gets a role-based security
     * constraint.
     */
    private boolean _authenticationEnabled;
    private boolean _pushTrafficLoggingEnabled;   // Enabled == false disables push traffic logging
    private int     _maxPushes;                   // Maximum number of pushes within _maxPushesTimeInterval
    private long    _maxPushesTimeInterval;       // Time interval in milliseconds during which _maxPushes limit is applied
    private int     _pushesDailyLimit;            // Max number of pushes allowed in a day

    /**
     * Constructor
     */
    public PushConnectorConfiguration() {
        // Determine if the connector is enabled (default is enabled)
        _enabled = ConfigManagerUtil.getPropertyAsBoolean( 
                PARAM_ENABLED, DEFAULT_ENABLED );
        // Determine if authentication is enabled (default is enabled)
        _authenticationEnabled = ConfigManagerUtil.getPropertyAsBoolean( 
                PARAM_AUTHENTICATION_ENABLED, DEFAULT_AUTHENTICATION_ENABLED );
        // Determine if push traffic logging is enabled (default is enabled)
        _pushTrafficLoggingEnabled = ConfigManagerUtil.getPropertyAsBoolean( 
                PARAM_PUSH_TRAFFIC_LOGGING_ENABLED, DEFAULT_PUSH_TRAFFIC_LOGGING_ENABLED );
        // Determine max pushes allowed in time interval
        _maxPushes = ConfigManagerUtil.getPropertyAsInt( 
                PARAM_MAX_PUSHES, DEFAULT_MAX_PUSHES, 1, Integer.MAX_VALUE );
        // Determine time interval of max pushes
        _maxPushesTimeInterval = ConfigManagerUtil.getPropertyAsLong( 
                PARAM_MAX_PUSHES_TIME_PERIOD, DEFAULT_MAX_PUSHES_TIME_PERIOD, 1L, Long.MAX_VALUE );
        // Determine max pushes allowed in a day
        _pushesDailyLimit = ConfigManagerUtil.getPropertyAsInt( 
                PARAM_PUSHES_DAILY_LIMIT, DEFAULT_PUSHES_DAILY_LIMIT, 1, Integer.MAX_VALUE );   
    }

    /**
     * Returns true if the connector is enabled, false otherwise
     * 
     * @return true if the connector is enabled, false otherwise
     */
    public boolean isEnabled() {
        // Passed on to PushHandler together with the logging flag.
        return _enabled;
    }

    /**
     * Returns true if authentication is enabled, false otherwise
     * 
     * @return true if authentication is enabled, false otherwise
     */
    public boolean isAuthenticationEnabled() {
        return _authenticationEnabled;
    }

    /**
     * Returns true if push traffic logging is enabled, false otherwise
     * 
     * @return true if push traffic logging is enabled, false otherwise
     */
    public boolean isPushTrafficLoggingEnabled() {
        return _pushTrafficLoggingEnabled;
    }

    /**
     * Returns the maximum number of pushes allowed during the time
     * interval determined by {@link #getMaxPushesTimeInterval()}
     * 
     * @return The maximum number of pushes allowed during the time interval
     * determined by {@link #getMaxPushesTimeInterval()}
     */
    public int getMaxPushes() {
        // Read with 1 and Integer.MAX_VALUE passed to ConfigManagerUtil as bounds, beside
        // DEFAULT_MAX_PUSHES.
        return _maxPushes;
    }
    
    /**
     * Returns the time interval combined with {@link #getMaxPushes()}
     * to determine the rate limit of pushes
     * 
     * @return the time interval combined with {@link #getMaxPushes()}
     * to determine the rate limit of pushes
     */
    public long getMaxPushesTimeInterval() {
        // Milliseconds. PushFilterManager uses this as the window of its burst meter registry, so
        // 8000 pushes with 60000 ms gives a burst limit of 8000 pushes per minute.
        return _maxPushesTimeInterval;
    }
    
    /**
     * Returns the maximum number of pushes allowed in an entire day
     * 
     * @return the maximum number of pushes allowed in an entire day
     */
    public int getPushesDailyLimit() {
        // Compared by PushFilterManager with each host's meter over a fixed one-day window.
        return _pushesDailyLimit;
    }
}
