/*
 * Base of the pages that show applications of the discovery directory. Installing and upgrading
 * send the administrator to SelectDevice with the chosen descriptor to pick the target devices;
 * the forms taking a URI first look the descriptor up in the directory. doDeleteApp removes an
 * application from the directory at once and returns null when done, or keeps the page with an
 * error message; an unavailable service leads to the index page.
 */
package net.rim.wica.ag.console.pages;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryAuthenticationException;
import net.rim.wica.ag.application.discovery.DiscoveryException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.InjectPage;

public abstract class DirView extends SecureBasePage
{
    private static Log _logger = LogFactory.getLog(DirView.class);

    @InjectPage("SelectDevice")
    public abstract SelectDevice getSelectDevice();

    public IPage doInstallApp(String uri)
    {
        try
        {
            ApplicationDescriptor appDesc = findApp(uri);
            return (appDesc == null) ? null : doInstallApp(appDesc);
        }
        catch (ServiceNotAvailableException e)
        {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
    }

    public IPage doUpgradeApp(String uri)
    {
        try
        {
            ApplicationDescriptor appDesc = findApp(uri);
            return (appDesc == null) ? null : doUpgradeApp(appDesc);
        }
        catch (ServiceNotAvailableException e)
        {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
    }

    /**
     * Not public, so that the links' listener "doInstallApp" always means the URI form.
     */
    protected IPage doInstallApp(ApplicationDescriptor appDesc)
    {
        SelectDevice page = getSelectDevice();
        page.activate(appDesc, SelectDevice.PUSH_INSTALL);
        return page;
    }

    protected IPage doUpgradeApp(ApplicationDescriptor appDesc)
    {
        SelectDevice page = getSelectDevice();
        page.activate(appDesc, SelectDevice.PUSH_UPGRADE);
        return page;
    }

    public IPage doDeleteApp(String uri)
    {
        try
        {
            getDirectoryService().deleteApp(uri);
        }
        catch (DiscoveryAuthenticationException e)
        {
            String msg = getMessages().getMessage("directory-authentication-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
        }
        catch (ServiceNotAvailableException e)
        {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
        catch (DiscoveryException e)
        {
            String msg = getMessages().getMessage("directory-delete-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
        }
        return null;
    }

    /**
     * Looks a descriptor up by URI. Null means it was not found or the lookup failed, and an error
     * message says which.
     */
    private ApplicationDescriptor findApp(String uri) throws ServiceNotAvailableException
    {
        try
        {
            ApplicationDescriptor appDesc = getDirectoryService().getApp(uri);
            if (appDesc == null)
            {
                addErrorMessage(getMessages().getMessage("directory-app-error"));
            }
            return appDesc;
        }
        catch (DiscoveryException e)
        {
            String msg = getMessages().getMessage("directory-app-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
        }
        return null;
    }
}
