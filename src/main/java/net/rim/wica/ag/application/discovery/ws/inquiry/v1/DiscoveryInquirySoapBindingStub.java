/*
 * Axis client stub of the v1 DiscoveryInquiry port.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import net.rim.wica.ag.application.admin.ws.BindingStub;
import net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem;
import net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor;

import org.apache.axis.AxisFault;

/**
 * Client proxy of the v1 DiscoveryInquiry port; each method forwards its argument by operation
 * name to the inherited invoke.
 */
public class DiscoveryInquirySoapBindingStub extends BindingStub implements DiscoveryInquiry {
    public DiscoveryInquirySoapBindingStub(URL endpointURL, Service service) throws AxisFault {
        // The bean classes listed are the ones the three operations send or return; the descriptor
        // class is the common v1 one, not v2 or v3.
        super(endpointURL, service, DiscoveryInquiry.class, "http://rim.net/wica/ag/enterprise/discovery",
              new Class[] { AppInfo.class, AppSearchCriteria.class, ServerInfo.class,
                   DeploymentDescriptor.class, DependencyItem.class });
    }

    public void registerServer(ServerInfo p0) throws RemoteException {
        // Whatever invoke returns is discarded, since this operation is void.
        invoke("registerServer", new Object[] { p0 });
    }

    public AppInfo[] findApps(AppSearchCriteria p0) throws RemoteException {
        return (AppInfo[]) invoke("findApps", new Object[] { p0 });
    }

    public DeploymentDescriptor getApp(String p0) throws RemoteException {
        // A null result casts to null, so callers of getApp should handle a null descriptor.
        return (DeploymentDescriptor) invoke("getApp", new Object[] { p0 });
    }
}
