/*
 * Shows one device, given to activate as a DeviceDetail and persisted across requests. Actions act
 * on a PIN or app ID through AdminService. Deleting the device returns to DevicesView, and viewing
 * an app opens InstalledApplicationDetailView. Querying status and uninstalling an app stay on
 * this page and report the result as messages. Uninstalling only goes ahead when the app ID is
 * among the persisted device's apps.
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;

import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.application.admin.ws.DeviceApp;
import net.rim.wica.ag.application.admin.ws.DeviceDetail;
import net.rim.wica.ag.application.admin.ws.Vendor;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.BasePage;
import net.rim.wica.ag.console.pages.base.SecureBasePage;
import net.rim.wica.ag.console.services.AdminService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.Bean;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.bean.EvenOdd;

/**
 * Displays details of the chosen device. This page allows the administrator to
 * remove, query the device, or it allows viewing device apps from the device's
 * point of view.
 * 
 */
public abstract class DeviceDetailView extends SecureBasePage
{
    private static Log _logger = LogFactory.getLog(ApplicationDetailView.class);

    /**
     * Not persisted, unlike the device, so its value holds only within one request.
     */
    public abstract void setApp(DeviceApp app);

    public abstract DeviceApp getApp();

    /**
     * Persisted because the action methods run in later requests and still need the device given
     * to activate.
     */
    @Persist
    public abstract void setDevice(DeviceDetail device);

    public abstract DeviceDetail getDevice();

    @InjectPage("DevicesView")
    public abstract DevicesView getDevicesView();

    @InjectPage("InstalledApplicationDetailView")
    public abstract InstalledApplicationDetailView getInstalledApplicationDetailView();

    /**
     * Only stores the given device; no service call is made.
     */
    public void activate(DeviceDetail dev)
    {
        setDevice(dev);
    }

    public DevicesView doShowDeviceView()
    {
        DevicesView page = getDevicesView();
        page.activate("ALL");
        return page;
    }

    /**
     * On success, returns the device list with a message formatted from the PIN. A RemoteException
     * keeps this page and adds an error message.
     */
    public IPage doDeleteDevice(String pin)
    {
    	String msg;
        try
        {
            AdminService admin = getAdminService();
            admin.deleteDevice(pin);
        }
        catch (ServiceNotAvailableException e)
        {
            msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
        catch (RemoteException e)
        {
            msg = getMessages().getMessage("admin-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
            return null;
        }

        String msg1 = getMessages().format("device-deleted", pin);
        // DevicesView is reloaded with "ALL" before the info message is added.
        BasePage page = doShowDeviceView();
        page.addInfoMessage(msg1);
        return page;
    }

    public IPage doViewApp(long appID)
    {
        InstalledApplicationDetailView appPage = getInstalledApplicationDetailView();
        
        // A non-null return from activate is treated as failure. This page then shows an error,
        // and the detail page is used only when activate returns null.
        if (appPage.activate(appID) != null)
        {
            addErrorMessage(getMessages().getMessage("error-load-app"));

            return null;
        } else {

            return appPage;
        }
    }

    /**
     * Always stays on this page. Here, unlike doDeleteDevice, an unavailable service is shown as
     * an error message on this page.
     */
    public void doQueryStatus(String pin)
    {
    	String msg;
        try
        {
            AdminService admin = getAdminService();
            admin.queryDevice(pin);
            msg = getMessages().getMessage("status-queried");
            addInfoMessage(msg);
        }
        catch (ServiceNotAvailableException e)
        {
            msg = getMessages().getMessage("no-service");
            
            _logger.error(msg, e);
            addErrorMessage(msg);
        }
        catch (RemoteException e)
        {
            msg = getMessages().getMessage("admin-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
        }
    }

    /**
     * Acts only when appID matches an app in the persisted device's list, stopping at the first
     * match. With no device, no app list or no match, it returns without any message.
     */
    public void doUninstallApp(long appID)
    {
    	String msg;
        try
        {
            DeviceDetail dev = getDevice();

            if ((dev == null) || (dev.getAppsOnDevice() == null))
            {
                return;
            }

            DeviceApp[] devApps = dev.getAppsOnDevice();
            for (DeviceApp app : devApps)
            {
                if (app.getAppID() == appID)
                {
                    AdminService admin = getAdminService();
                    // The full Application record is fetched by ID to get the uri, version, locale
                    // and vendor name the uninstall call needs.
                    Application application = admin.getApp(appID);
                    Vendor ven = new Vendor(application.getVendor(), null, false);

                    // The locale is wrapped in a one-element array. The PIN comes from the matched
                    // DeviceApp, not from the device record.
                    admin.unInstallApplication(application.getUri(), application.getVersion(), new String[] { application.getLocale() }, ven, app.getDevicePIN());
                    String msg1 = getMessages().format("app-deleted", application.getName());
                    addInfoMessage(msg1);
                    return;
                }
            }

        }
        catch (ServiceNotAvailableException e)
        {
            msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            addErrorMessage(msg);
        }
        catch (RemoteException e)
        {
            msg = getMessages().getMessage("admin-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
        }
    }

    /**
     * Tapestry's EvenOdd bean alternates between even and odd values row by row, for striping
     * tables.
     */
    @Bean
    public abstract EvenOdd getEvenOdd();

    /**
     * True when there is no device, its app list is null, or the list is empty. For example, an
     * array of length 0 counts as empty.
     */
    public boolean isDeviceEmpty()
    {
        DeviceDetail dev = getDevice();
        if (dev == null)
            return true;

        if ((dev.getAppsOnDevice() == null) || (dev.getAppsOnDevice().length < 1))
        {
            return true;
        }

        return false;
    }
}
