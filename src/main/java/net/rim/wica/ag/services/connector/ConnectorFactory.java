/*
 * Eager singleton that builds one instance of each connector type, registers it in a map keyed by
 * the connector-type constants, and hands it out once the factory has started. The constructor
 * creates every connector and initializes it with one shared OutboundConnectorHandler. handleStart
 * starts them, wiring polling to HTTP and browser push to polling, and handleStop stops every
 * mapped connector. createConnector is a lookup, so all callers for the same type share one
 * connector.
 */
package net.rim.wica.ag.services.connector;

import java.util.HashMap;
import java.util.Map;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushConnector;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushConnectorConfiguration;
import net.rim.wica.ag.services.connector.db.AsynchDBConnector;
import net.rim.wica.ag.services.connector.http.HttpConnector;
import net.rim.wica.ag.services.connector.polling.PollingConnector;
import net.rim.wica.ag.services.connector.polling.PollingConnectorConfiguration;
import net.rim.wica.ag.services.connector.push.PushConnector;
import net.rim.wica.ag.services.connector.system.SystemConnector;
import net.rim.wica.ag.services.connector.wse.WseSubscribeConnector;
import net.rim.wica.ag.services.connector.wse.WseUnsubscribeConnector;
import net.rim.wica.ag.services.processor2.OutboundConnectorHandler;

/**
 * Factory for retrieving Connectors.
 */
public class ConnectorFactory extends AbstractManagedService {
    private static final String SERVICE_NAME = "ConnectorFactory";

    private static final ConnectorFactory INSTANCE = new ConnectorFactory();

    public static ConnectorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Keyed by the Constants connector-type values; the typed fields below point to the same
     * objects, for the start sequence that needs the concrete classes.
     */
    private final Map<Integer, Connector> _map;

    private final HttpConnector _httpConnector;

    private final WseSubscribeConnector _wseSubscribeConnector;

    private final WseUnsubscribeConnector _wseUnsubscribeConnector;

    private final SystemConnector _systemConnector;

    private final AsynchDBConnector _dbConnector;

    private final PushConnector _pushConnector;

    private final BrowserPushConnector _browserPushConnector;

    private final PollingConnector _pollingConnector;

    @Override
    protected void handleStart() throws AGException {
        _httpConnector.start();
        _wseSubscribeConnector.start();
        _wseUnsubscribeConnector.start();
        _systemConnector.start();
        _dbConnector.start();
        _pushConnector.start();

        // Polling starts only after HTTP, because its configuration carries the already-started
        // HTTP connector. Browser push starts last for the same reason, since its configuration
        // carries the polling connector. Reordering these calls would hand a connector that is not
        // yet started to its dependent.
        PollingConnectorConfiguration pconf = new PollingConnectorConfiguration();
        pconf.setHttpConnector(_httpConnector);
        _pollingConnector.start(pconf);

        BrowserPushConnectorConfiguration bconf = new BrowserPushConnectorConfiguration();
        bconf.setPollingConnector(_pollingConnector);
        _browserPushConnector.start(bconf);
    }

    @Override
    protected void handleStop() throws AGException {
        // Only the first failure is kept and rethrown after the loop, so one connector failing to
        // stop does not prevent the rest from being stopped; later failures are dropped.
        AGException stopError = null;
        for (Connector conn : _map.values()) {
            try {
                conn.stop();
            } catch (AGException e) {
                // Just keep finishing, but remember the exception
                stopError = stopError == null ? e : stopError;
            }
        }
        if (stopError != null) {
            // If we encountered an error while shutting down, throw it
            throw stopError;
        }

    }

    @Override
    protected String getServiceName() {
        return SERVICE_NAME;
    }

    public Connector createConnector(Integer connectorType) {
        // Lookups fail through assertState unless the factory is in the STARTED state; a type with
        // no registered connector returns null.
        assertState(ManagedService.State.STARTED);
        return _map.get(connectorType);
    }

    private ConnectorFactory() {
        _map = new HashMap<Integer, Connector>();

        // One handler instance is shared as the default response handler of every connector.
        ConnectorHandler defaultConnHandler = new OutboundConnectorHandler();

        _httpConnector = new HttpConnector();
        _httpConnector.init(defaultConnHandler);
        _map.put(Constants.HTTP_CONNECTOR, _httpConnector);

        _dbConnector = new AsynchDBConnector();
        _dbConnector.init(defaultConnHandler);
        _map.put(Constants.DB_CONNECTOR, _dbConnector);

        // The system connector is taken from its own getInstance rather than constructed, unlike
        // the others.
        _systemConnector = SystemConnector.getInstance();
        _systemConnector.init(defaultConnHandler);
        _map.put(Constants.SYSTEM_CONNECTOR, _systemConnector);

        _wseSubscribeConnector = new WseSubscribeConnector();
        _wseSubscribeConnector.init(defaultConnHandler);
        _map.put(Constants.WSE_SUBSCRIBE_CONNECTOR, _wseSubscribeConnector);

        _wseUnsubscribeConnector = new WseUnsubscribeConnector();
        _wseUnsubscribeConnector.init(defaultConnHandler);
        _map.put(Constants.WSE_UNSUBSCRIBE_CONNECTOR, _wseUnsubscribeConnector);

        _pushConnector = new PushConnector();
        _pushConnector.init(defaultConnHandler);
        _map.put(Constants.PUSH_CONNECTOR, _pushConnector);

        _pollingConnector = new PollingConnector();
        _pollingConnector.init(defaultConnHandler);
        _map.put(Constants.POLLING_CONNECTOR, _pollingConnector);

        _browserPushConnector = new BrowserPushConnector();
        _browserPushConnector.init(defaultConnHandler);
        _map.put(Constants.BROWSER_PUSH_CONNECTOR, _browserPushConnector);
    }
}
