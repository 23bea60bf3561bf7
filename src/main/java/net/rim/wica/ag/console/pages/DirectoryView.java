/*
 * Lists the applications in the discovery directory. activate reads them from the directory
 * service: "ALL" lists every application type, any other action is taken as the application type
 * to list. From a row the administrator opens the application's details, installs or upgrades it
 * (DirView), or deletes it after a confirmation on DeleteAppFromRegistry.
 */
package net.rim.wica.ag.console.pages;

import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.services.DirectoryService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.Bean;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.bean.EvenOdd;

public abstract class DirectoryView extends DirView
{
    private static Log _logger = LogFactory.getLog(DirectoryView.class);

    public static final String ALL = "ALL";

    @InjectPage("ApplicationDetailView")
    public abstract ApplicationDetailView getApplicationDetailView();

    @InjectPage("DeleteAppFromRegistry")
    public abstract DeleteAppFromRegistry getDeleteAppFromRegistry();

    /**
     * Persisted so the table still has its rows when a link on it is followed.
     */
    @Persist
    public abstract void setApps(List<ApplicationDescriptor> apps);

    public abstract List<ApplicationDescriptor> getApps();

    // table properties
    public abstract void setCurrentApp(ApplicationDescriptor app);

    public abstract ApplicationDescriptor getCurrentApp();

    @Bean
    public abstract EvenOdd getEvenOdd();

    /**
     * Loads the list; returns the index page when the directory cannot be reached, otherwise null.
     * A directory error leaves an empty list and an error message.
     */
    public IPage activate(String action)
    {
        String appType = ALL.equalsIgnoreCase(action) ? DirectoryService.APPLICATION_TYPE_ALL : action;
        try
        {
            DirectoryService dir = getDirectoryService();
            setApps(dir.findApps(null, null, null, null, appType));
        }
        catch (ServiceNotAvailableException e)
        {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
        catch (DiscoveryException e)
        {
            String msg = getMessages().getMessage("directory-app-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
            setApps(new ArrayList<ApplicationDescriptor>());
        }
        return null;
    }

    public IPage doShowApp(String uri)
    {
        ApplicationDetailView page = getApplicationDetailView();
        IPage p = page.activate(uri);
        return (p == null) ? page : p;
    }

    /**
     * Asks for a confirmation first; DeleteAppFromRegistry does the delete.
     */
    @Override
    public IPage doDeleteApp(String uri)
    {
        DeleteAppFromRegistry page = getDeleteAppFromRegistry();
        IPage p = page.activate(uri);
        return (p == null) ? page : p;
    }
}
