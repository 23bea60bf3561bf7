/*
 * Declares the remote publishing calls: publishApp sends a DeploymentDescriptor under a deployment
 * id, checkPublishApp queries that id and may raise PublishFault, and deleteApp removes an app by
 * short code.
 */
package net.rim.wica.ag.application.discovery.ws.publishing.v1;

import net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor;

/**
 * This is an API stub for publishing an app to the Discovery service.
 *
 */
public interface DiscoveryPublish extends java.rmi.Remote {
    public void publishApp(DeploymentDescriptor app, String deploymentId)
            throws java.rmi.RemoteException;

    public void checkPublishApp(String deploymentId) throws
            java.rmi.RemoteException, PublishFault;

    public void deleteApp(String shortCode) throws java.rmi.RemoteException;
}
