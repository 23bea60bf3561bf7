/*
 * Lists the applications installed on the MDS-IS server. activate reads them all from the admin
 * service; the console passes "ALL" as the action. From a row the administrator opens an
 * application's details or removes it after a confirmation on DeleteInstalledApp.
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;

import net.rim.wica.ag.application.admin.ws.AppSearchOption;
import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.Bean;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.bean.EvenOdd;

public abstract class InstalledApplicationView extends SecureBasePage
{
    private static Log _logger = LogFactory.getLog(InstalledApplicationView.class);

    @InjectPage("InstalledApplicationDetailView")
    public abstract InstalledApplicationDetailView getInstalledApplicationDetailView();

    @InjectPage("DeleteInstalledApp")
    public abstract DeleteInstalledApp getDeleteInstalledApp();

    /**
     * Persisted so the table still has its rows when a link on it is followed.
     */
    @Persist
    public abstract void setApps(Application[] apps);

    public abstract Application[] getApps();

    // table properties
    public abstract void setCurrentApp(Application app);

    public abstract Application getCurrentApp();

    @Bean
    public abstract EvenOdd getEvenOdd();

    /**
     * Loads the list; returns the index page when the admin service cannot be reached, otherwise
     * null. A remote error leaves an empty list and an error message.
     */
    public IPage activate(String action)
    {
        try
        {
            setApps(getAdminService().findApplications("*", AppSearchOption.ALL));
        }
        catch (ServiceNotAvailableException e)
        {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
        catch (RemoteException e)
        {
            String msg = getMessages().getMessage("admin-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
            setApps(new Application[0]);
        }
        return null;
    }

    public IPage doShowApp(long appID)
    {
        InstalledApplicationDetailView page = getInstalledApplicationDetailView();
        IPage p = page.activate(appID);
        return (p == null) ? page : p;
    }

    public IPage doDeleteApp(long appID)
    {
        DeleteInstalledApp page = getDeleteInstalledApp();
        IPage p = page.activate(appID);
        return (p == null) ? page : p;
    }
}
