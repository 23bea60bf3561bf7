/*
 * JAX-RPC service of the v3 inquiry port: hands out v3 DiscoveryInquirySoapBindingStub clients for
 * the port address it keeps, or for a given address.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v3;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

public class DiscoveryInquiryServiceV3Locator extends Service implements DiscoveryInquiryServiceV3 {
    private String DiscoveryInquiryV3_address = "http://localhost:7080/mds-discovery/services/DiscoveryInquiryV3";

    // The WSDD service name defaults to the port name.
    private String DiscoveryInquiryV3WSDDServiceName = "DiscoveryInquiryV3";

    public DiscoveryInquiryServiceV3Locator() {
    }

    public String getDiscoveryInquiryV3Address() {
        return DiscoveryInquiryV3_address;
    }

    public String getDiscoveryInquiryV3WSDDServiceName() {
        return DiscoveryInquiryV3WSDDServiceName;
    }

    /**
     * Applies to stubs made after this call; the address is parsed only when a stub is made.
     */
    public void setDiscoveryInquiryV3EndpointAddress(String address) {
        DiscoveryInquiryV3_address = address;
    }

    public DiscoveryInquiry getDiscoveryInquiryV3() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(DiscoveryInquiryV3_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getDiscoveryInquiryV3(endpoint);
    }

    /**
     * An AxisFault from the stub constructor yields null, so callers check the result.
     */
    public DiscoveryInquiry getDiscoveryInquiryV3(URL portAddress) throws ServiceException {
        try {
            DiscoveryInquirySoapBindingStub _stub = new DiscoveryInquirySoapBindingStub(portAddress, this);
            _stub.setPortName(getDiscoveryInquiryV3WSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }
}
