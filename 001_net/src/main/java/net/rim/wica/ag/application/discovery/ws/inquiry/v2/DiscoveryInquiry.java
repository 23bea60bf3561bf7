/*
 * Declares the remote calls of version 2 of the Discovery inquiry API: find apps, get one app, and
 * a second find call that takes the same FindAppsRequest but returns FindApplicationsResponse.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v2;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is an API stub for interacting with version 2 of the Discovery API.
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
