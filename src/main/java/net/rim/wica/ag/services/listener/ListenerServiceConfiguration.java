/*
 * Gathers what the listener service needs to open its five HTTP transports: a shutdown timeout, a
 * port and an HttpConfiguration for each ListenerType. The constructor reads the timeouts from
 * configuration properties, takes the ports from the admin service's ServerSettings, and builds
 * the HTTP configurations from named configuration sets, attaching a connection filter to the two
 * notification transports. All three maps are filled for every ListenerType constant before the
 * constructor returns and are not changed afterwards, so the three getters are plain lookups by
 * type. Bad or unreadable port data stops construction with a
 * ListenerServiceConfigurationException.
 */
package net.rim.wica.ag.services.listener;

import java.util.HashMap;
import java.util.Map;

import net.rim.firefly.AcceptorFilter;
import net.rim.firefly.http.HttpConfiguration;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.util.FileHttpConfiguration;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;

/**
 * Listener service initialization object.
 */
public class ListenerServiceConfiguration {

    /**
     * Names of the HTTP configuration sets handed to FileHttpConfiguration, one per transport.
     */
    private static final String NOTIF_TRANSPORT_CONF_NAME = "notif";
    private static final String SECURE_NOTIF_TRANSPORT_CONF_NAME = "securenotif";
    private static final String SERVER_TRANSPORT_CONF_NAME = "server";
    private static final String SECURE_SERVER_TRANSPORT_CONF_NAME = "secureserver";
    private static final String INTER_NODE_TRANSPORT_CONF_NAME = "internode";

    /**
     * Configuration property keys for each transport's shutdown timeout, which the getter's
     * contract gives in milliseconds.
     */
    private static final String PARAM_NOTIF_TRANSPORT_SHUTDOWN_TIMEOUT = "net.rim.wica.ag.services.listener.ListenerService.notificationListenerTransportShutdownTimeout";
    private static final String PARAM_SECURE_NOTIF_TRANSPORT_SHUTDOWN_TIMEOUT = "net.rim.wica.ag.services.listener.ListenerService.secureNotificationListenerTransportShutdownTimeout";
    private static final String PARAM_SERVER_TRANSPORT_SHUTDOWN_TIMEOUT = "net.rim.wica.ag.services.listener.ListenerService.serverListenerTransportShutdownTimeout";
    private static final String PARAM_SECURE_SERVER_TRANSPORT_SHUTDOWN_TIMEOUT = "net.rim.wica.ag.services.listener.ListenerService.secureServerListenerTransportShutdownTimeout";
    private static final String PARAM_INTER_NODE_TRANSPORT_SHUTDOWN_TIMEOUT = "net.rim.wica.ag.services.listener.ListenerService.interNodeListenerTransportShutdownTimeout";

    /**
     * Passed as the default for every timeout lookup, so with no properties set each transport
     * gets 40000 ms.
     */
    private static final long DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT = 40000;
    /**
     * Lower and upper bounds handed to ConfigManagerUtil with every timeout lookup, the same for
     * all five transports.
     */
    private static final long MIN_TRANSPORT_SHUTDOWN_TIMEOUT = 500;
    private static final long MAX_TRANSPORT_SHUTDOWN_TIMEOUT = Long.MAX_VALUE;

    /**
     * Records the various configured transport shutdown timeout values.
     */
    private final Map<ListenerType, Long> _transportShutdownTimeouts = new HashMap<ListenerType, Long>();

    /**
     * Records the network ports for different transport types.
     */
    private final Map<ListenerType, Integer> _ports;

    /**
     * Records configuration objects for different transport types.
     */
    private final Map<ListenerType, HttpConfiguration> _transportConfigurations;

    /**
     * Creates a ListenerServiceConfiguration object.
     * @throws ListenerServiceConfigurationException
     *            configuration error
     */
    public ListenerServiceConfiguration() throws ListenerServiceConfigurationException {

        // All five timeouts are read the same way with the same default and bounds; only the
        // property key differs.
        long notificationListenerTransportShutdownTimeout = ConfigManagerUtil.getPropertyAsLong(
                PARAM_NOTIF_TRANSPORT_SHUTDOWN_TIMEOUT, DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT,
                MIN_TRANSPORT_SHUTDOWN_TIMEOUT, MAX_TRANSPORT_SHUTDOWN_TIMEOUT);
        long secureNotificationListenerTransportShutdownTimeout = ConfigManagerUtil.getPropertyAsLong(
                PARAM_SECURE_NOTIF_TRANSPORT_SHUTDOWN_TIMEOUT, DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT,
                MIN_TRANSPORT_SHUTDOWN_TIMEOUT, MAX_TRANSPORT_SHUTDOWN_TIMEOUT);
        long serverListenerTransportShutdownTimeout = ConfigManagerUtil.getPropertyAsLong(
                PARAM_SERVER_TRANSPORT_SHUTDOWN_TIMEOUT, DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT,
                MIN_TRANSPORT_SHUTDOWN_TIMEOUT, MAX_TRANSPORT_SHUTDOWN_TIMEOUT);
        long secureServerListenerTransportShutdownTimeout = ConfigManagerUtil.getPropertyAsLong(
                PARAM_SECURE_SERVER_TRANSPORT_SHUTDOWN_TIMEOUT, DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT,
                MIN_TRANSPORT_SHUTDOWN_TIMEOUT, MAX_TRANSPORT_SHUTDOWN_TIMEOUT);
        long interNodeListenerTransportShutdownTimeout = ConfigManagerUtil.getPropertyAsLong(
                PARAM_INTER_NODE_TRANSPORT_SHUTDOWN_TIMEOUT, DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT,
                MIN_TRANSPORT_SHUTDOWN_TIMEOUT, MAX_TRANSPORT_SHUTDOWN_TIMEOUT);
        // Every type gets a timeout entry, so getTransportShutdownTimeout finds a value for each
        // defined constant.
        _transportShutdownTimeouts.put(ListenerType.NOTIFICATION,
                Long.valueOf(notificationListenerTransportShutdownTimeout));
        _transportShutdownTimeouts.put(ListenerType.SECURE_NOTIFICATION,
                Long.valueOf(secureNotificationListenerTransportShutdownTimeout));
        _transportShutdownTimeouts.put(ListenerType.SERVER,
                Long.valueOf(serverListenerTransportShutdownTimeout));
        _transportShutdownTimeouts.put(ListenerType.SECURE_SERVER,
                Long.valueOf(secureServerListenerTransportShutdownTimeout));
        _transportShutdownTimeouts.put(ListenerType.INTER_NODE,
                Long.valueOf(interNodeListenerTransportShutdownTimeout));

        // Ports come from the admin service, not from properties; a failure to read them arrives
        // as the AdminException caught below.
        AdminService adminService = AdminServiceFactory.createAdminService();

        try {
            ServerSettings serverSettings = adminService.getServerSettings();

            int notificationPort = serverSettings.getNotificationPort();
            int secureNotificationPort = serverSettings.getSecureNotificationPort();
            int serverPort = serverSettings.getServerPort();
            int secureServerPort = serverSettings.getServerSecurePort();
            int interNodePort = serverSettings.getInterNodePort();
            // A zero or negative value in any of the four notification and server ports stops
            // construction; the inter-node port is not part of this check and is stored as read.
            if (notificationPort <= 0 || secureNotificationPort <= 0 || serverPort <= 0 || secureServerPort <= 0) {
                throw new ListenerServiceConfigurationException();
            }
            // _ports is assigned only after the check passes, so a constructed object holds all
            // five ports.
            _ports = new HashMap<ListenerType, Integer>();
            _ports.put(ListenerType.NOTIFICATION, Integer.valueOf(notificationPort));
            _ports.put(ListenerType.SECURE_NOTIFICATION, Integer.valueOf(secureNotificationPort));
            _ports.put(ListenerType.SERVER, Integer.valueOf(serverPort));
            _ports.put(ListenerType.SECURE_SERVER, Integer.valueOf(secureServerPort));
            _ports.put(ListenerType.INTER_NODE, Integer.valueOf(interNodePort));

        } catch (AdminException e) {
            // Wraps the admin failure so callers see one configuration exception type, with the
            // original kept as its cause.
            throw new ListenerServiceConfigurationException(e);
        }

        // The HTTP configurations are built only after the port check, so a port error stops
        // construction before any of them exists.
        HttpConfiguration notificationListenerHttpConfig = new FileHttpConfiguration(NOTIF_TRANSPORT_CONF_NAME);
        AcceptorFilter notificationFilter = new NotificationListenerFilter();
        // Each notification transport gets its own NotificationListenerFilter, which decides per
        // incoming connection whether to reject the remote host; the server and inter-node
        // transports get no acceptor filter here.
        notificationListenerHttpConfig.setAcceptorFilter(notificationFilter);

        HttpConfiguration secureNotificationListenerHttpConfig = new FileHttpConfiguration(
                SECURE_NOTIF_TRANSPORT_CONF_NAME);
        AcceptorFilter secureNotificationFilter = new NotificationListenerFilter();
        secureNotificationListenerHttpConfig.setAcceptorFilter(secureNotificationFilter);

        HttpConfiguration serverListenerHttpConfig = new FileHttpConfiguration(SERVER_TRANSPORT_CONF_NAME);

        HttpConfiguration secureServerListenerHttpConfig = new FileHttpConfiguration(SECURE_SERVER_TRANSPORT_CONF_NAME);

        HttpConfiguration interNodeListenerHttpConfig = new FileHttpConfiguration(INTER_NODE_TRANSPORT_CONF_NAME);

        // Like _ports, filled for all five types.
        _transportConfigurations = new HashMap<ListenerType, HttpConfiguration>();
        _transportConfigurations.put(ListenerType.NOTIFICATION, notificationListenerHttpConfig);
        _transportConfigurations.put(ListenerType.SECURE_NOTIFICATION, secureNotificationListenerHttpConfig);
        _transportConfigurations.put(ListenerType.SERVER, serverListenerHttpConfig);
        _transportConfigurations.put(ListenerType.SECURE_SERVER, secureServerListenerHttpConfig);
        _transportConfigurations.put(ListenerType.INTER_NODE, interNodeListenerHttpConfig);
    }

    /**
     * Retrieves the configured transport shutdown timeout value.
     * @param type
     *            the <code>ListenerType</code>
     * @return the configured transport shutdown timeout value in millisecond
     */
    public long getTransportShutdownTimeout(ListenerType type) {
        // Unboxing a missing entry throws NullPointerException; since the constructor stores all
        // five constants, this happens only for a null type.
        return _transportShutdownTimeouts.get(type).longValue();
    }

    /**
     * Retrieves the port number associated with a transport.
     * @param type
     *            the <code>ListenerType</code>
     * @return the port number
     */
    public int getPort(ListenerType type) {
        // Same lookup rule as the timeout getter: any of the five constants returns its port,
        // including an inter-node port of zero or below if the settings hold one.
        return _ports.get(type).intValue();
    }

    /**
     * Retrieves the transport configuration object associated with a transport.
     * @param type
     *            the <code>ListenerType</code>
     * @return the <code>HttpConfiguration</code> object
     */
    public HttpConfiguration getTransportConfiguration(ListenerType type) {
        // Unlike the other two getters, this returns null rather than throwing when the type has
        // no entry.
        return _transportConfigurations.get(type);
    }
}
