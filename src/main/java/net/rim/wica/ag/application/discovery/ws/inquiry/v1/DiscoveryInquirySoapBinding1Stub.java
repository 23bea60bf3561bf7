/*
 * Axis client stub of the second v1 inquiry port, DiscoveryInquiry1.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import net.rim.wica.ag.application.admin.ws.BindingStub;

import org.apache.axis.AxisFault;

/**
 * Client proxy of DiscoveryInquiry1 whose single remote call passes through the inherited invoke
 * method.
 */
public class DiscoveryInquirySoapBinding1Stub extends BindingStub implements DiscoveryInquiry1 {
    public DiscoveryInquirySoapBinding1Stub(URL endpointURL, Service service) throws AxisFault {
        // The class array names the two beans this port's call carries: AppSearchCriteria1 in,
        // AppInfo1 out.
        super(endpointURL, service, DiscoveryInquiry1.class, "http://rim.net/wica/ag/enterprise/discovery",
              new Class[] { AppInfo1.class, AppSearchCriteria1.class });
    }

    public AppInfo1[] findApps(AppSearchCriteria1 p0) throws RemoteException {
        // The cast throws ClassCastException if invoke returns anything but an AppInfo1 array; a
        // null result passes through as null.
        return (AppInfo1[]) invoke("findApps", new Object[] { p0 });
    }
}
