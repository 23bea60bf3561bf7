/*
 * Contract for the administrative service that manages client admin policies and the gateway's
 * configuration. Policies are created, read, updated and removed either by their long ID or by
 * their description. Lookups that find nothing throw AdminPolicyNotFoundException, and rejected
 * policies throw AdminPolicyInvalidException. It also exposes read-only configuration, such as the
 * client URL, data directory, instance ID, discovery and provisioning endpoints, and discovery
 * publish credentials. Two update methods change the unsigned-application and SSL-backend flags
 * and the push initiator credentials. As a ManagedService, its implementation is started and
 * stopped with the other services in ServiceMgr's list.
 */
package net.rim.wica.ag.services.admin;

import java.util.List;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.ManagedService;

/**
 * Service that is responsible for handling administrative monitoring of the AG Server
 */
public interface AdminService extends ManagedService {
    
    /**
     * Creates, or updates, a client admin policy.
     * <p>
     * If the policy does not have an associated ID value, the policy is created and provisioned.
     * If the policy has an associated ID value, the policy is updated.
     * <p>
     * @return the ID of the newly created client admin policy
     */
    long createOrUpdateClientAdminPolicy( ClientAdminPolicy policy )
        throws AdminException, AdminPolicyInvalidException;
    
    /**
     * Update a ClientAdminPolicy.
     * 
     * @param caPolicy The ClientAdminPolicy to be modified
     *  
     */
    public void updatePolicy(ClientAdminPolicy caPolicy) 
        throws AdminPolicyNotFoundException, AdminPolicyInvalidException, AdminException;  
    
    /**
     * Finds all admin policies defined in this AG server instance.
     * @return list of admin policies
     * @exception AdminException
     */
    List findAllClientAdminPolicies() throws AdminException;

    /**
     * @return RegistrationInfo
     * @throws AdminPolicyNotFoundException
     * @throws AdminException 
     */
    RegistrationInfo getRegistrationInfo() throws AdminPolicyNotFoundException, AdminException;

    /**
     * Get a client admin policy by ID
     * @throws AdminPolicyNotFoundException - If no client admin policy exists with the specified ID
     */
    ClientAdminPolicy getClientAdminPolicy(long ID ) throws AdminPolicyNotFoundException, AdminException;

    /**
     * Get a client admin policy by description
     * @throws AdminPolicyNotFoundException - If no client admin policy exists with the specified description
     */
    ClientAdminPolicy getClientAdminPolicyByDesc(String desc ) throws AdminPolicyNotFoundException, AdminException;

    /**
     * Removes a client admin policy
     * @throws AdminException
     */
    void removeClientAdminPolicy( long id ) throws  AdminException;

    /**
     * @return The URL used by clients to contact the Application Gateway.
     */
    String getURL() throws AdminException;

    /**
     * @return data directory 
     */
    String getDataDir();

    /**
     * @return instance id of this application gateway
     */
    long getID() throws AGException;

    /**
     * @return discovery publish endpoint URL
     */
    String getDiscoveryPublishEndpointURL();
    
    /**
     * @return provisioning endpoint URL
     */
    String getProvisioningEndpointURL();
    
    /**
     * @return discovery endpoint URL
     */
    String getDiscoveryEndpointURL();
    
    /**
     * @return discovery v2 URL
     */
    String getDiscoveryInquiryV2EndpointURL();

    /**
     * @return discovery publish username
     */
    String getDiscoveryPublishUsername();

    /**
     * @return discovery publish password
     */
    String getDiscoveryPublishPassword();
    
    /**
     * @return true if unsigned applications are allowed to be published.
     */
    boolean allowUnsignedApplications ();
    
    /**
     * @return true if SSL backend connections are allowed.
     */
    boolean allowSslBackends ();

    /**
     * @param allowUnsignedApplications
     * @param allowSslBackends
     */
    void updateSettings(boolean allowUnsignedApplications, boolean allowSslBackends) throws AdminException;

    /**
     * @param username
     * @param password
     */
    void updatePushInitiatorServerSettings(String username, String password) throws AdminException;

    /**
     * @return server settings
     */
    ServerSettings getServerSettings() throws AdminException;

	/**
	 * Has no documentation; like most operations here, it reports failure through AdminException.
	 */
	void clearReloadMapping() throws AdminException;

}
