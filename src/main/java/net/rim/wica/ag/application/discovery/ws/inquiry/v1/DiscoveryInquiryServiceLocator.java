/*
 * Creates Axis client stubs for the two discovery inquiry ports. For each port it keeps a
 * changeable endpoint address and a WSDD port name, and it reads both every time it builds a stub.
 * Callers ask for a port through its typed getter, by interface class, or by QName through the
 * generic getPort methods. Every route ends by constructing a DiscoveryInquirySoapBindingStub or
 * DiscoveryInquirySoapBinding1Stub bound to this locator. An address must be set before the stub
 * is requested, because it is read only when the stub is built.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class DiscoveryInquiryServiceLocator extends Service implements DiscoveryInquiryService {
    public DiscoveryInquiryServiceLocator() {
    }


    public DiscoveryInquiryServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public DiscoveryInquiryServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for DiscoveryInquiry
    private String DiscoveryInquiry_address = "http://discovery.example:7080/mds-discovery/services/DiscoveryInquiry";

    /**
     * Returns the address that the no-argument getter and getPort(Class) will use. It changes
     * through setDiscoveryInquiryEndpointAddress or setEndpointAddress with the name
     * DiscoveryInquiry.
     */
    public java.lang.String getDiscoveryInquiryAddress() {
        return DiscoveryInquiry_address;
    }

    // The WSDD service name defaults to the port name.
    private String DiscoveryInquiryWSDDServiceName = "DiscoveryInquiry";

    public java.lang.String getDiscoveryInquiryWSDDServiceName() {
        return DiscoveryInquiryWSDDServiceName;
    }

    public void setDiscoveryInquiryWSDDServiceName(String name) {
        DiscoveryInquiryWSDDServiceName = name;
    }

    public DiscoveryInquiry getDiscoveryInquiry() throws ServiceException {
        URL endpoint;
        try {
            // The string is parsed on every call, so an invalid address set earlier only surfaces
            // here, wrapped in ServiceException.
            endpoint = new URL(DiscoveryInquiry_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getDiscoveryInquiry(endpoint);
    }

    public DiscoveryInquiry getDiscoveryInquiry(URL portAddress) throws ServiceException {
        try {
            DiscoveryInquirySoapBindingStub _stub = new DiscoveryInquirySoapBindingStub(portAddress, this);
            // The port name is read at call time, so setDiscoveryInquiryWSDDServiceName applies
            // only to stubs created afterwards.
            _stub.setPortName(getDiscoveryInquiryWSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            // An AxisFault from the stub constructor yields null instead of an exception, so
            // callers of this getter must check the result.
            return null;
        }
    }

    /**
     * Applies to stubs created after this call, and the string is not validated until a getter
     * parses it.
     */
    public void setDiscoveryInquiryEndpointAddress(String address) {
        DiscoveryInquiry_address = address;
    }


    // Use to get a proxy class for DiscoveryInquiry1
    private String DiscoveryInquiry1_address = "http://localhost:7080/mds-discovery/services/DiscoveryInquiry1";

    public java.lang.String getDiscoveryInquiry1Address() {
        return DiscoveryInquiry1_address;
    }

    // The WSDD service name defaults to the port name.
    private String DiscoveryInquiry1WSDDServiceName = "DiscoveryInquiry1";

    public java.lang.String getDiscoveryInquiry1WSDDServiceName() {
        return DiscoveryInquiry1WSDDServiceName;
    }

    public void setDiscoveryInquiry1WSDDServiceName(String name) {
        DiscoveryInquiry1WSDDServiceName = name;
    }

    /**
     * Mirrors getDiscoveryInquiry for the second port, using that port's own address and WSDD
     * name.
     */
    public DiscoveryInquiry1 getDiscoveryInquiry1() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(DiscoveryInquiry1_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getDiscoveryInquiry1(endpoint);
    }

    public DiscoveryInquiry1 getDiscoveryInquiry1(URL portAddress) throws ServiceException {
        try {
            DiscoveryInquirySoapBinding1Stub _stub = new DiscoveryInquirySoapBinding1Stub(portAddress, this);
            _stub.setPortName(getDiscoveryInquiry1WSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            // As for the first port, an AxisFault here returns null rather than throwing.
            return null;
        }
    }

    public void setDiscoveryInquiry1EndpointAddress(String address) {
        DiscoveryInquiry1_address = address;
    }


    /**
     * Picks the stub by assignability and tests DiscoveryInquiry first, so a class assignable to
     * both interfaces gets the first port. Unlike the typed getters, any failure here, including a
     * malformed address or an AxisFault, is rethrown wrapped in ServiceException instead of
     * returning null.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            if (DiscoveryInquiry.class.isAssignableFrom(serviceEndpointInterface)) {
                DiscoveryInquirySoapBindingStub _stub = new DiscoveryInquirySoapBindingStub(new URL(DiscoveryInquiry_address), this);
                _stub.setPortName(getDiscoveryInquiryWSDDServiceName());
                return _stub;
            } else if (DiscoveryInquiry1.class.isAssignableFrom(serviceEndpointInterface)) {
                DiscoveryInquirySoapBinding1Stub _stub = new DiscoveryInquirySoapBinding1Stub(new URL(DiscoveryInquiry1_address), this);
                _stub.setPortName(getDiscoveryInquiry1WSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            throw new ServiceException(t);
        }
        // Reached only when neither interface is assignable from the given class.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * A null QName falls back to choosing by interface. A known local part goes to its typed
     * getter and the interface argument is ignored. An unknown local part still chooses the stub
     * by interface, then sets the stub's port name to the full QName given.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        if ("DiscoveryInquiry".equals(inputPortName)) {
            return getDiscoveryInquiry();
        } else if ("DiscoveryInquiry1".equals(inputPortName)) {
            return getDiscoveryInquiry1();
        } else {
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://rim.net/wica/ag/enterprise/discovery", "DiscoveryInquiryService");
    }

    /**
     * Filled lazily by getPorts with the two port QNames in the service namespace, and built only
     * once per locator.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://rim.net/wica/ag/enterprise/discovery", "DiscoveryInquiry"));
            ports.add(new QName("http://rim.net/wica/ag/enterprise/discovery", "DiscoveryInquiry1"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

        // Port names must match exactly, including case. Any other name, null included, raises
        // ServiceException and leaves both addresses unchanged.
        if ("DiscoveryInquiry".equals(portName)) {
            setDiscoveryInquiryEndpointAddress(address);
        } else
            if ("DiscoveryInquiry1".equals(portName)) {
                setDiscoveryInquiry1EndpointAddress(address);
            } else { // Unknown Port Name
                throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
            }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // Only the local part is used, so the QName's namespace is ignored, and a null QName
        // throws NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
