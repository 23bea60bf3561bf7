/*
 * Shows the users who own the PINs chosen on SelectDevice, so the administrator can tick which
 * ones receive the push, then forwards the ticked PINs to the install, uninstall or upgrade page.
 * An activate method must run first. It persists the action, the application or descriptor and the
 * PINs, and resolves each PIN to users through the data source. doConfirm reads each user's
 * checked flag. doCancel reactivates SelectDevice with the same application so the devices can be
 * picked again.
 */
package net.rim.wica.ag.console.pages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.console.entities.User;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;
import net.rim.wica.ag.console.services.BESDataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.Bean;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.bean.EvenOdd;

public abstract class SelectedDevicesView extends SecureBasePage {
    /**
     * These codes mirror SelectDevice's action codes, which arrive here unchanged through
     * activate.
     */
    public static final int PUSH_INSTALL = 1;

    public static final int PUSH_UNINSTALL = 2;
    
    public static final int PUSH_UPGRADE = 3;


    private static final Log _logger = LogFactory.getLog(DevicesView.class);

    /**
     * Selected Devices.
     */
    @Persist
    public abstract void setDevices(String[] devices);

    public abstract String[] getDevices();

    /**
     * Selected Users.
     */
    @Persist
    public abstract void setUsers(List<User> users);
    
    public abstract List<User> getUsers();

    /**
     * Selected PIN.
     */
    public abstract void setValue(String value);

    public abstract String getValue();

    /**
     * Application URI.
     */
    @Persist
    public abstract void setUri(String uri);

    public abstract String getUri();

    /**
     * Application
     */
    @Persist
    public abstract void setApp(Application app);

    public abstract Application getApp();


    /**
     * Push upgrade
     */
    @Persist
    public abstract void setApplicationDescriptor(ApplicationDescriptor applicationDescriptor);
    
    public abstract ApplicationDescriptor getApplicationDescriptor();

    @InjectPage("PushUpgrade")
    public abstract PushUpgrade getPushUpgrade();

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
     * PushUninstall page injected by Tapestry
     */
    @InjectPage("PushUninstall")
    public abstract PushUninstall getPushUninstall();

    /**
     * SelectDevice page injected by Tapestry
     */
    @InjectPage("SelectDevice")
    public abstract SelectDevice getSelectDevice();

    // table properties
    public abstract void setCurrentUser(User u);

    public abstract User getCurrentUser();

    @Bean
    public abstract EvenOdd getEvenOdd();

    /**
     * Same header logic as SelectDevice: the action verb is put into "page-header", with "Select
     * Devices" used for any other code.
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
     * Event triggerred when "Confirm" button is clicked.
     */
    public IPage doConfirm() {
        // Only users whose checked flag is set contribute PINs. An empty result keeps this page
        // with an action-specific message.
        String[] pins = getPushUsers();
        if (pins != null && pins.length>0 ){
            switch (getPushAction()) {
            case PUSH_INSTALL:
                PushInstall instPage = getPushInstall();
                // The install and upgrade pages take the descriptor and the uninstall page takes
                // the application, matching what the corresponding activate call stored.
                instPage.activate(getApplicationDescriptor(), pins);
                return instPage;
            case PUSH_UNINSTALL:
                PushUninstall uPage = getPushUninstall();
                uPage.activate(getApp(), pins);
                return uPage;
            case PUSH_UPGRADE:
                PushUpgrade upPage = getPushUpgrade();
                upPage.activate(getApplicationDescriptor(), pins);
                return upPage;
            }
        }else {
            String msg = "";
            switch (getPushAction()) {
            case PUSH_INSTALL:
                msg = getMessages().format("no-user-selected", "installation");
                break;
            case PUSH_UNINSTALL:
                msg = getMessages().format("no-user-selected", "uninstallation");
                break;
            case PUSH_UPGRADE:
                msg = getMessages().format("no-user-selected", "upgrade");
                break;
            }
            addErrorMessage(msg);
        }
        // Also reached when PINs were selected but the action matches none of the three codes; no
        // message is added in that case.
        return null;
    }

    /**
     * Event triggerred when "Cancel" button is clicked.
     */
    public IPage doCancel() {
        // Reactivating SelectDevice reloads its groups if needed and restores its action. Its
        // persisted option and typed text are left as they were.
        SelectDevice page = getSelectDevice();

        switch (getPushAction()) {
        case PUSH_INSTALL:
        case PUSH_UPGRADE:
            page.activate(getApplicationDescriptor(), getPushAction());
            break;
        case PUSH_UNINSTALL:
            page.activate(getApp(), getPushAction());
            break;
        }
        return page;
    }

    /**
     * Users are resolved before the PINs are stored. If the data source fails, the exception
     * propagates before setDevices runs, leaving the previous device list.
     */
    public void activate(ApplicationDescriptor ad, int action, String[] pins) throws ServiceNotAvailableException {
        setApplicationDescriptor(ad);
        setPushAction(action);
        activateUsers(pins);
        setDevices(pins);       
    }

    /**
     * The uninstall form: the action is always set to PUSH_UNINSTALL here.
     */
    public void activate(Application app, String[] pins) throws ServiceNotAvailableException {
        setApp(app);
        setPushAction(PUSH_UNINSTALL);
        activateUsers(pins);
        setDevices(pins);
    }

    /**
     * A PIN may map to several users, and all of them are kept in PIN order. The size of the list
     * is stored separately as totalUsers.
     */
    private void activateUsers(String[] pins) throws ServiceNotAvailableException {
        List<User> users = new ArrayList<User>();
        BESDataSource besDS = getBESDataSource();
        for (String pin : pins) {
            List<User> l = besDS.findUsersByPIN(pin);
            if (l.size() > 0) {
                users.addAll(l);
            }
        }
        setUsers(users);
        setTotalUsers(users.size());
    }

    /**
     * Collects the PINs of checked users only. With no users, or none checked, it returns an empty
     * array rather than null.
     */
    private String[] getPushUsers() {
        List<User> users = getUsers();
        ArrayList<String> list = new ArrayList<String>();
        if (users != null) {
            Iterator<User> it = users.iterator();
            while (it.hasNext()) {
                User u = it.next();
                if (u.isChecked()) {
                    list.add(u.getDevicePIN());
                }
            }
        }

        return list.toArray(new String[] {});
    }

    
    public boolean isInstall() {
        return getPushAction() == PUSH_INSTALL;
    }

    public boolean isUninstall() {
        return getPushAction() == PUSH_UNINSTALL;
    }

    public boolean isUpgrade() {
        return getPushAction() == PUSH_UPGRADE;
    }
    
    public abstract void setTotalUsers(int totalUsers);
    
    public abstract int getTotalUsers();
}
