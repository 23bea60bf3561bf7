/*
 * Axis client stub of the DiscoveryPublish port.
 */
package net.rim.wica.ag.application.discovery.ws.publishing.v1;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import net.rim.wica.ag.application.admin.ws.BindingStub;
import net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem;
import net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor;

import org.apache.axis.AxisFault;

/**
 * Client proxy whose three operations return nothing. Each one hands its arguments to
 * BindingStub.invoke in order and discards the result.
 */
public class DiscoveryPublishSoapBindingStub extends BindingStub implements DiscoveryPublish {
    public DiscoveryPublishSoapBindingStub(URL endpointURL, Service service) throws AxisFault {
        // Lists PublishFault and its FaultCode alongside the v1 common descriptor beans exchanged
        // in this namespace.
        super(endpointURL, service, DiscoveryPublish.class, "http://rim.net/wica/ag/enterprise/discovery",
              new Class[] { PublishFault.class, FaultCode.class, DeploymentDescriptor.class,
                   DependencyItem.class });
    }

    /**
     * Sends the descriptor first and the string second; the argument array keeps the order of the
     * parameters.
     */
    public void publishApp(DeploymentDescriptor p0, String p1) throws RemoteException {
        invoke("publishApp", new Object[] { p0, p1 });
    }

    /**
     * The only operation that declares PublishFault. Because PublishFault extends AxisFault, and
     * so is itself a RemoteException, a caller's catch of PublishFault must come before any catch
     * of RemoteException.
     */
    public void checkPublishApp(String p0) throws RemoteException, PublishFault {
        invoke("checkPublishApp", new Object[] { p0 });
    }

    public void deleteApp(String p0) throws RemoteException {
        invoke("deleteApp", new Object[] { p0 });
    }
}
