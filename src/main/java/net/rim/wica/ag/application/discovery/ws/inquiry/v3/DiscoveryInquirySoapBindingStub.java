/*
 * Axis client stub of the v3 DiscoveryInquiry port.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v3;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import net.rim.wica.ag.application.admin.ws.BindingStub;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.Dependency;
import net.rim.wica.ag.application.discovery.ws.common.v3.DependencyItem;
import net.rim.wica.ag.application.discovery.ws.common.v3.DeploymentDescriptor;

import org.apache.axis.AxisFault;

/**
 * Client proxy for three operations. findApps and findApplications both send a FindAppsRequest and
 * differ only in the reply: converted v3 descriptors against the registry's own
 * ApplicationDescriptor objects.
 */
public class DiscoveryInquirySoapBindingStub extends BindingStub implements DiscoveryInquiry {
    public DiscoveryInquirySoapBindingStub(URL endpointURL, Service service) throws AxisFault {
        // Besides the v3 common beans, the list adds FindApplicationsResponse,
        // ApplicationDescriptor and Dependency from the core discovery package, because
        // findApplications carries registry objects rather than converted ones.
        super(endpointURL, service, DiscoveryInquiry.class, "http://rim.net/wica/ag/enterprise/discovery",
              new Class[] { AppSearchCriteria.class, FindAppsRequest.class, FindAppsResponse.class,
                   GetAppRequest.class, GetAppResponse.class, DeploymentDescriptor.class,
                   DependencyItem.class, FindApplicationsResponse.class,
                   ApplicationDescriptor.class, Dependency.class });
    }

    public FindAppsResponse findApps(FindAppsRequest p0) throws RemoteException {
        return (FindAppsResponse) invoke("findApps", new Object[] { p0 });
    }

    public GetAppResponse getApp(GetAppRequest p0) throws RemoteException {
        return (GetAppResponse) invoke("getApp", new Object[] { p0 });
    }

    public FindApplicationsResponse findApplications(FindAppsRequest p0) throws RemoteException {
        // Takes the same request type as findApps; only the operation name and the response cast
        // differ.
        return (FindApplicationsResponse) invoke("findApplications", new Object[] { p0 });
    }
}
