/*
 * Shows one application installed on the MDS-IS server, fetched by ID in activate and persisted
 * for the actions: uninstall it from devices (SelectDevice), remove it from the server
 * (DeleteInstalledApp) or list the users whose devices have it (AdvancedDeviceSearch). activate
 * returns null when the application was loaded; otherwise it returns the index page when the
 * service is unavailable, or this page with an error message, so callers can tell a failure.
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;

import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;

public abstract class InstalledApplicationDetailView extends SecureBasePage
{
    private static Log _logger = LogFactory.getLog(InstalledApplicationDetailView.class);

    @InjectPage("SelectDevice")
    public abstract SelectDevice getSelectDevice();

    @InjectPage("DeleteInstalledApp")
    public abstract DeleteInstalledApp getDeleteInstalledApp();

    @InjectPage("AdvancedDeviceSearch")
    public abstract AdvancedDeviceSearch getAdvancedDeviceSearch();

    @Persist
    public abstract void setApp(Application app);

    public abstract Application getApp();

    public IPage activate(long appID)
    {
        try
        {
            Application app = getAdminService().getApp(appID);
            if (app != null)
            {
                setApp(app);
                return null;
            }
            addErrorMessage(getMessages().getMessage("admin-error"));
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
        }
        setApp(new Application());
        return this;
    }

    public IPage doUninstallApp()
    {
        SelectDevice page = getSelectDevice();
        page.activate(getApp(), SelectDevice.PUSH_UNINSTALL);
        return page;
    }

    public IPage doDeleteApp()
    {
        DeleteInstalledApp page = getDeleteInstalledApp();
        IPage p = page.activate(getApp().getID());
        return (p == null) ? page : p;
    }

    /**
     * Lists the users whose devices have this application; when there are none, the search page
     * is shown with its message.
     */
    public IPage doShowDevices()
    {
        AdvancedDeviceSearch search = getAdvancedDeviceSearch();
        IPage p = search.activate(getApp());
        if (p == null)
        {
            p = search.activate();
        }
        return (p == null) ? search : p;
    }
}
