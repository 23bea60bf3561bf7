package net.rim.wica.ag.application.discovery;

import java.util.List;

/**
 * Allows publishing, unpublishing and searching in the discovery system. There are two
 * implementations of this: one in-process implementation that uses the Database for real data
 * storage, and one that uses a remote web service.
 */
public interface DiscoveryRegistry
{
    /**
     * Publish an application description object to the registry.
     * 
     * @param ad
     *            an ApplicationDescriptor object to store in the registry
     * @param appType
     *            the application type
     * @throws DiscoveryException
     */
    void publishApp( ApplicationDescriptor ad, String appType ) throws DiscoveryException, DiscoveryAuthenticationException;

    /**
     * Remove an application description object from the registry.
     * 
     * @param uri
     *            the URI of the application to remove
     * @throws DiscoveryException
     */
    void deleteApp( String uri ) throws DiscoveryException, DiscoveryAuthenticationException;

    /**
     * Find applications in the registry.
     * 
     * @param uriPattern
     *            A pattern for the registered URI value
     * @param namePattern
     *            A pattern for the registered application name
     * @param keywordPatterns
     *            a list of patterns for the application keywords
     * @param localePatterns
     *            a list of application locales
     * @param appType
     *            the application type
     * @return the matching application descriptors
     * @throws DiscoveryException
     */
    List<ApplicationDescriptor> findApps( String uriPattern, String namePattern, String[] keywordPatterns, String[] localePatterns, String appType )
        throws DiscoveryException;

    /**
     * Get an application description from the registry.
     * 
     * @param uri
     *            the URI of the application
     * @return the application descriptor, or null if none is registered
     * @throws DiscoveryException
     */
    ApplicationDescriptor getApp( String uri ) throws DiscoveryException;

}
