/*
 * Axis client stub of the v2 DiscoveryInquiry port.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v2;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import net.rim.wica.ag.application.admin.ws.BindingStub;
import net.rim.wica.ag.application.discovery.ws.common.v2.DependencyItem;
import net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor;

import org.apache.axis.AxisFault;

/**
 * Client proxy for the v2 port. Each operation hands BindingStub.invoke the operation name and its
 * arguments in a new array, then casts the reply to that operation's response type.
 */
public class DiscoveryInquirySoapBindingStub extends BindingStub implements DiscoveryInquiry {
    public DiscoveryInquirySoapBindingStub(URL endpointURL, Service service) throws AxisFault {
        // The class array names every bean carried in this namespace, including the v2 common
        // DeploymentDescriptor and DependencyItem that sit inside the responses.
        super(endpointURL, service, DiscoveryInquiry.class, "http://rim.net/wica/ag/enterprise/discovery",
              new Class[] { AppSearchCriteria.class, FindAppsRequest.class, FindAppsResponse.class,
                   GetAppRequest.class, GetAppResponse.class, DeploymentDescriptor.class,
                   DependencyItem.class });
    }

    public FindAppsResponse findApps(FindAppsRequest p0) throws RemoteException {
        // The cast trusts invoke to return a FindAppsResponse for "findApps"; a reply of any other
        // type surfaces as a ClassCastException in the caller.
        return (FindAppsResponse) invoke("findApps", new Object[] { p0 });
    }

    public GetAppResponse getApp(GetAppRequest p0) throws RemoteException {
        return (GetAppResponse) invoke("getApp", new Object[] { p0 });
    }
}
