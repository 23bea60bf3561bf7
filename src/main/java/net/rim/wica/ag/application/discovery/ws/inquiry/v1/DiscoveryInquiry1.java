/*
 * Declares the remote contract of the second inquiry port: one search that takes
 * AppSearchCriteria1 and returns AppInfo1 records, and that may fail with RemoteException.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DiscoveryInquiry1 extends Remote {

    /**
     * Finds the applications that match the given search parameters.
     * @param appSearchCriteria1 - the search parameters
     * @return info for all applications matching the criteria
     * @throws java.rmi.RemoteException
     */
    public AppInfo1[] findApps(AppSearchCriteria1 appSearchCriteria1) throws RemoteException;
}
