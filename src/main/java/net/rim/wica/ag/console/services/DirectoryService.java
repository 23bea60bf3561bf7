package net.rim.wica.ag.console.services;

import java.util.List;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryAuthenticationException;
import net.rim.wica.ag.application.discovery.DiscoveryException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;

/**
 * DirectoryService is an interface to query and update an application discovery registry.
 * The service provides connection to Application Discovery Registry and basic operations
 * to retreive, publish and delete application information. 
 */
public interface DirectoryService {
    
    /**
     * Ask the registry to search for all application types.
     */
    public static final String APPLICATION_TYPE_ALL = "All";
    
    /**
     * String to use for searching or publishing BlackBerry Smartphone client applications.
     */    
    public static final String APPLICATION_TYPE_RE = "MDS Studio";
    
    /**
     * String to use for searching or publishing Push Manager client applications.
     */
    public static final String APPLICATION_TYPE_PUSHMARK = "Browser Push";
    
       
    /**
     * Connect to an application directory. Specify three URLs for the different functionality,
     * and the userid and password to identify the user.
     * @param publishURL the publish URL of the directory.
     * @param repositoryURL the proxy or repository URL for publishing.
     * @param inquiryURL the inquiry URL for querying the directory.
     * @param username the userid to be used to connect to the directory.
     * @param password the password to be used to connect to the directory.
     * @throws ServiceNotAvailableException if there is an error connecting to the directory.
     */
    public void connectToDirectory(String publishURL, String repositoryURL, 
        String inquiryURL, String username, String password) throws ServiceNotAvailableException;

    /**
     * Delete an application description from the directory. 
     * 
     * @param bindingKey is the bindingKey of the application descriptor.
     * @throws DiscoveryException if a system or communications error occurs.
     * @throws DiscoveryAuthenticationException if the registry rejects the credentials. 
     * @throws ServiceNotAvailableException if this method is invoked 
     * before calling connectToDirectory(publishURL, repositoryURL, inquiryURL, username, password).
     */
    public void deleteApp(String bindingKey) 
        throws DiscoveryException, 
            DiscoveryAuthenticationException, 
            ServiceNotAvailableException;

    /**
     * Query the registry for all applications matching the supplied URI.
     *  
     * @param bindingKey is the URI to search for.
     * @throws DiscoveryException if a system or communications error occurs.
     * @return a List of ApplicationDescriptors.
     * @throws ServiceNotAvailableException if this method is invoked 
     * before calling connectToDirectory(publishURL, repositoryURL, inquiryURL, username, password).
     */
    public List<ApplicationDescriptor> findApps(String bindingKey) 
        throws DiscoveryException,
            ServiceNotAvailableException;

    /**
     * Queries the registry for a list of ApplicationDescriptors.
     *
     * @param bindingKey is the endpoint to search.
     * @param applicationName is the optional pattern match on application name.
     * @param keywords are the keywords to match against application keywords.
     * @param locales are the locale the application supports.
     * @param applicationType is the application type to search.
     * @return a List of ApplicationDescriptors.
     * @throws DiscoveryException if a system or communications error occurs.
     * @throws ServiceNotAvailableException if this method is invoked 
     * before calling connectToDirectory(publishURL, repositoryURL, inquiryURL, username, password).
     */
    public List<ApplicationDescriptor> findApps(
         String bindingKey,
         String applicationName,
         String[] keywords,
         String[] locales,
         String applicationType) 
        throws DiscoveryException,
            ServiceNotAvailableException;

    /**
     * Query the registry for a single ApplicationDescriptor.
     * 
     * @param bindingKey is the bindingKey of the application descriptor.
     * @return the ApplicationDescriptor with the supplied bindingKey.
     * @throws DiscoveryException if a system or communications error occurs.
     * @throws ServiceNotAvailableException if this method is invoked 
     * before calling connectToDirectory(publishURL, repositoryURL, inquiryURL, username, password).
     */
    public ApplicationDescriptor getApp(String bindingKey) 
        throws DiscoveryException,
            ServiceNotAvailableException;

    /**
     * Publish an ApplicationDescriptor and its associated code to the registry.
     *
     * @param ad is the ApplicationDescriptor that describes the application bundle.
     * @param codeBundle is the application bundle.
     * @throws DiscoveryException if a system or communications error occurs.
     * @throws ServiceNotAvailableException if this method is invoked 
     * before calling connectToDirectory(publishURL, repositoryURL, inquiryURL, username, password).
     * @throws DiscoveryAuthenticationException if the registry rejects the credentials.
     */
    public void publishApp(ApplicationDescriptor ad, byte[] codeBundle) 
        throws DiscoveryException,
            ServiceNotAvailableException, 
            DiscoveryAuthenticationException;
}
