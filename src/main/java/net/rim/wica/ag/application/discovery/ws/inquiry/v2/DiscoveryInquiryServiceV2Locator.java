/*
 * JAX-RPC service of the v2 inquiry port: hands out v2 DiscoveryInquirySoapBindingStub clients for
 * the port address it keeps, or for a given address.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v2;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

public class DiscoveryInquiryServiceV2Locator extends Service implements DiscoveryInquiryServiceV2 {
    private String DiscoveryInquiryV2_address = "http://localhost:7080/mds-discovery/services/DiscoveryInquiryV2";

    // The WSDD service name defaults to the port name.
    private String DiscoveryInquiryV2WSDDServiceName = "DiscoveryInquiryV2";

    public DiscoveryInquiryServiceV2Locator() {
    }

    public String getDiscoveryInquiryV2Address() {
        return DiscoveryInquiryV2_address;
    }

    public String getDiscoveryInquiryV2WSDDServiceName() {
        return DiscoveryInquiryV2WSDDServiceName;
    }

    /**
     * Applies to stubs made after this call; the address is parsed only when a stub is made.
     */
    public void setDiscoveryInquiryV2EndpointAddress(String address) {
        DiscoveryInquiryV2_address = address;
    }

    public DiscoveryInquiry getDiscoveryInquiryV2() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(DiscoveryInquiryV2_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getDiscoveryInquiryV2(endpoint);
    }

    /**
     * An AxisFault from the stub constructor yields null, so callers check the result.
     */
    public DiscoveryInquiry getDiscoveryInquiryV2(URL portAddress) throws ServiceException {
        try {
            DiscoveryInquirySoapBindingStub _stub = new DiscoveryInquirySoapBindingStub(portAddress, this);
            _stub.setPortName(getDiscoveryInquiryV2WSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }
}
