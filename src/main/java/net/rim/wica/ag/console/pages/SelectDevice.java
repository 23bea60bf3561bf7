/*
 * Lets an administrator choose the target devices for pushing an application install, uninstall or
 * upgrade, and then hands the resulting PINs to SelectedDevicesView. One of the two activate
 * methods must run first. It persists the push action and either the application or its
 * descriptor. It also loads the group list once, so getPushOptionModel can offer "Users", "PINs"
 * and one "Group: " choice per group. Each doPush handler calls getSelectedPINs, which parses the
 * chosen option and the typed text through getDevicePINs, then narrows those PINs with an
 * AdminService query before activating the next page. Problems become page messages and a null
 * return, while an unavailable service leads to the index page.
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.application.admin.ws.Device;
import net.rim.wica.ag.application.admin.ws.DeviceAppSearchOption;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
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

/**
 * 
 * SelectDevice page.
 */
public abstract class SelectDevice extends SecureBasePage {
    private static Log _logger = LogFactory.getLog(SelectDevice.class);

    private static final String USER_OPTION = "Users";

    private static final String PIN_OPTION = "PINs";

    /**
     * Prefix of the group entries in the option model. getSelectedPINs recognises a group choice
     * by this prefix at index 0 and strips it to get the group name, so both places depend on this
     * one constant.
     */
    private static final String GROUP_OPTION = "Group: ";

    /**
     * Internal codes that tell getDevicePINs how to turn the entered text into PINs. They are
     * separate from the PUSH_INSTALL family below, even though both sets start at 1.
     */
    private static final int PUSH_BY_USER = 1;

    private static final int PUSH_BY_PIN = 2;

    private static final int PUSH_BY_GROUP = 3;

    /**
     * Action codes stored in pushAction and passed unchanged to SelectedDevicesView.activate,
     * whose own constants use the same numbers, so the two sets must stay equal.
     */
    public static final int PUSH_INSTALL = 1;

    public static final int PUSH_UNINSTALL = 2;
    
    public static final int PUSH_UPGRADE = 3;

    /**
     * Separator for several user names or PINs typed into one field, e.g. "a;b" yields the two
     * tokens "a" and "b".
     */
    public static final String DELIMITER = ";";

    /**
     * PUSH action (install, uninstall or upgrade).
     */
    @Persist
    public abstract int getPushAction();

    public abstract void setPushAction(int pushAction);

    /**
     * PushInstall page injected by Tapestry
     */
    @InjectPage("PushInstall")
    public abstract PushInstall getPushInstall();

    /**
     * DirectoryView page injected by Tapestry
     */
    @InjectPage("DirectoryView")
    public abstract DirectoryView getDirectoryView();

    /**
     * Application URI.
     */
    @Persist
    public abstract void setUri(String uri);

    public abstract String getUri();

    /**
     * List of device PINs.
     */
    @Persist
    public abstract void setDevicePIN(String devicePIN);

    public abstract String getDevicePIN();

    /**
     * List of groups.
     */
    @Persist
    public abstract void setGroups(List<Group> groups);

    public abstract List<Group> getGroups();

    /**
     * Selected PUSH option.
     */
    @Persist
    public abstract String getPushOption();

    public abstract void setPushOption(String pushOption);

    /**
     * Page to display selected devices.
     */
    @InjectPage("SelectedDevicesView")
    public abstract SelectedDevicesView getSelectedDevicesView();

    /**
     * PUSH options.
     */
    public IPropertySelectionModel getPushOptionModel() {
        List<Group> groups = getGroups();
        // The options are rebuilt from the persisted group list on every call. With groups Sales
        // and Ops the array is {Users, PINs, Group: Sales, Group: Ops}. With a null or empty list
        // only the first two entries appear.
        if (groups != null && groups.size() > 0) {
            String[] str = new String[groups.size() + 2];

            str[0] = USER_OPTION;
            str[1] = PIN_OPTION;
            for (int i = 0; i < groups.size(); i++) {
                str[i + 2] = GROUP_OPTION + groups.get(i).getName();
            }
            return new StringPropertySelectionModel(str);
        } else {
            return new StringPropertySelectionModel(new String[] {USER_OPTION, PIN_OPTION });
        }
    }

    /**
     * Groups are fetched only while the persisted list is still null, so later activations reuse
     * the first list fetched.
     */
    private void prepareSelectGroups() {
        BESDataSource besDS = getBESDataSource();
        // get all groups
        if (getGroups() == null) {
            try {
                List<Group> g = besDS.findAllGroups();
                // A null result, or an unavailable data source that is only logged, leaves the
                // list null, so the next activation tries the lookup again.
                if (g != null)
                    setGroups(g);
            } catch (ServiceNotAvailableException e) {
                _logger.warn("Error retrieving groups.");
            }
        }
    }

    /**
     * Event triggerred when "Cancel" button is clicked.
     */
    public IPage doCancel() {
        // Install and upgrade go back to the directory listing and uninstall to the
        // installed-application listing, each activated with "ALL". An action outside the three
        // codes leaves page null.
        IPage page = null;
        switch (getPushAction()) {
        case PUSH_INSTALL:
        case PUSH_UPGRADE:
            page = getDirectoryView();
            ((DirectoryView) page).activate("ALL");
            break;
        case PUSH_UNINSTALL:
            page = getInstalledApplicationView();
            ((InstalledApplicationView) page).activate("ALL");
            break;
        }
        return page;
    }

        
    /**
     * Turns the persisted option and the entered text into device PINs. Every failure path adds a
     * localized error before returning null, so callers can rely on the error list to explain a
     * null.
     */
    private String[] getSelectedPINs() {
        String pushOption = getPushOption();
        String devpins = getDevicePIN();
        String groupName = "";
        int pushBy = 0;
        String[] pins = null;

        // The Users branch checks for blank input itself so it can report "user-required". The PIN
        // branch relies on getDevicePINs returning null for blank input and reports "pin-required"
        // for that case and for input with no tokens.
        if (USER_OPTION.equalsIgnoreCase(pushOption)) {
            if (devpins == null || devpins.trim().length()<1) {
                addErrorMessage(getMessages().getMessage("user-required"));
                return null;
            }
            pushBy = PUSH_BY_USER;
            pins = getDevicePINs(pushBy, getDevicePIN());
            if (pins == null) {
                if (getErrorMessages() == null || getErrorMessages().size() < 1)
                    addErrorMessage(getMessages().format("user-device-not-found", devpins));
                return null;                
            }
        } else if (PIN_OPTION.equalsIgnoreCase(pushOption)) {
            pushBy = PUSH_BY_PIN;
            pins = getDevicePINs(pushBy, getDevicePIN());
            if (pins == null) {
                addErrorMessage(getMessages().getMessage("pin-required"));
                return null;                
            }
        } else if (pushOption.indexOf(GROUP_OPTION) == 0) {
            pushBy = PUSH_BY_GROUP;
            groupName = pushOption.substring(GROUP_OPTION.length());
            pins = getDevicePINs(pushBy, groupName);
            if (pins == null) {
                if (getErrorMessages() == null || getErrorMessages().size() < 1)
                    addErrorMessage(getMessages().format("group-device-not-found", groupName));
                return null;                
            }
        } else {
            addErrorMessage(getMessages().getMessage("invalid-push-option"));
            return null;
        }
        return pins;
    }

    /**
     * Push an application.
     */
    public IPage doPushInstall() {
        String[] pins = getSelectedPINs();

        try {
            // getSelectedPINs normally adds its own message before returning null. The generic "No
            // pin available" only ensures the page never comes back without an explanation.
            if (pins == null) {
                List errs = getErrorMessages();
                if (errs != null && errs.size()>0) {
                    return null;
                }
                else {
                    addErrorMessage("No pin available");
                    return null;
                }
            }
             
            AdminService admin = getAdminService();
            // The candidate PINs are narrowed to those the admin service reports as registered. A
            // null answer is treated as none registered, and the error then lists every candidate.
            String [] regPINs = admin.findRegisteredDevices(pins);
            if (regPINs == null) {
                String msg = "Devices not registered with MDS-IS : ";
                for (int i=0; i<pins.length; i++) {
                    msg += pins[i]+",";
                }
                // Drops the trailing comma, e.g. "...: 1A,2B," becomes "...: 1A,2B". pins has at
                // least one entry here, so a comma is always present.
                msg = msg.substring(0, msg.lastIndexOf(","));                                
                addErrorMessage(msg);
                return null;                
            }

            SelectedDevicesView page = getSelectedDevicesView();            
            // Only the registered PINs move on, together with the descriptor stored by the
            // descriptor form of activate.
            page.activate(getApplicationDescriptor(), PUSH_INSTALL, regPINs);
            return page;
        } catch (ServiceNotAvailableException e) {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        } catch (RemoteException ex) {
            String msg = getMessages().getMessage("admin-error");
            _logger.error(msg, ex);
            addErrorMessage(msg);
        }
        return null;
    }

    /**
     * Returns null both for blank input and for input that yields no PINs, so callers only need a
     * null check.
     */
    private String[] getDevicePINs(int pushOption, String param) {
        if (param == null || param.trim().length() < 1)
            return null;
        ArrayList<String> pins = new ArrayList<String>();
        BESDataSource besDS = getBESDataSource();

        StringTokenizer devices;
        switch (pushOption) {
        case PUSH_BY_USER: // by user name
            try {
                // Each semicolon-separated name is trimmed and looked up. Every matching user
                // whose device PIN is longer than one character contributes it, so one name can
                // yield several PINs, and nothing removes duplicates.
                devices = new StringTokenizer(param, DELIMITER);
                while (devices.hasMoreTokens()) {
                    String token = devices.nextToken().trim();
                    List<User> users = besDS.findUsersByName(token);
                    Iterator<User> it = users.iterator();
                    while (it.hasNext()) {
                        User u = it.next();
                        String str = u.getDevicePIN();
                        if (str != null && str.length() > 1) {
                            pins.add(str);
                        }
                    }
                }
            } catch (ServiceNotAvailableException e) {
                String msg = getMessages().getMessage("no-service");
                _logger.error(msg, e);
                addErrorMessage(msg);
                return null;
            }
            break;
        case PUSH_BY_PIN: // by PINs
            // PINs are taken exactly as typed, only trimmed, and are not checked against the data
            // source. The AdminService queries in the doPush handlers narrow them afterwards.
            devices = new StringTokenizer(param, DELIMITER);
            while (devices.hasMoreTokens()) {
                pins.add(devices.nextToken().trim());
            }
            break;
        case PUSH_BY_GROUP: // by group
            try {
                // Every member of the named group with a non-null PIN is included. Unlike the user
                // branch, there is no length check on the PIN.
                List<User> users = besDS.findUsersInGroup(param);
                Iterator<User> it = users.iterator();
                while (it.hasNext()) {
                    User u = it.next();
                    if (u.getDevicePIN() != null) {
                        pins.add(u.getDevicePIN());
                    }
                }
            } catch (ServiceNotAvailableException e) {
                String msg = getMessages().getMessage("no-service");
                _logger.error(msg, e);
                addErrorMessage(msg);
                return null;
            }
            break;
        }
        if (pins.size() < 1)
            return null;
        return pins.toArray(new String[pins.size()]);
    }

    /**
     * Fills the "page-header" message with the verb for the action. The fixed "Select Devices"
     * title is shown only when the action matches none of the three codes.
     */
    public String getPageHeader() {
        String msg = "Select Devices";
        switch (getPushAction()) {
        case PUSH_INSTALL:
            msg = getMessages().format("page-header", "Install");
            break;
        case PUSH_UNINSTALL:
            msg = getMessages().format("page-header", "Uninstall");
            break;
        case PUSH_UPGRADE:
            msg = getMessages().format("page-header", "Upgrade");
            break;
        }
        return msg;
    }

    /**
     * PushUninstall page injected by Tapestry
     */
    @InjectPage("PushUninstall")
    public abstract PushUninstall getPushUninstall();

    /**
     * InstalledApplicationView page injected by Tapestry
     */
    @InjectPage("InstalledApplicationView")
    public abstract InstalledApplicationView getInstalledApplicationView();

    /**
     * Show Uninstall.
     */
    @Persist
    public abstract boolean isShowUninstall();

    public abstract void setShowUninstall(boolean showUninstall);

    /**
     * Application.
     */
    @Persist
    public abstract void setApp(Application app);

    public abstract Application getApp();

    /**
     * Page activate.
     */
    public IPage activate(Application app, int action) {
        // This form of activate serves uninstall. It stores the application and its URI, because
        // doPushUninstall later reads the application's ID. It returns null so the caller chooses
        // the page to show.
        setShowUninstall(true);
        setApp(app);
        setUri(app.getUri());
        prepareSelectGroups();
        setPushAction(action);
        return null;
    }

    /**
     * Push Uninstall.
     */
    public IPage doPushUninstall() {
        String[] pins = getSelectedPINs();

        try {
            if (pins == null) {
                List errs = getErrorMessages();
                if (errs != null && errs.size() > 0) {
                    return null;
                } else {
                    addErrorMessage("No pin available");
                    return null;
                }
            }

            AdminService admin = getAdminService();
            // find all devices with the app
            Device[] devices = admin.findDevicesWithAppOption(getApp().getID(),
                    DeviceAppSearchOption.APP_INSTALLED);
            if (devices == null) {
                String msg = "Application not installed in devices : ";
                for (int i = 0; i < pins.length; i++) {
                    msg += pins[i] + ",";
                }
                msg = msg.substring(0, msg.lastIndexOf(","));
                addErrorMessage(msg);
                return null;
            }

            // find the intersection
            HashMap<String, String> map = new HashMap<String, String>();
            for (Device dev : devices) {
                // The map is keyed by upper-cased PIN, so the comparison ignores case, e.g. a
                // selected "1a2b" matches an installed "1A2B". The PIN passed on is the
                // upper-cased selection.
                map.put(dev.getPIN().toUpperCase(), dev.getPIN());
            }
            String msg = "";
            ArrayList<String> pinList = new ArrayList<String>();
            for (String pin : pins) {
                pin = pin.toUpperCase();
                if (map.get(pin) != null) {
                    pinList.add(pin);
                }

            }
            // When none of the selected devices has the application, the page stays with a message
            // instead of moving on with an empty list.
            if (pinList.size() > 0) {
                SelectedDevicesView page = getSelectedDevicesView();
                // Uses the uninstall form of activate, which sets the next page's action itself.
                page.activate(getApp(), pinList.toArray(new String[] {}));
                return page;
            } else {
                msg = "Application not installed in devices; uninstall ignored!";
                addErrorMessage(msg);
            }

        } catch (ServiceNotAvailableException e) {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        } catch (RemoteException ex) {
            String msg = getMessages().getMessage("admin-error");
            _logger.error(msg, ex);
            addErrorMessage(msg);
        }

        return null;

    }

    /**
     * Flags for the page template, derived from the persisted action code.
     */
    public boolean isInstall() {
        return getPushAction() == PUSH_INSTALL;
    }

    public boolean isUninstall() {
        return getPushAction() == PUSH_UNINSTALL;
    }
    
    public boolean isUpgrade() {
        return getPushAction() == PUSH_UPGRADE;
    }
    
    /**
     * Push upgrade
     */
    @Persist
    public abstract void setApplicationDescriptor(ApplicationDescriptor applicationDescriptor);
    public abstract ApplicationDescriptor getApplicationDescriptor();

    @InjectPage("PushUpgrade")
    public abstract PushUpgrade getPushUpgrade();

    /**
     * This form serves install and upgrade. The descriptor supplies the URI here, and later the
     * URI, version and languages used by doPushUpgrade. It leaves showUninstall and app as they
     * were.
     */
    public void activate(ApplicationDescriptor appDesc, int action) {
        prepareSelectGroups();
        setUri(appDesc.getAppURI());
        setPushAction(action);
        setApplicationDescriptor(appDesc);
    }


    /**
     * Push Upgrade.
     */
    public IPage doPushUpgrade() {
        String[] pins = getSelectedPINs();

        try {
            if (pins == null) {
                List errs = getErrorMessages();
                if (errs != null && errs.size() > 0) {
                    return null;
                } else {
                    addErrorMessage("No pin available");
                    return null;
                }
            }

            AdminService admin = getAdminService();
            // Finds devices that hold an older version of the application, matched on the URI,
            // version and languages of the stored descriptor. activate must have stored that
            // descriptor first.
            String [] pinsWithApp = admin.findDevicesWithOldAppVersion(
                    getApplicationDescriptor().getAppURI(), 
                    getApplicationDescriptor().getAppVersion(),
                    getApplicationDescriptor().getLanguages());
            if (pinsWithApp == null) {
                String msg = "Application not installed in devices : ";
                for (int i = 0; i < pins.length; i++) {
                    msg += pins[i] + ",";
                }
                msg = msg.substring(0, msg.lastIndexOf(","));
                addErrorMessage(msg);
                return null;
            }

            // find the intersection
            HashMap<String, String> map = new HashMap<String, String>();
            // The same case-insensitive intersection as in doPushUninstall, here against the
            // returned PIN strings.
            for (String dev : pinsWithApp) {
                map.put(dev.toUpperCase(), dev);
            }
            String msg = "";
            ArrayList<String> pinList = new ArrayList<String>();
            for (String pin : pins) {
                pin = pin.toUpperCase();
                if (map.get(pin) != null) {
                    pinList.add(pin);
                }

            }
            if (pinList.size() > 0) {
                SelectedDevicesView page = getSelectedDevicesView();
                // Passes PUSH_UPGRADE explicitly, because this activate form takes the action as
                // an argument.
                page.activate(getApplicationDescriptor(), PUSH_UPGRADE, pinList.toArray(new String[] {}));
                return page;
            } else {
                msg = "Old versions of this application not installed in devices; upgrade ignored!";
                addErrorMessage(msg);
            }

        } catch (ServiceNotAvailableException e) {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            return getIndexPage(msg);
        } catch (RemoteException ex) {
            String msg = getMessages().getMessage("admin-error");
            _logger.error(msg, ex);
            addErrorMessage(msg);
        }

        return null;

    }
} // class
