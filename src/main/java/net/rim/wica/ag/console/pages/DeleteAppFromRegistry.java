/*
 * Confirmation page for removing an application from the directory. activate looks up the
 * descriptor by URI and persists it. doConfirmDelete later deletes by that stored URI, and both
 * exits return the DirectoryView list reloaded with "ALL". If the service is unavailable, the user
 * is sent to the index page; other directory failures add an error message and keep this page.
 */
package net.rim.wica.ag.console.pages;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryAuthenticationException;
import net.rim.wica.ag.application.discovery.DiscoveryException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;
import net.rim.wica.ag.console.services.DirectoryService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;

/**
 * Used to confirm that the administrator wants to delete an application from the
 * directory.
 * 
 */
public abstract class DeleteAppFromRegistry extends SecureBasePage
{
    private static Log _logger = LogFactory.getLog(DeleteAppFromRegistry.class);

    @InjectPage("DirectoryView")
    public abstract DirectoryView getDirectoryView();

    /**
     * Persisted so the descriptor loaded in activate is still present when the confirm or cancel
     * request arrives.
     */
    @Persist
    public abstract void setAppDesc(ApplicationDescriptor appDesc);

    public abstract ApplicationDescriptor getAppDesc();

    /**
     * Joins keywords, putting a comma after each one. For example, ["mail","sync"] gives
     * "mail,sync," and a null array gives "".
     */
    public String getKeywords()
    {
        String[] kw = getAppDesc().getKeywords();
        String keywords = "";
        if (kw != null)
        {
            for (int i = 0; i < kw.length; i++)
            {
                keywords = keywords + kw[i] + ",";
            }
        }

        return keywords;
    }

    /**
     * Built from getLanguages in the same way as getKeywords. For example, ["en","fr"] gives
     * "en,fr,".
     */
    public String getLocales()
    {
        String[] lang = getAppDesc().getLanguages();
        String locale = "";
        if (lang != null)
        {
            for (int i = 0; i < lang.length; i++)
            {
                locale = locale + lang[i] + ",";
            }
        }

        return locale;
    }

    /**
     * Returns null to stay on this page. On a lookup failure, an empty descriptor is stored so the
     * page's getters still have an object to read from.
     */
    public IPage activate(String uri)
    {
        try
        {
            ApplicationDescriptor appDesc = null;

            DirectoryService dir = getDirectoryService();
            appDesc = dir.getApp(uri);
            if (appDesc == null)
            {
                setAppDesc(new ApplicationDescriptor());
                String msg = getMessages().getMessage("directory-app-error");
                addErrorMessage(msg);
                return null;
            }
            else
            {
                setAppDesc(appDesc);
            }
        }
        catch (ServiceNotAvailableException e)
        {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            // Unlike directory errors, an unavailable service leaves this page and shows the
            // message on the index page.
            return getIndexPage(msg);
        }
        catch (DiscoveryException e)
        {
            String msg = getMessages().getMessage("directory-app-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
            setAppDesc(new ApplicationDescriptor());
        }
        return null;
    }

    public IPage doCancelDelete()
    {
        DirectoryView page = getDirectoryView();
        page.activate("ALL");
        return page;
    }

    public IPage doConfirmDelete()
    {

        // Uses the URI from the descriptor persisted by activate, so activate must run before
        // confirmation.
        String uri = getAppDesc().getAppURI();

        try
        {
            DirectoryService dir = getDirectoryService();
            dir.deleteApp(uri);
        }
        catch (DiscoveryAuthenticationException e)
        {
            String msg = getMessages().getMessage("directory-authentication-error");
            _logger.error(msg, e);
            addErrorMessage(msg);

            return null;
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

            return null;
        }

        // The info message is added before activate reloads the list with "ALL".
        DirectoryView page = getDirectoryView();
        String msg = getMessages().getMessage("app-deleted");
        page.addInfoMessage(msg);
        page.activate("ALL");
        return page;

    }

}
