/*
 * Extends the JAX-RPC Service to give the publishing endpoint's address and a DiscoveryPublish
 * proxy, either for the default address or for a given port URL.
 */
package net.rim.wica.ag.application.discovery.ws.publishing.v1;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * This is an API stub for publishing an app to the Discovery service.
 *
 */
public interface DiscoveryPublishService extends Service {
    public java.lang.String getDiscoveryPublishAddress();

    public DiscoveryPublish getDiscoveryPublish()
            throws ServiceException;

    public DiscoveryPublish getDiscoveryPublish(URL portAddress)
            throws ServiceException;
}
