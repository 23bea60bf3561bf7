/*
 * Reads provisioning settings once from the administration service at construction and keeps them
 * for the getters. These are the repository credentials, the data directory, and a provisioning
 * URL prefix built from the server host and port. The constructor throws
 * ProvisioningConfigurationException when the settings are incomplete or cannot be read, so any
 * existing instance holds a data directory and a URL prefix. Nothing is refreshed afterwards; a
 * new instance is needed to pick up changed settings.
 */
package net.rim.wica.ag.services.provisioning;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;

/**
 * Encapsulates provisioning related configuration information.
 * 
 */
public class ProvisioningConfiguration
{
    // The name of the bundles directory under the data directory.
    private static final String BUNDLES_DIR = "bundles";  //$NON-NLS-1$
    // The URI path prefix of provisioning related URIs.
    private static final String PROVISIONING_URI_PREFIX = "/mds/provisioning/";
	// The repository username for fetching a bundle.
    private String _repositoryUsername;
    // The repository password for fetching a bundle.
    private String _repositoryPassword;
    // The dataDirectory for AG
    private String _dataDirectory;
	// The prefix of provisioning URL for AG, of the form:
	// http://ag_host:ag_port/mds/provisioning/
    private String _provisioningUrlPrefix;
    /**
     * Construct a new ProvisioningConfiguration from the administration
     * service settings.
     * 
     * @throws ProvisioningConfigurationException
     */
    public ProvisioningConfiguration() throws ProvisioningConfigurationException
    {
        try
        {
            // Get the config from the administration service
            final AdminService admin = AdminServiceFactory.createAdminService();
            final ServerSettings serverSettings = admin.getServerSettings();
            // The credentials are stored as returned; they are not checked and may be null.
            _repositoryUsername = serverSettings.getRepositoryUsername();
            _repositoryPassword = serverSettings.getRepositoryPassword();
            String dataDirectory = admin.getDataDir();
            String serverHost = serverSettings.getServerHost();
            int serverPort = serverSettings.getServerPort();
            
            // Only the data directory, host and a positive port are required. This exception is
            // thrown inside the try but passes straight out, since neither catch below matches it.
            if (dataDirectory == null || serverHost == null || serverPort <= 0)
            {
                throw new ProvisioningConfigurationException();
            }
            // Host and port come from the settings and the path is the fixed prefix, so the result
            // always ends in "/mds/provisioning/".
            _provisioningUrlPrefix = new URL("http", serverHost, serverPort, PROVISIONING_URI_PREFIX).toString();

            _dataDirectory = dataDirectory;
        }
        catch (MalformedURLException e)
        {
            throw new ProvisioningConfigurationException(e);
        }
        catch (AdminException e)
        {
            throw new ProvisioningConfigurationException(e);
        }
    }
    
    // The URI path prefix of provisioning related URIs.
    public String getProvisioningUriPrefix()
    {
        // Returns the fixed path constant, not a full URL; getProvisioningUrlPrefix gives the
        // host-qualified form.
        return PROVISIONING_URI_PREFIX;
    }

    // The repository username for fetching a bundle.
    public String getRepositoryUsername()
    {
        return _repositoryUsername;
    }

    // The repository password for fetching a bundle.
    public String getRepositoryPassword()
    {
        return _repositoryPassword;
    }

    // Get the directory for bundles for the data directory of AG
    public String getBundlesDirectoryFullPath()
    {
        // Joins with the platform separator, so a data directory of "data" gives "data/bundles"
        // where the separator is "/".
        return _dataDirectory + File.separator + BUNDLES_DIR;
    }

    // The name of the bundles directory.
	public String getBundlesDirectory() 
	{
		return BUNDLES_DIR;
	}

    // The prefix of provisioning URL for AG, of the form:
    // http://ag_host:ag_port/mds/provisioning/
	public String getProvisioningUrlPrefix() 
	{
		return _provisioningUrlPrefix;
	}

	
}
