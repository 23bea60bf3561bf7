package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor;

/**
 * Remote interface of the discovery inquiry web service.
 */
public interface DiscoveryInquiry extends Remote {

    /**
     * Registers a server to the inquiry service.
     */
    public void registerServer(ServerInfo serverInfo) throws RemoteException;

    /**
     * Finds the applications that match the given search parameters.
     * @param appSearchCriteria - the search parameters
     * @return info for all applications matching the criteria
     * @throws java.rmi.RemoteException
     */
    public AppInfo[] findApps(AppSearchCriteria appSearchCriteria) throws RemoteException;

    /**
     * Returns the deployment descriptor for the requested application.
     * @param appURI the URI of the requested application.
     * @return the deployment descriptor of the requested application.
     * @throws RemoteException
     */
    public DeploymentDescriptor getApp(String appURI) throws RemoteException;

}
