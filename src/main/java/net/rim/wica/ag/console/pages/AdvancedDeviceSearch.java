/*
 * Tapestry page that searches users by PIN, name, email or group and hands the matches to the
 * DevicesView page. The search can be narrowed to devices with a chosen application installed or
 * with an old version of it, or to registered devices only. activate() fills the persisted group
 * and application lists and resets the radio defaults, so it must run before doSearch() reads
 * those choices. Both filters build a map from upper-cased device PIN to user, query the admin
 * service, and keep only users whose PIN comes back, so PIN matching ignores case.
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.application.admin.ws.AppSearchOption;
import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.application.admin.ws.Device;
import net.rim.wica.ag.application.admin.ws.DeviceAppSearchOption;
import net.rim.wica.ag.console.entities.Group;
import net.rim.wica.ag.console.entities.User;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;
import net.rim.wica.ag.console.services.AdminService;
import net.rim.wica.ag.console.services.BESDataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.form.IPropertySelectionModel;
import org.apache.tapestry.form.StringPropertySelectionModel;

public abstract class AdvancedDeviceSearch extends SecureBasePage
{
    private static final Log _logger =
                        LogFactory.getLog(AdvancedDeviceSearch.class);

    /**
     * Search kinds; doSearch switches on the same values written as the literals 1 to 4, so
     * changing a constant here needs the matching case changed too.
     */
    public static final int BY_PIN = 1;
    public static final int BY_NAME = 2;
    public static final int BY_EMAIL = 3;
    public static final int BY_GROUP = 4;

    /**
     * Application filter kinds; WITH_OLD_APP selects DeviceAppSearchOption.WITH_OLD_APP, and any
     * other value falls back to APP_INSTALLED.
     */
    public static final int WITH_APP = 1;
    public static final int WITH_OLD_APP = 2;

    public abstract void setRadioSearchChoiceValue(Integer value);
    public abstract Integer getRadioSearchChoiceValue();

    public abstract void setRadioAppChoiceValue(Integer value);
    public abstract Integer getRadioAppChoiceValue();

    /**
     * Persisted across requests, so activate asks the BES source for groups only while this is
     * still null.
     */
    @Persist
    public abstract void setGroups(List<Group> groups);
    public abstract List<Group> getGroups();

    public abstract String getPINSearchValue();
    public abstract void setPINSearchValue(String value);

    public abstract String getNameSearchValue();
    public abstract void setNameSearchValue(String value);

    public abstract String getEmailSearchValue();
    public abstract void setEmailSearchValue(String value);

    public abstract String getSelectedGroup();
    public abstract void setSelectedGroup(String value);

    public abstract String getSelectedApp();
    public abstract void setSelectedApp(String value);

    @Persist
    public abstract void setApps(Application[] apps);
    public abstract Application[] getApps();
    
    public abstract boolean isViewActivatedOnly();  
    public abstract void setViewActivatedOnly(boolean viewActivatedOnly);
    
    public abstract boolean isAppRelatedSearch();
    public abstract void setAppRelatedSearch(boolean appRelatedSearch);

    @InjectPage("DevicesView")
    public abstract DevicesView getDevicesViewPage();
    
    /**
     * Builds the group drop-down from the group names in list order, giving an empty model when
     * there are no groups; the chosen name comes back through getSelectedGroup and goes straight
     * to findUsersInGroup.
     */
    public IPropertySelectionModel getGroupSelectModel()
    {
        List<Group> groups = getGroups();

        if (groups != null && groups.size() > 0) {
            String[] names = new String[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                names[i] = groups.get(i).getName();
            }
            return new StringPropertySelectionModel(names);
        }
        else {
            return new StringPropertySelectionModel(new String[0]);
        }
    }

    /**
     * Each label ends with the ID after the last colon, which doSearch relies on to recover the
     * ID. For example, an application named Mail, version 1.0, ID 42 gives "Mail; Version: 1.0;
     * ID: 42".
     */
    public IPropertySelectionModel getAppSelectModel()
    {
        Application[] apps = getApps();
        if (apps != null && apps.length > 0) {
            String[] labels = new String[apps.length];
            for (int i = 0; i < apps.length; i++) {
                labels[i] =
                    apps[i].getName() + "; Version: " +
                        apps[i].getVersion() + "; ID: " + apps[i].getID();
            }
            return new StringPropertySelectionModel(labels);
        }
        else {
            return new StringPropertySelectionModel(new String[0]);
        }
    }

    @Persist
    public abstract String getSearchByValue();
    public abstract void setSearchByValue(String value);

    @InjectPage("DeviceDetailView")
    public abstract DeviceDetailView getDeviceDetailView();

    /**
     * Runs each time the page is shown. Groups load once, but the application list is refetched
     * every time with the "*" pattern and AppSearchOption.ALL. A missing service sends the user to
     * the index page; a RemoteException keeps this page with an error message and leaves the
     * stored apps unchanged.
     */
    public IPage activate()
    {
        try {
            BESDataSource besDS = getBESDataSource();
        
            if (getGroups() == null) {
                List<Group> g = besDS.findAllGroups();
                // A null result leaves groups unset, so the next activate tries again.
                if (g != null) {
                    setGroups(g);
                }
            }
            
            // Set default choice to "BY_PIN"
            setRadioSearchChoiceValue(Integer.valueOf(BY_PIN));
            // Set app choice
            setRadioAppChoiceValue(Integer.valueOf(WITH_APP));
           
            Application[] apps = null;
            AdminService admin = getAdminService();
            
            apps = admin.findApplications("*",
                        AppSearchOption.ALL);	
	
            setApps(apps);
        }
        catch (ServiceNotAvailableException e) {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
        catch (RemoteException e) {
            String msg = getMessages().getMessage("admin-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
        }	
        return null;
    }
    
    /**
     * Shows every user whose device has the given application installed. It looks up users by a
     * null name, filters with WITH_APP, and labels the results as a "Name" search with a with_app
     * description. It stays on this page with a no-user-found message when nothing remains.
     */
    public IPage activate(Application app)
    {
        BESDataSource besDS = getBESDataSource();
        
        List<User> users = null;
        String searchStr = null;
        String searchInfo = null;
        
        try {
            users = besDS.findUsersByName(searchStr);
            users = filterActivatedUsers(users, app.getID(), WITH_APP);
            
            if (users != null && users.size() > 0) {
                DevicesView page = getDevicesViewPage();
                
                searchInfo =
                    getMessages().format("with_app",
                        app.getName() + "; Version: " +
                        	app.getVersion() + "; ID: " + app.getID());
                        
                // The third argument is true when either activated-only viewing or an application
                // filter is on.
                page.activate(users, getGroups(),
                    isViewActivatedOnly() | isAppRelatedSearch(),
                        "Name", searchStr, searchInfo);
                return page;
            }
        } catch (ServiceNotAvailableException e) {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
        String msg = getMessages().getMessage("no-user-found");
        addInfoMessage(msg);
        return null;
    }	
    
    /**
     * Runs the search chosen by the radio group, applies the optional application or registration
     * filter, and opens DevicesView when users remain. Otherwise it adds a no-user-found message
     * and stays here.
     */
    public IPage doSearch()
    {      
        // Unboxes the radio value, so the choice must be set; activate sets it to BY_PIN.
        int searchOption = getRadioSearchChoiceValue();
        BESDataSource besDS = getBESDataSource();
        
        List<User> users = null;
        String action = null;
        String searchStr = null;
        String searchInfo = null;
        
        try {
            switch (searchOption) {
            case BY_PIN: // search by pin 
                searchStr = getPINSearchValue(); 
                // PIN, name and email inputs go through getSearchPattern, so a lone "*" becomes
                // "%".
                users = besDS.findUsersByPIN(getSearchPattern(searchStr));
                action = "PIN";
                break;
            case BY_NAME: // search by name
                searchStr = getNameSearchValue();
                users = besDS.findUsersByName(getSearchPattern(searchStr));
                action = "Name";
                break;
            case BY_EMAIL: // search by email
                searchStr = getEmailSearchValue();
                users = besDS.findUsersByEmail(getSearchPattern(searchStr));
                action = "Email";
                break;
            case BY_GROUP: // search by group membership 
                searchStr = getSelectedGroup();
                // Group search uses the selected group name as is, with no pattern conversion.
                users = besDS.findUsersInGroup(searchStr);
                action = "Group";
                break;
            // An unknown choice leaves users null, which ends in the no-user-found message.
            default:
                break;
            }
            if (isAppRelatedSearch()) {
                int appSearchOption = getRadioAppChoiceValue();
                String appStr = getSelectedApp();
                if (appStr != null) {
                    // Pulls the ID from the select label. With "Mail; Version: 1.0; ID: 42", the
                    // last colon is the one after "ID", and the trimmed text after it is "42". A
                    // label with no colon skips the application filter entirely.
                    int idx = appStr.lastIndexOf(":");
                    if (idx > 0) {
                        long appID = -1;
                        appStr = appStr.substring(idx + 1).trim();
                        
                        try {
                            appID = Long.parseLong(appStr);
                        }
                        catch (Exception e) {
                            _logger.warn("Error parsing application ID:" +
                                appStr);
                        }
                        // Replaces the user list with the filtered one, which is null when no
                        // device matched or the admin call failed.
                        users = filterActivatedUsers(users, appID, appSearchOption);
                        
                        if (appSearchOption == WITH_APP) {
                            searchInfo = getMessages().format(
                                "with_app", getSelectedApp());
                        }
                        else if (appSearchOption == WITH_OLD_APP) {
                            searchInfo = getMessages().format(
                                "with_old_app", getSelectedApp());
                        }
                    }
                }
            }
            else {
                // The registration filter applies only when no application filter is active.
                if (isViewActivatedOnly()) {
                    users = filterActivatedUsers(users);
                }
            }
           
            // A null or empty list drops through to the no-user-found message below.
            if (users != null && users.size() > 0) {
                DevicesView page = getDevicesViewPage();
                page.activate(users, getGroups(),
                    isViewActivatedOnly() | isAppRelatedSearch(),
                        action, searchStr, searchInfo);
                return page;
            }
        } catch (ServiceNotAvailableException e) {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        }
        String msg = getMessages().getMessage("no-user-found");
        addInfoMessage(msg);
        return null;
    }

    /**
     * Turns a lone "*", even with surrounding spaces, into "%"; any other input, null included, is
     * returned unchanged.
     */
    private String getSearchPattern(String input) {
        String pattern = input;
        
        if (input != null) {
            if (input.trim().equals("*")) {
                pattern = "%";
            }
        }
        return pattern;
    }
    
    public boolean getGroupAvailable()
    {
        return (getGroups() != null && getGroups().size() > 0);
    }
    
    /**
     * Keeps only users whose PIN the admin service reports as registered, ordered as the service
     * returns the PINs. A null or empty list is returned as is. Null comes back when nothing is
     * registered or on any exception, which is logged and shown as an admin-error message.
     */
    private List<User> filterActivatedUsers(List<User> users)
    {
        if (users == null || users.size() < 1) {
            return users;
        }
        String[] pins = new String[users.size()];
        Map<String, User> map = new HashMap<String, User>();
        
        for (int i = 0; i < users.size(); i++) {
            User u = users.get(i);
            pins[i] = u.getDevicePIN();
            // Upper-cased keys make the lookup ignore case; users sharing a PIN collapse to the
            // last one listed.
            map.put(u.getDevicePIN().toUpperCase(), u);
        }
        try {
            AdminService admin = getAdminService();
            String[] regPins = admin.findRegisteredDevices(pins);
        
            if (regPins != null && regPins.length > 0) {
                List<User> list = new ArrayList<User>();
                    for (String pin : regPins) {
                        User u = map.get(pin.toUpperCase());
                        if (u != null) {
                            list.add(u);
                        }
                    }
                return list;
            }
        }
        catch (Exception e) {
            String msg = getMessages().getMessage("admin-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
        }
        return null;
    }

    /**
     * Asks the admin service for all devices matching the application ID and option, then
     * intersects them locally with the given users by upper-cased PIN, keeping the order of the
     * returned devices. Empty input, no match and failures behave as in the one-argument filter.
     */
    private List<User> filterActivatedUsers(List<User> users, long appID, int appSearchOption)
    {
        if (users == null || users.size() < 1) {
            return users;
        }
        String[] pins = new String[users.size()];
        Map<String, User> map = new HashMap<String, User>();
        
        for (int i = 0; i < users.size(); i++) {
            User u = users.get(i);
            pins[i] = u.getDevicePIN();
            map.put(u.getDevicePIN().toUpperCase(), u);
        }
        try {
            AdminService admin = getAdminService();
            
            DeviceAppSearchOption opt = DeviceAppSearchOption.APP_INSTALLED;
            if (appSearchOption == WITH_OLD_APP) {
                opt = DeviceAppSearchOption.WITH_OLD_APP;
            }
            Device[] devs = admin.findDevicesWithAppOption(appID, opt);
            
            if (devs != null && devs.length > 0) {
                List<User> list = new ArrayList<User>();
                for (Device dev : devs) {
                    User u = map.get(dev.getPIN().toUpperCase());
                    if (u != null) {
                        list.add(u);
                    }
                }
                return list;
            }
        }
        catch (Exception e) {
            String msg = getMessages().getMessage("admin-error");
            _logger.error(msg, e);
            addErrorMessage(msg);
        }
        return null;
    }
}
