/*
 * Keeps, for one application, a map from device PIN to the CRC32 of the content last seen for that
 * device, and turns each content fetch delivered by the PollingConnector into push messages for
 * the BrowserPushConnector. response compares the new hash with each device's stored hash and
 * sends a push when they differ or when push-on-interval is set. The connector's start, install
 * and remove paths feed the map through addDevice and removeDevice, and isEmpty tells the
 * connector when the handler can be dropped. Which devices belong to the application always comes
 * from the lifecycle service; the map only records hashes.
 */
package net.rim.wica.ag.services.connector.browserPush;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.connector.http.HttpConnectorResponse;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The <strong>BrowserPushConnectorHandler</strong> is the Connector Handler for the Browser Push
 * Connector. An instance of the BrowserPushConnectorHandler handles all the BrowserPush devices
 * running a particular AG Application.
 * <p>
 * The primary responsibility of the BrowserPushConnectorHandler is to handle the content that the
 * Polling Connector periodically fetches from the AG Application. It checks with the
 * Lifecycle Service to retrieve all the Devices that are still attached to the AG Application
 * and pushes to them when the content is new.
 * </p>
 */
public class BrowserPushConnectorHandler implements ConnectorHandler {
    
    // The id of the AG Application handled by this BrowserPush Connector Handler.
    private long _applicationId;
    
    // The configuration of the Connection Mapping.
    private BrowserPushConnectorMapping _conMap;
    
    /**
     * Connector that sends the pushes built in response; set by the constructor or by
     * setConnector.
     */
    private BrowserPushConnector _connector;
    
    private LifecycleService _lifecycleService;
    
    // Internal Map to determine if the content should be pushed to the devices.
    private Map<String, Long> _map = new HashMap<String, Long>();
    
    /*
     * Set to true indicates that the Connector will push the results, even if
     * the result did not change from the prior invocation.
     */
    private boolean _pushOnInterval;
    
    /*
     * Set to true indicates that the Connector will send the entire content
     * along with the push.
     */
    private boolean _pushContent;
    
    private static Log _logger = LogFactory.getLog(BrowserPushConnectorHandler.class);
    
    public BrowserPushConnectorHandler() {}
    
    public BrowserPushConnectorHandler(long appId, BrowserPushConnector conn,
        BrowserPushConnectorMapping conMap) {
        _applicationId = appId;
        _connector = conn;
        _conMap = conMap;
        _lifecycleService = LifecycleServiceFactory.createLifecycleService();
        
        if (conMap != null) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, and false for
            // null or any other text. Without a mapping both flags stay false, so only changed
            // content is pushed, and without its body.
            _pushOnInterval = Boolean.parseBoolean(conMap.getOnInterval());
            _pushContent = Boolean.parseBoolean(conMap.getPushContent());
        }
    }
    
    /**
     * The <code>PollingConnector</code> will callback this method to deliver
     * the application's content. The response is of type <code>HttpConnectorResponse</code> for
     * the <code>PollingConnector</code>.
     * 
     * This method will then query all devices for the corresponding applications using the lifecycle
     * service in order to determine which device will actually get a push request upon content
     * change. It will also push unchanged content if the
     * BrowserPushConnectorHandler is supposed to push on polling interval.
     */
    @Override
    public void response(ServerPrincipal principal, ConnectorMessage cm) {
        // The fetch result is expected as a byte array under the key "value". A null value means
        // the fetch failed, and nothing is pushed.
        HttpConnectorResponse inMsg = (HttpConnectorResponse) cm;
        Object value = inMsg.getMessage().getValue("value");
        
        // Check for any errors.
        if (value != null) {
            byte[] content = (byte[]) value;
            long newHash = createHash(content);
            
            try {
                // Devices are taken from the lifecycle service, not from the map, so every device
                // linked in the database is considered, including ones linked elsewhere.
                List<String> pins = _lifecycleService.findDevicesWithBrowserPushApp(
                    _applicationId, "", 0);
                for (String pin : pins) {
                    // Example: a stored hash of 0 from installApplication and new content with
                    // CRC32 123 produce a push. A later fetch of unchanged content compares 123
                    // with 123 and sends nothing, unless push-on-interval is set.
                    if (_pushOnInterval || !Long.valueOf(newHash).equals(_map.get(pin))) {
                        // content will be null if it is not suppose to push the content.
                        byte[] payload = null;
                        if (_pushContent) {
                            payload = content;
                        }
                        
                        // we will need to create a browser push message in order for BrowserPush
                        // Connector to be able to detect whether the device status needs to be
                        // updated in the lifecycle service.
                        BrowserPushMessage msg = new BrowserPushMessage(_applicationId, _conMap,
                            payload, null);
                        msg.setHash(newHash);
                        msg.setDestinationAddress(pin);
                        msg.setHeaders(_conMap.getHttpHeadersAdd());
                        _connector.sendMessage(null, msg, this);
                    }
                    // The new hash is recorded for every listed device, whether it was pushed or
                    // not and before the push outcome is known, so the next fetch compares against
                    // this content.
                    _map.put(pin, newHash);
                }
            } catch (LifecycleException e) {
                _logger.warn("Error retrieving devices on polling", e);
            }
        } else {
            _logger.warn("Error polling content");
        }
    }
    
    /**
     * Determines whether there are any devices left with the application.
     * 
     * @return      Whether there are no devices for the application.  
     */
    public boolean isEmpty() {
        try {
            List<String> pins = _lifecycleService.findDevicesWithBrowserPushApp(_applicationId, "",
                0);
            // With no devices in the lifecycle store, the map is cleared and the handler reports
            // empty. Otherwise, or when the lookup fails, the answer falls back to whether the map
            // is empty.
            if (pins.size() < 1) {
                _map.clear();
                return true;
            }
        } catch (LifecycleException e) {
            _logger.warn("Error retrieve devices on polling.", e);
        }
        // DON'T remove the devices here        
        return _map.isEmpty();
    }
    
    public long getApplicationId() {
        return _applicationId;
    }
    
    public void setApplicationId(long applicationId) {
        _applicationId = applicationId;
    }
    
    public BrowserPushConnectorMapping getConnectorMapping() {
        return _conMap;
    }
    
    public void setConMap(BrowserPushConnectorMapping conMap) {
        _conMap = conMap;
    }
    
    public BrowserPushConnector getConnector() {
        return _connector;
    }
    
    public void setConnector(BrowserPushConnector connector) {
        _connector = connector;
    }
    
    /**
     * Adds a device to be pushed in the BrowserPushConnectorHandler.
     * 
     * @param pin       The PIN of the Handheld Device.
     * @param hash      The Hash Code of the content of the BrowserPushMessage.
     * @param addToDB   Whether to add to the DB.
     * 
     * @throws BrowserPushException     If the device cannot be added to the DB.
     */    
    public void addDevice(String pin, long hash, boolean addToDB) throws BrowserPushException {
        // When addToDB is false, only the map changes. A database failure throws before the map is
        // touched, leaving it unchanged.
        if (addToDB) {
            try {
                _lifecycleService.addBrowserPushAppToDevice(pin, _applicationId);
            } catch (LifecycleException exc) {
                throw new BrowserPushException(ErrorCode.CONNECTOR_BROWSERPUSH_DB_ERROR, exc);
            }
        }
        _map.put(pin, hash);
    }
    
    /**
     * Removes a device and its association with an AG Application.
     * 
     * @param pin      The PIN of the Handheld Device.
     * 
     * @throws BrowserPushException     If an error occurs while the association between
     *                                  the Handheld Device and an AG Application gets
     *                                  removed from the database.
     */
    public void removeDevice(String pin) throws BrowserPushException {
        // The map entry is removed before the database call, so it is gone even if the database
        // removal then throws.
        _map.remove(pin);
        try {
            _lifecycleService.removeBrowserPushAppFromDevice(pin, _applicationId);
        } catch (LifecycleException exc) {
            throw new BrowserPushException(ErrorCode.CONNECTOR_BROWSERPUSH_DB_ERROR, exc);
        }
    }
    
    /**
     * Updates the status of the Handheld Device.
     * 
     * @param pin      The PIN of the Handheld Device.
     * @param hash     The Hash Code of the content.
     * 
     * @throws BrowserPushException     If an error occurs setting the status
     *                                  of the Handheld in the database.
     */
    public void updateDeviceStatus(String pin, long hash) throws BrowserPushException {
        // The map is updated first, so a failing database write still leaves the stored hash
        // changed in memory.
        _map.put(pin, hash);
        try {
            _lifecycleService.updateHashForBrowserPushApp(pin, _applicationId, hash);
        } catch (LifecycleException exc) {
            throw new BrowserPushException(ErrorCode.CONNECTOR_BROWSERPUSH_DB_ERROR, exc);
        }
    }
    
    /**
     * Computes the CRC32 hash of the content, or 0 if there is no content.
     */
    private long createHash(byte[] bytes) {
        // Null content hashes to 0, and so does an empty array, whose CRC32 is 0; every other
        // result lies between 0 and 4294967295.
        long hash = 0;
        if (bytes != null) {
            CRC32 crc = new CRC32();
            crc.update(bytes);
            hash = crc.getValue();
        }
        
        return hash;
    }
    
}
