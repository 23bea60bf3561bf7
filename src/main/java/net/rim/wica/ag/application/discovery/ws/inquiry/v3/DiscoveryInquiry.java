/*
 * Declares the remote calls of version 3 of the Discovery inquiry API, with the same three
 * operations as version 2, each able to fail with RemoteException.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v3;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is an API stub for interacting with version 3 of the Discovery API.
 *
 */
public interface DiscoveryInquiry extends Remote {

  public FindAppsResponse findApps( FindAppsRequest payload )
    throws RemoteException;

  public GetAppResponse getApp( GetAppRequest payload )
    throws RemoteException;

  public FindApplicationsResponse findApplications(FindAppsRequest payload)
    throws RemoteException;
  
}
