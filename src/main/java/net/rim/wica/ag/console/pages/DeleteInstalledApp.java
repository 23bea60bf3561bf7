/*
 * Confirmation page for removing an installed application. activate fetches the Application by ID
 * from AdminService and persists it, or stores an empty Application and adds an error message.
 * doConfirmDelete removes the app by the persisted ID through removeUnusedApp. doConfirmDelete and
 * doCancelDelete both return InstalledApplicationView reloaded with "ALL", while an unavailable
 * service redirects to the index page.
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;
import java.util.Calendar;

import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;
import net.rim.wica.ag.console.services.AdminService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;

/**
 * Asks the administrator if she really wants to delete the chosen application.
 * 
 */
public abstract class DeleteInstalledApp extends SecureBasePage
{
    private static Log _logger = LogFactory.getLog(DeleteInstalledApp.class);

    @InjectPage("InstalledApplicationView")
    public abstract InstalledApplicationView getInstalledApplicationView();

    /**
     * Persisted so the ID loaded in activate is still there when doConfirmDelete runs in a later
     * request.
     */
    @Persist
    public abstract void setApp(Application app);

    public abstract Application getApp();

    /**
     * Formats the date with Date.toString, so the text uses that fixed pattern in the server's
     * time zone. A null date gives "".
     */
    public String getProvisionDate()
    {
        Calendar date = getApp().getProvisionDate();
        String provisiondt = "";
        if (date != null)
        {
            provisiondt = date.getTime().toString();
        }
        return provisiondt;
    }

    /**
     * Returns null to stay on this page unless the service is unavailable, in which case the index
     * page is returned with the message.
     */
    public IPage activate(long appID)
    {
        try
        {
            Application app = null;

            AdminService admin = getAdminService();
            app = admin.getApp(appID);
            if (app != null)
            {
                setApp(app);
            }
            else
            {
                addErrorMessage(getMessages().getMessage("admin-error"));
                // The empty Application keeps the page's getters working after a failed lookup.
                setApp(new Application());
            }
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
            setApp(new Application());
        }
        return null;
    }

    public IPage doCancelDelete()
    {
        InstalledApplicationView page = getInstalledApplicationView();
        page.activate("ALL");
        return page;
    }

    public IPage doConfirmDelete()
    {
        // Takes the ID from the application persisted by activate.
        long appid = getApp().getID();

        try
        {
            AdminService admin = getAdminService();
            admin.removeUnusedApp(appid);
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
            setApp(new Application());
            return null;
        }
        // The list is reloaded before the info message is added to it.
        InstalledApplicationView page = getInstalledApplicationView();
        page.activate("ALL");
        String msg = getMessages().getMessage("app-deleted");
        page.addInfoMessage(msg);

        return page;
    }

}
