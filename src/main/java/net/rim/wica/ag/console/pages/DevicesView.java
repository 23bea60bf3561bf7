/*
 * Lists users and their devices. The three activate forms fill the list: all devices registered
 * with MDS-IS ("ALL"), the users found by AdvancedDeviceSearch, or the devices of a scheduled job.
 * PINs are matched to BES users through the BES data source; a PIN no user holds is listed on its
 * own. From a row the administrator opens the device's details (DeviceDetailView).
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.application.admin.ws.Device;
import net.rim.wica.ag.application.admin.ws.DeviceDetail;
import net.rim.wica.ag.application.admin.ws.DeviceNotFoundFault;
import net.rim.wica.ag.console.entities.Group;
import net.rim.wica.ag.console.entities.User;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.Bean;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.bean.EvenOdd;

public abstract class DevicesView extends SecureBasePage
{
    private static Log _logger = LogFactory.getLog(DevicesView.class);

    @InjectPage("DeviceDetailView")
    public abstract DeviceDetailView getDeviceDetailView();

    @InjectPage("AdvancedDeviceSearch")
    public abstract AdvancedDeviceSearch getAdvancedDeviceSearch();

    /**
     * Persisted so the table still has its rows when a link on it is followed.
     */
    @Persist
    public abstract void setUsers(List<User> users);

    public abstract List<User> getUsers();

    /**
     * True when every listed user has a device registered with MDS-IS.
     */
    @Persist
    public abstract void setActivatedOnly(boolean activatedOnly);

    public abstract boolean isActivatedOnly();

    /**
     * What the list shows, e.g. "Name: smith", followed by searchInfo when there is one.
     */
    @Persist
    public abstract void setSearchBy(String searchBy);

    public abstract String getSearchBy();

    @Persist
    public abstract void setSearchInfo(String searchInfo);

    public abstract String getSearchInfo();

    // table properties
    public abstract void setCurrentUser(User u);

    public abstract User getCurrentUser();

    @Bean
    public abstract EvenOdd getEvenOdd();

    /**
     * Lists every device registered with MDS-IS; the console passes "ALL" as the action.
     */
    public IPage activate(String action)
    {
        try
        {
            List<String> pins = new ArrayList<String>();
            Device[] devices = getAdminService().findDevices();
            if (devices != null)
            {
                for (Device dev : devices)
                {
                    pins.add(dev.getPIN());
                }
            }
            setUsers(findUsers(pins.toArray(new String[pins.size()])));
            setActivatedOnly(true);
            setSearchBy(null);
            setSearchInfo(null);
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
            setUsers(new ArrayList<User>());
        }
        return null;
    }

    /**
     * Shows the users a search found; groups are the ones the search offered and are not shown.
     */
    public void activate(List<User> users, List<Group> groups, boolean activatedOnly, String searchBy,
            String searchStr, String searchInfo)
    {
        setUsers(users);
        setActivatedOnly(activatedOnly);
        setSearchBy(searchBy + ": " + (searchStr == null ? "" : searchStr));
        setSearchInfo(searchInfo);
    }

    /**
     * Shows the devices of a scheduled job, with msg telling which job.
     */
    public void activate(String[] pins, String msg)
    {
        List<User> users = new ArrayList<User>();
        try
        {
            users = findUsers(pins);
        }
        catch (ServiceNotAvailableException e)
        {
            String err = getMessages().getMessage("error-search-device");
            _logger.error(err, e);
            addErrorMessage(err);
        }
        setUsers(users);
        setActivatedOnly(false);
        setSearchBy(null);
        setSearchInfo(msg);
    }

    /**
     * The BES users holding each PIN, in PIN order; a PIN that no user holds gives a user with
     * only that PIN.
     */
    private List<User> findUsers(String[] pins) throws ServiceNotAvailableException
    {
        List<User> users = new ArrayList<User>();
        for (String pin : pins)
        {
            List<User> l = getBESDataSource().findUsersByPIN(pin);
            if (l.size() > 0)
            {
                users.addAll(l);
            }
            else
            {
                User u = new User();
                u.setDevicePIN(pin);
                users.add(u);
            }
        }
        return users;
    }

    public IPage doShowDevice(String pin)
    {
        try
        {
            DeviceDetail dev = getAdminService().getDevice(pin);
            DeviceDetailView page = getDeviceDetailView();
            page.activate(dev);
            return page;
        }
        catch (ServiceNotAvailableException e)
        {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
        catch (DeviceNotFoundFault e)
        {
            addErrorMessage(getMessages().format("device-not-found", pin));
        }
        catch (RemoteException e)
        {
            String msg = getMessages().getMessage("admin-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
        }
        return null;
    }

    public IPage doAdvancedSearch()
    {
        AdvancedDeviceSearch page = getAdvancedDeviceSearch();
        IPage p = page.activate();
        return (p == null) ? page : p;
    }
}
