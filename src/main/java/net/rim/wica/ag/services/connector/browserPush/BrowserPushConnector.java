/*
 * Pushes content to handheld browsers over PAP. At start it opens a PapTransport whose callback
 * listener is registered on this gateway's messaging endpoint. It then builds one
 * BrowserPushConnectorHandler per Browser Push application, loads that application's devices into
 * it and asks the PollingConnector to fetch the application's content, with the handler as the
 * callback. The handler later calls back into sendMessage, which resolves the content server for
 * the device's PIN and pushes through the transport. installApplication and removeApplication keep
 * the per-application handlers and the device database in step as devices join and leave.
 * handleStart(conf) must run before any of these, since it sets the transport, polling connector
 * and application service they all use.
 */
package net.rim.wica.ag.services.connector.browserPush;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.base.pap.PapException;
import net.rim.wica.ag.base.pap.PapTransport;
import net.rim.wica.ag.base.pap.PapTransportConfiguration;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.MappingLoadException;
import net.rim.wica.ag.services.application.MappingNotFoundException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.cluster.ClusterConfig;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.connector.Acknowledgable;
import net.rim.wica.ag.services.connector.ConnectionException;
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorException;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.connector.polling.PollingConnector;
import net.rim.wica.ag.services.connector.polling.PollingMessage;
import net.rim.wica.ag.services.cs.CSConfigException;
import net.rim.wica.ag.services.cs.CSConfigNotFoundException;
import net.rim.wica.ag.services.cs.CSConfigService;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.MessageFactory;

import org.apache.commons.logging.Log;

/**
 * The BrowserPushConnector provides the presentation connector implementation for Browser Push.
 */
public class BrowserPushConnector extends
    AbstractManagedService<BrowserPushConnectorConfiguration> implements
    Connector<BrowserPushConnectorConfiguration> {
    
    private static final Log _logger = LogFactory.getLog(BrowserPushConnector.class);
    
    /**
     * Used both in the PAP listener URL given to the transport and as the path its listener is
     * registered under, so the two always agree; change it here rather than in either place.
     */
    private static final String BROWSER_PUSH_LISTENER_URI_PATH = "/mds/BrowserPushListener";
    
    private static final String URL_PATH_SEPARATOR = "/";
    
    /**
     * Path segment that getTargetCs appends to the content server URL to form the push proxy
     * address.
     */
    private static final String MDS_PAP_URI = "pap";
    
    private ApplicationService _applicationService;
    
    private BrowserPushConnectorConfiguration _configuration = new BrowserPushConnectorConfiguration();
    
    /**
     * One handler per application, keyed by Wiclet ID. It is filled in handleStart and
     * installApplication, and an entry is removed in removeApplication once its handler reports no
     * devices left.
     */
    private Map<Long, BrowserPushConnectorHandler> _applicationToHandler = new HashMap<Long, BrowserPushConnectorHandler>();
    
    /**
     * Created and started in handleStart and null until then, which is why handleStop checks it
     * before stopping.
     */
    private PapTransport _papTransport;
    
    /**
     * Taken from the configuration in handleStart and used to fetch application content, with a
     * handler as the callback that receives it.
     */
    private PollingConnector _pollingConnector;
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStart()
     */
    @Override
    protected void handleStart() throws ConnectorException {
        // The no-argument start always fails with this error, so the connector can only be started
        // through the overload that supplies a configuration carrying the polling connector.
        throw new ConnectorException(ErrorCode.CONNECTOR_BROWSERPUSH_START_ERROR);
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStart(java.lang.Object)
     */
    @Override
    protected void handleStart(BrowserPushConnectorConfiguration conf) throws ConnectorException {
        PapTransportConfiguration papTransportConfig = new PapTransportConfiguration();
        ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
        papTransportConfig.setPapListenerURL(cfg.getMessagingProtocol() + "://" + cfg.getHostIP()
            + ":" + cfg.getMessagingPort() + BrowserPushConnector.BROWSER_PUSH_LISTENER_URI_PATH);
        // Validation in the transport is switched off, and its shutdown is bounded by a timeout
        // value of 5000 as PapTransport interprets it.
        papTransportConfig.setPapValidation(false);
        papTransportConfig.setTransportShutdownTimeout(5000L);
        
        // Get the Polling Connector used for the BrowserPushConnectorHandler.
        _pollingConnector = conf.getPollingConnector();
        
        // Retrieve the Application Service.
        _applicationService = ApplicationServiceFactory.createApplicationService();
        
        try {
            ListenerService listenerService = ListenerServiceFactory.getListenerService();
            
            // Setup the Pap Transport and register its listener.
            _papTransport = new PapTransport(PapIdProviderImpl.getInstance(), papTransportConfig);
            // The transport is started first, and only then is its listener handed to the listener
            // service under the same path used in the callback URL.
            _papTransport.start();
            listenerService.registerListener(ListenerType.SERVER,
                BrowserPushConnector.BROWSER_PUSH_LISTENER_URI_PATH, _papTransport.getListener());
            
            // Register a Listener to listen for Icons (Or other images).
            listenerService.registerListener(ListenerType.NOTIFICATION,
                "/mds/BrowserPushIconListener", new BrowserPushIconListener());
            
            // Get all the Browser Push Applications.
            List<Wiclet> lst = _applicationService.findBrowserPushApplications();
            
            // For each application, this creates and registers a handler from the presentation
            // mapping of operation mapping with request message id 1, then loads the application's
            // known devices with their stored hashes, then requests a first content fetch.
            for (Wiclet app : lst) {
                // Create the Connector Handler for the Browser Push application.
                OperationMapping opMap = _applicationService.getOperationMappingByRequestMsgId(
                    app.getWicletID(), 1);
                BrowserPushConnectorHandler handler = new BrowserPushConnectorHandler(
                    app.getWicletID(), this, (BrowserPushConnectorMapping) opMap
                        .getPresentationConnectorMapping());
                _applicationToHandler.put(app.getWicletID(), handler);
                
                // Get the Handheld Devices associated with the Browser Push Applications.
                List<BrowserPushDeviceDetail> deviceDetails = LifecycleServiceFactory
                    .createLifecycleService().getDeviceDetailsForBrowserPushApp(app.getWicletID());
                
                // Add the Devices to the Connector Handler.
                for (BrowserPushDeviceDetail deviceDetail : deviceDetails) {
                    // addToDB is false because these device links were just read from the
                    // lifecycle store. Only the handler's PIN-to-hash map is filled, so content
                    // already pushed with the same hash is not pushed again.
                    handler.addDevice(deviceDetail.getPin(), deviceDetail.getHash(), false);
                }
                
                // The Browser Push Connector will now send a Polling Message to the Polling
                // Connector. The only thing the Polling Connector will do is fetch the content from
                // the AG Application. When the content is ready, the response(...) method in the
                // BrowserPushConnectorHandler is called back.
                
                InternalMessage im = MessageFactory.createInternalMessage(opMap);
                im.setDeviceAddress(new DeviceAddress(0L, app
                    .getWicletID()));
                PollingMessage msg = new PollingMessage(app.getWicletID(), im,
                    PollingMessage.POLLING_START, false);
                _pollingConnector.sendMessage(new ServerPrincipal(0L, app
                    .getWicletID()), msg, handler);
                
            }
            
        } catch (ApplicationServiceException exc) {
            // Each checked failure is wrapped in a ConnectorException with its own error code.
            // Handlers created before the failure, and a transport already started, are left in
            // place.
            throw new ConnectorException(ErrorCode.CONNECTOR_BROWSERPUSH_APP_LOAD_ERROR, exc);
        } catch (MappingNotFoundException exc) {
            throw new ConnectorException(ErrorCode.MAPPING_NOT_FOUND, exc);
        } catch (MappingLoadException exc) {
            throw new ConnectorException(ErrorCode.MAPPING_LOAD_ERROR, exc);
        } catch (LifecycleException exc) {
            throw new ConnectorException(ErrorCode.CONNECTOR_BROWSERPUSH_DB_ERROR, exc);
        } catch (BrowserPushException exc) {
            throw new ConnectorException(ErrorCode.CONNECTOR_BROWSERPUSH_INTERNAL_ERROR, exc);
        } catch (PapException e) {
            throw new ConnectorException(ErrorCode.CONNECTOR_BROWSERPUSH_INTERNAL_ERROR, e);
        }
        
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStop()
     */
    @Override
    protected void handleStop() throws ConnectorException {
        // Stop is skipped when start never created the transport; a stop failure is wrapped in a
        // ConnectorException.
        if (_papTransport != null) {
            try {
                _papTransport.stop();
            } catch (PapException e) {
                throw new ConnectorException(ErrorCode.CONNECTOR_BROWSERPUSH_STOP_ERROR, e);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.util.AbstractManagedService#getServiceName()
     */
    @Override
    protected String getServiceName() {
        return "BrowserPushConnector";
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.connector.Connector#sendMessage(net.rim.wica.ag.services.connector.ServerPrincipal,
     * net.rim.wica.ag.services.connector.ConnectorMessage)
     */
    @Override
    public void sendMessage(ServerPrincipal principal, ConnectorMessage msg) {
        // Without a handler, the message is given a null push status.
        sendMessage(principal, msg, null);
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.connector.Connector#sendMessage(net.rim.wica.ag.services.connector.ServerPrincipal,
     * net.rim.wica.ag.services.connector.ConnectorMessage,
     * net.rim.wica.ag.services.connector.ConnectorHandler)
     */
    @Override
    public void sendMessage(ServerPrincipal principal, ConnectorMessage m, ConnectorHandler ch) {
        // Only BrowserPushMessage is accepted; any other ConnectorMessage fails here with a
        // ClassCastException.
        BrowserPushMessage msg = (BrowserPushMessage) m;
        
        // In the case of a Browser Push Message, we expect the Destination Address to be
        // the PIN of the Handheld Device.
        String pin = msg.getDestinationAddress(); 
        
        // Port and content type come from the message's connector mapping. Integer.parseInt throws
        // NumberFormatException when the mapped port is not a decimal integer, and that happens
        // before anything is pushed.
        BrowserPushConnectorMapping conMap = msg.getConnectorMapping();
        msg.setDevicePort(Integer.parseInt(conMap.getPort()));
        msg.setPayloadContentType(conMap.getContentType());
        
        // This piece of code can be called in the context of the BrowserPushConnectorHandler
        // whenever there is new content available. If this is the case, a
        // BrowserPushConnectorHandler is part of this message.
        BrowserPushConnectorHandler conHandler = (BrowserPushConnectorHandler) ch;
        // ch may be null, as from removeApplication or the two-argument sendMessage, in which case
        // null is set as the push status.
        msg.setPushStatus(conHandler);
        
        // The list stays empty when no content server can be resolved or its URL is malformed.
        // Those errors are logged at error level, and no push is attempted.
        List<URL> destinations = new ArrayList<URL>();
        try {
            // In Browser Push, we have to find out where the Central Push CS is or which
            // CS the Handheld Device is attached to and send the message to that CS. That
            // logic is encapsulated in the getTargetCs method.
            String cs = getTargetCs(pin);
            msg.setPushProxyAddress(cs);
            destinations.add(new URL(cs));
        } catch (ConnectionException exc) {
            _logger.error(exc.getMessage(), exc);
            return;
        } catch (MalformedURLException e) {
            _logger.error(e.getMessage(), e);
            return;
        }
        
        try {
            // Push failures are logged at debug level and not rethrown, so callers such as the
            // handler's response method never see them.
            _papTransport
                .pushMessage(msg, destinations, PapTransport.Mode.RELIABLE);
        } catch (PapException e) {
            _logger.debug(e.getMessage(), e);
        }
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.connector.Connector#destroy(net.rim.wica.ag.services.connector.ServerPrincipal,
     * net.rim.wica.ag.services.connector.Acknowledgable)
     */
    @Override
    public void destroy(ServerPrincipal principal, Acknowledgable a) {
        
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.connector.Connector#suspend(net.rim.wica.ag.services.connector.ServerPrincipal,
     * net.rim.wica.ag.services.connector.Acknowledgable)
     */
    @Override
    public void suspend(ServerPrincipal principal, Acknowledgable a) {
        
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.connector.Connector#resume(net.rim.wica.ag.services.connector.ServerPrincipal,
     * net.rim.wica.ag.services.connector.Acknowledgable)
     */
    @Override
    public void resume(ServerPrincipal principal, Acknowledgable a) {
        
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.connector.Connector#init(net.rim.wica.ag.services.connector.ConnectorHandler)
     */
    @Override
    public void init(ConnectorHandler ch) {
        
    }
    
    /**
     * Installs a Browser Push Application for a Handheld.
     * 
     * @param pin         The PIN of the Handheld.
     * @param applicationId     The id of the AG Application.
     * 
     * @throws BrowserPushException     If there is an error installing the AG Application.
     */
    public void installApplication(String pin, long applicationId) throws BrowserPushException {
        // Reuses the application's handler, or creates and registers one from the same mapping
        // that handleStart uses.
        try {
            BrowserPushConnectorHandler handler = _applicationToHandler.get(applicationId);
            OperationMapping opMap = _applicationService.getOperationMappingByRequestMsgId(
                applicationId, 1);
            
            if (handler == null) {
                handler = new BrowserPushConnectorHandler(applicationId, this,
                    (BrowserPushConnectorMapping) opMap.getPresentationConnectorMapping());
                _applicationToHandler.put(applicationId, handler);
            }
            
            // Writes the PIN-to-application link to the database and records hash 0, so any
            // fetched content with a nonzero CRC32 is pushed to this device. A database failure
            // throws here, before any fetch is requested.
            handler.addDevice(pin, 0L, true);
            
            // Requests a content fetch with this handler as the callback. Its response then pushes
            // to every listed device whose stored hash differs, the new one included.
            InternalMessage im = MessageFactory.createInternalMessage(opMap);
            im.setDeviceAddress(new DeviceAddress(0L, applicationId));
            PollingMessage msg = new PollingMessage(applicationId, im,
                PollingMessage.POLLING_START, true);
            _pollingConnector.sendMessage(new ServerPrincipal(0L,
                applicationId), msg, handler);
            
        } catch (MappingNotFoundException exc) {
            throw new BrowserPushException(ErrorCode.MAPPING_NOT_FOUND, exc);
        } catch (MappingLoadException exc) {
            throw new BrowserPushException(ErrorCode.MAPPING_LOAD_ERROR, exc);
        }
        
    }
    
    /**
     * Removes a Browser Push Application from a Handheld.
     * 
     * @param pin         The PIN of the Handheld.
     * @param applicationId     The id of the AG Application.
     * 
     * @throws BrowserPushException     If there is an error removing the AG Application.
     */
    public void removeApplication(String pin, long applicationId) throws BrowserPushException {
        try {
            // When no handler is registered, one is built from the mapping only to remove the
            // device and build the message; it is not added to the map.
            BrowserPushConnectorHandler handler = _applicationToHandler.get(applicationId);
            if (handler == null) {
                OperationMapping opMap = _applicationService
                    .getOperationMappingByRequestMsgId(applicationId,
                        1);
                handler = new BrowserPushConnectorHandler(applicationId, this,
                    (BrowserPushConnectorMapping) opMap.getPresentationConnectorMapping());
            }
            
            // The device leaves the handler's map and the database before isEmpty runs, so it no
            // longer counts toward the remaining devices.
            handler.removeDevice(pin);
            // The removal message carries no payload, only the mapping's removal headers, and is
            // addressed to the PIN.
            BrowserPushMessage msg = new BrowserPushMessage(applicationId, handler
                .getConnectorMapping(), null, handler.getConnectorMapping().getHttpHeadersRemove());
            msg.setDestinationAddress(pin);
            
            // When no devices remain, the handler is dropped and a polling message is sent without
            // a callback handler. This path uses DeviceAddress(applicationId, 0L) and
            // PollingMessage arguments 1 and true, where install and start use the reverse address
            // order with 0 and false or true.
            if (handler.isEmpty()) {
                _applicationToHandler.remove(applicationId);
                
                OperationMapping opMap = _applicationService.getOperationMappingByRequestMsgId(
                    applicationId, 1);
                InternalMessage im = MessageFactory.createInternalMessage(opMap);
                im.setDeviceAddress(new DeviceAddress(applicationId, 0L));
                PollingMessage pmsg = new PollingMessage(applicationId, im,
                    PollingMessage.POLLING_STOP, true);
                _pollingConnector.sendMessage(new ServerPrincipal(0L,
                    0L), pmsg);
            }
            // The removal push always goes out last, whether or not the handler became empty, and
            // with no handler its push status is null.
            sendMessage(new ServerPrincipal(0L,
                0L), msg, null);
        } catch (MappingNotFoundException exc) {
            throw new BrowserPushException(ErrorCode.MAPPING_NOT_FOUND, exc);
        } catch (MappingLoadException exc) {
            throw new BrowserPushException(ErrorCode.MAPPING_LOAD_ERROR, exc);
        }
    }
    
    /**
     * 
     * @param pin     The PIN of the Handheld Device.
     * @return        The Push Proxy Url.
     * @throws ConnectionException      If the Push Proxy Url cannot be found.
     */
    private String getTargetCs(String pin) throws ConnectionException {
        
        String csPath;
        
        MDS targetCs;
        CSConfigService csService = CSConfigServiceFactory.createCSConfigService();
        
        // In single domain mode the device's own server is not consulted. A central push server is
        // preferred, any available server is the fallback, and NO_CS_AVAILABLE is thrown when
        // neither exists.
        if (csService.isSingleDomainMode()) {
            
            try {
                targetCs = csService.getNextAvailableCentralPushCS();
            } catch (CSConfigException e) {
                throw new ConnectionException(ErrorCode.CS_SERVICE_ERROR, e);
            }
            if (targetCs == null) {
                
                try {
                    targetCs = csService.getNextAvailableCS();
                } catch (CSConfigException e) {
                    throw new ConnectionException(ErrorCode.CS_SERVICE_ERROR, e);
                }
                
                if (targetCs == null) {
                    throw new ConnectionException(ErrorCode.NO_CS_AVAILABLE);
                }
                
            }
            
        } else {
            MDS deviceCS;
            
            try {
                
                // Resolves the PIN to a device id, then the device, then its server id, then the
                // server's configuration. An unknown server id maps to NO_CS_AVAILABLE; the other
                // service errors map to CS_SERVICE_ERROR.
                long devId = LifecycleServiceFactory.createLifecycleService().getDeviceID(pin);
                Device dev = LifecycleServiceFactory.createLifecycleService().getDevice(devId);
                long csId = dev.getCsID();
                deviceCS = csService.getCS(csId);
                
            } catch (CSConfigNotFoundException e) {
                throw new ConnectionException(ErrorCode.NO_CS_AVAILABLE, e);
            } catch (CSConfigException e) {
                throw new ConnectionException(ErrorCode.CS_SERVICE_ERROR, e);
            } catch (LifecycleException e) {
                throw new ConnectionException(ErrorCode.CS_SERVICE_ERROR, e);
            }
            
            // A negative server id or an unavailable server also yields NO_CS_AVAILABLE; in this
            // mode there is no fallback to another server.
            if (deviceCS.getCsID() < 0L) {
                throw new ConnectionException(ErrorCode.NO_CS_AVAILABLE);
            }
            
            if (deviceCS.isAvailable() == false) {
                throw new ConnectionException(ErrorCode.NO_CS_AVAILABLE);
            }
            
            targetCs = deviceCS;
            
        }
        
        csPath = targetCs.getURLinHTTP();
        
        if (csPath.endsWith(BrowserPushConnector.URL_PATH_SEPARATOR)) {
            return csPath + BrowserPushConnector.MDS_PAP_URI;
        } else {
            return csPath + BrowserPushConnector.URL_PATH_SEPARATOR
                + BrowserPushConnector.MDS_PAP_URI;
        }
    }
    
}
