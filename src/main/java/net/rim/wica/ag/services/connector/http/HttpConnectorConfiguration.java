/*
 * Reads the HTTP connector settings once, at construction: the transport shutdown timeout, limited
 * to a fixed range with a default, and whether traffic logging is enabled, off by default. The
 * HTTP transport settings are loaded from a named configuration source. HttpConnector builds one
 * instance on each start and reads it through the getters.
 */
package net.rim.wica.ag.services.connector.http;

import net.rim.firefly.http.HttpConfiguration;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.util.FileHttpConfiguration;

public class HttpConnectorConfiguration
{

    private static final String TRANSPORT_CONF_NAME = "httpconnector";

    private static final String PARAM_TRANSPORT_SHUTDOWN_TIMEOUT = "net.rim.wica.ag.services.connector.http.HttpConnector.transportShutdownTimeout";

    private static final String PARAM_LOGGING_ENABLED = "net.rim.wica.ag.services.connector.http.HttpConnector.trafficLoggingEnabled";

    /**
     * The lower bound keeps a configured timeout of zero or below out of the range passed to
     * getPropertyAsLong.
     */
    private static final long MIN_TRANSPORT_SHUTDOWN_TIMEOUT = 1;

    private static final long MAX_TRANSPORT_SHUTDOWN_TIMEOUT = Long.MAX_VALUE;

    private static final long DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT = 40000;

    private static final boolean DEFAULT_TRAFFIC_LOGGING_ENABLED = false;

    private boolean _trafficLoggingEnabled;

    private long _transportShutdownTimeout;

    private HttpConfiguration _transportConfiguration;

    public HttpConnectorConfiguration()
    {
        // Read in configuration parameters
        _transportShutdownTimeout = ConfigManagerUtil.getPropertyAsLong(PARAM_TRANSPORT_SHUTDOWN_TIMEOUT,
                DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT, MIN_TRANSPORT_SHUTDOWN_TIMEOUT, MAX_TRANSPORT_SHUTDOWN_TIMEOUT);

        _trafficLoggingEnabled = ConfigManagerUtil.getPropertyAsBoolean(PARAM_LOGGING_ENABLED,
                DEFAULT_TRAFFIC_LOGGING_ENABLED);

        // The HTTP transport settings come from the source named "httpconnector" and are passed
        // unchanged to the HTTP client configuration.
        _transportConfiguration = new FileHttpConfiguration(TRANSPORT_CONF_NAME);
    }

    public boolean isTrafficLoggingEnabled()
    {
        return _trafficLoggingEnabled;
    }

    public long getTransportShutdownTimeout()
    {
        return _transportShutdownTimeout;
    }

    public HttpConfiguration getHttpConfiguration()
    {
        return _transportConfiguration;
    }
}
