/*
 * Hands the command-line tools an AdminMgmt client for a given port address. The admin web
 * service answers only authenticated administrators, so the stub carries the user name and
 * password on every call.
 */
package net.rim.wica.ag.application.admin.ws;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

public class SecureAdminMgmtServiceLocator extends Service {
    public SecureAdminMgmtServiceLocator() {
    }

    public AdminMgmt getAdminMgmt(URL portAddress, String username, String password) throws ServiceException {
        try {
            AdminMgmtSoapBindingStub stub = new AdminMgmtSoapBindingStub(portAddress, this);
            stub.setPortName("AdminMgmt");
            stub.setUsername(username);
            stub.setPassword(password);
            return stub;
        }
        catch (AxisFault e) {
            throw new ServiceException(e);
        }
    }
}
