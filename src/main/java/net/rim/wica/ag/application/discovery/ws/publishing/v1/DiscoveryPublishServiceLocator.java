/*
 * JAX-RPC service of the publishing port: hands out DiscoveryPublishSoapBindingStub clients for the
 * port address it keeps, or for a given address.
 */
package net.rim.wica.ag.application.discovery.ws.publishing.v1;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

public class DiscoveryPublishServiceLocator extends Service implements DiscoveryPublishService {
    private String DiscoveryPublish_address = "http://localhost:7080/mds-discovery/services/DiscoveryPublish";

    // The WSDD service name defaults to the port name.
    private String DiscoveryPublishWSDDServiceName = "DiscoveryPublish";

    public DiscoveryPublishServiceLocator() {
    }

    public String getDiscoveryPublishAddress() {
        return DiscoveryPublish_address;
    }

    public String getDiscoveryPublishWSDDServiceName() {
        return DiscoveryPublishWSDDServiceName;
    }

    /**
     * Applies to stubs made after this call; the address is parsed only when a stub is made.
     */
    public void setDiscoveryPublishEndpointAddress(String address) {
        DiscoveryPublish_address = address;
    }

    public DiscoveryPublish getDiscoveryPublish() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(DiscoveryPublish_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getDiscoveryPublish(endpoint);
    }

    /**
     * An AxisFault from the stub constructor yields null, so callers check the result.
     */
    public DiscoveryPublish getDiscoveryPublish(URL portAddress) throws ServiceException {
        try {
            DiscoveryPublishSoapBindingStub _stub = new DiscoveryPublishSoapBindingStub(portAddress, this);
            _stub.setPortName(getDiscoveryPublishWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }
}
