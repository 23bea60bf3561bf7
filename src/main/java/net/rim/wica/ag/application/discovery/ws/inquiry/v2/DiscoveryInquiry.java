/*
 * Declares the remote v2 inquiry contract: a request-wrapped application search and a
 * single-application lookup, each of which may throw RemoteException.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v2;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DiscoveryInquiry extends Remote 
{
	public FindAppsResponse findApps (FindAppsRequest findAppsRequest) throws RemoteException;
	public GetAppResponse getApp (GetAppRequest getApp) throws RemoteException;
}
