/*
 * Builds the two DiscoveryRegistry implementations: a database-backed registry local to the
 * gateway, and one that reaches a remote registry through a web service. Each factory method
 * creates the object, calls its init, and returns it ready to use.
 */
package net.rim.wica.ag.application.discovery;

import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;

public class DiscoveryFactory
{
    /**
     * Create a DiscoveryRegistry to be used to access the Gateway's local, database backed
     * discovery registry.
     * 
     * @return A DiscoveryRegistry
     * @throws DiscoveryException
     */
    public static DiscoveryRegistry createDiscoveryRegistry() throws DiscoveryException
    {
        // Gateway's local discovery registry
        DBDiscoveryRegistry localRegistry = new DBDiscoveryRegistry();
        // For the database registry, init does no work.
        localRegistry.init();
        return localRegistry;
    }
    
    /**
     * Create a DiscoveryRegistry that accesses a remote registry through a web service. The admin
     * service provides the publish and inquiry URLs, as well as the user and password to be used
     * for the publication.
     * 
     * @return A DiscoveryRegistry
     * @throws DiscoveryException
     */
    public static DiscoveryRegistry createRemoteDiscoveryRegistry() throws DiscoveryException
    {
        // Remote discovery registry
        WSDiscoveryRegistry remoteRegistry = new WSDiscoveryRegistry();
        AdminService adminService = AdminServiceFactory.createAdminService();
        String publishUrl = adminService.getDiscoveryPublishEndpointURL();
        String inquiryV2Url = adminService.getDiscoveryInquiryV2EndpointURL();
        String username = adminService.getDiscoveryPublishUsername();
        String password = adminService.getDiscoveryPublishPassword();
        // The four settings are read from a newly created AdminService on every call and passed to
        // init before the registry is returned.
        remoteRegistry.init( publishUrl, inquiryV2Url, username, password );
        return remoteRegistry;
    }
}
