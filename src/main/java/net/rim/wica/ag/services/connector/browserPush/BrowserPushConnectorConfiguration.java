/*
 * Holds the PollingConnector that BrowserPushConnector reads in handleStart and uses to fetch each
 * application's content. It must be set before that start, since the field starts out null.
 */
package net.rim.wica.ag.services.connector.browserPush;

import net.rim.wica.ag.services.connector.polling.PollingConnector;

/**
 * Configuration for the BrowserPushConnector.
 */
public class BrowserPushConnectorConfiguration {
    
    private PollingConnector _pollingConnector;
    
    /**
     * Gets the Polling Connector that should be used by the BrowserPushConnector.
     * 
     * @return      The Polling Connector.
     */
    public PollingConnector getPollingConnector() {
        return _pollingConnector;
    }
    
    /**
     * Sets the Polling Connector that will be used for fetching the content
     * for Browser Push applications.
     * 
     * @param pollingConnector      The Polling Connector.
     */
    public void setPollingConnector(PollingConnector pollingConnector) {
        _pollingConnector = pollingConnector;
    }
    
}
