/*
 * JAX-RPC service of the Admin port: hands out AdminSoapBindingStub clients for the port address it
 * keeps, or for a given address.
 */
package net.rim.wica.ag.application.admin.ws;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

public class AdminServiceLocator extends Service implements AdminService {
    private String Admin_address = "http://localhost:7080/mds-admin/services/Admin";

    // The WSDD service name defaults to the port name.
    private String AdminWSDDServiceName = "Admin";

    public AdminServiceLocator() {
    }

    public String getAdminAddress() {
        return Admin_address;
    }

    public String getAdminWSDDServiceName() {
        return AdminWSDDServiceName;
    }

    /**
     * Applies to stubs made after this call; the address is parsed only when a stub is made.
     */
    public void setAdminEndpointAddress(String address) {
        Admin_address = address;
    }

    public Admin getAdmin() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(Admin_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getAdmin(endpoint);
    }

    /**
     * An AxisFault from the stub constructor yields null, so callers check the result.
     */
    public Admin getAdmin(URL portAddress) throws ServiceException {
        try {
            AdminSoapBindingStub _stub = new AdminSoapBindingStub(portAddress, this);
            _stub.setPortName(getAdminWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }
}
