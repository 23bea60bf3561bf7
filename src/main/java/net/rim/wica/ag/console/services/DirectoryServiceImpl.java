/*
 * Forwards the DirectoryService calls to a WSDiscoveryRegistry. connectToDirectory must be called
 * first, because it creates the registry object that every other method uses. Each of those
 * methods throws ServiceNotAvailableException while the registry is still null. After a successful
 * connect, calls pass straight through, and registry exceptions reach the caller unchanged.
 */
package net.rim.wica.ag.console.services;

import java.util.List;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryAuthenticationException;
import net.rim.wica.ag.application.discovery.DiscoveryException;
import net.rim.wica.ag.application.discovery.WSDiscoveryRegistry;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;

public class DirectoryServiceImpl implements DirectoryService {
    /**
     * Shared by all methods and stays null until a connectToDirectory call succeeds.
     */
    private WSDiscoveryRegistry _dis;
    
    public void connectToDirectory(String publishURL, String repositoryURL, 
            String inquiryURL, String username, String password) throws ServiceNotAvailableException {
        try {
            // If the constructor throws, the assignment never happens, so a registry from an
            // earlier successful call stays in use.
            _dis = new WSDiscoveryRegistry(publishURL, repositoryURL, inquiryURL, username, password);
        }
        catch (DiscoveryException e) {
            throw new ServiceNotAvailableException("Service at " + publishURL, e);
        }
    }
    
    public void deleteApp(String bindingKey) 
        throws DiscoveryException, DiscoveryAuthenticationException, ServiceNotAvailableException {
        if (_dis == null) {
            throw new ServiceNotAvailableException("No discovery publish defined.");
        }
        _dis.deleteApp(bindingKey);
    }

    public List<ApplicationDescriptor> findApps(String bindingKey) 
        throws DiscoveryException, ServiceNotAvailableException {
        if (_dis == null) {
            throw new ServiceNotAvailableException("No discovery publish defined.");
        }
        return _dis.findApps(bindingKey);
    }

    public List<ApplicationDescriptor> findApps(String bindingKey, String applicationName, 
        String[] keywords, String[] locales, String applicationType) 
        throws DiscoveryException, ServiceNotAvailableException {
        if (_dis == null) {
            throw new ServiceNotAvailableException("No discovery publish defined.");
        }
        return _dis.findApps(bindingKey, applicationName, keywords, locales, applicationType);
    }

    public ApplicationDescriptor getApp(String bindingKey) 
        throws DiscoveryException, ServiceNotAvailableException {
        if (_dis == null) {
            throw new ServiceNotAvailableException("No discovery publish defined.");
        }
        return _dis.getApp(bindingKey);
    }

    public void publishApp(ApplicationDescriptor ad, byte[] codeBundle) 
        throws DiscoveryException, ServiceNotAvailableException, DiscoveryAuthenticationException {
        if (_dis == null) {
            throw new ServiceNotAvailableException("No discovery publish defined.");
        }
        // The application type sent to the registry is read from the descriptor itself, so callers
        // set it on ad rather than passing it separately.
        _dis.publishApp(ad, codeBundle, ad.getAppType());
    }
}
