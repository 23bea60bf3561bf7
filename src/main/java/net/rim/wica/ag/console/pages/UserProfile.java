/*
 * Lets the administrator change the admin password after checking the entered old password against
 * the one held in the server info. doUpdatePassword runs its checks in order and stops at the
 * first failure with a message. On success it sends the new password through the admin service and
 * then updates the server info copy, so later checks compare against the new value. Service
 * failures send the user to the index page.
 */
package net.rim.wica.ag.console.pages;

import java.rmi.RemoteException;

import net.rim.wica.ag.console.exception.ServiceNotAvailableException;
import net.rim.wica.ag.console.pages.base.SecureBasePage;
import net.rim.wica.ag.console.services.AdminService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IPage;

public abstract class UserProfile extends SecureBasePage {
    private static Log _logger = LogFactory.getLog(UserProfile.class);

    /**
     * Old password.
     */
    public abstract String getOldPassword();

    public abstract void setOldPassword(String oldPassword);

    /**
     * New password.
     */
    public abstract String getNewPassword();

    public abstract void setNewPassword(String newPassword);

    /**
     * Confirm Password.
     */
    public abstract String getConfirmPassword();

    public abstract void setConfirmPassword(String confirmPassword);

    /**
     * Page activate.
     */
    public void activate() {
    }

    /**
     * Update admin password.
     */
    public IPage doUpdatePassword() {
        IPage page = null;
        try {
            AdminService admin = getAdminService();
            // validate old password
            String oldPassword = getServerInfo().getPassword();
            String msg = null;
            // The stored value is the receiver of equals, so an empty field entry simply fails
            // this check.
            if (!oldPassword.equals(getOldPassword())) {
                msg = getMessages().getMessage("invalid-old-password");
                addErrorMessage(msg);
            } else {
                // validate the new password
                String newPassword = getNewPassword();
                // Length is judged after trimming, so at least four non-space characters are
                // needed, e.g. "  ab " is rejected. The trimmed value is what gets compared and
                // saved, so the confirmation must match it without surrounding spaces.
                if (newPassword == null || newPassword.trim().length() < 4) {
                    msg = getMessages().getMessage("new-password-too-short");
                    addErrorMessage(msg);
                } else {
                    newPassword = newPassword.trim();
                    if (!newPassword.equals(getConfirmPassword())) {
                        msg = getMessages().getMessage("password-not-match");
                        addErrorMessage(msg);
                    } else if (newPassword.equals(oldPassword)) {
                        msg = getMessages().getMessage("password-unchanged");
                        addErrorMessage(msg);
                    } else {
                        // update the password
                        admin.setAdminPassword(newPassword);
                        // The local copy changes only after the remote call returns. A
                        // RemoteException therefore leaves the stored password as it was.
                        getServerInfo().setPassword(newPassword);
                        msg = getMessages().getMessage("password-updated");
                        addInfoMessage(msg);
                        // The new and confirm fields are cleared only on success. After a failed
                        // check they keep their entries for correction.
                        setNewPassword("");
                        setConfirmPassword("");
                    }
                }
            }
            // The old-password field is cleared after every attempt that reaches here, whether it
            // succeeded or failed.
            setOldPassword("");
        } catch (ServiceNotAvailableException e) {
            String msg = getMessages().getMessage("no-service");
            _logger.error(msg, e);
            page = getIndexPage(msg);
        } catch (RemoteException e) {
            String msg = getMessages().format("service-error", getServerInfo().getMdsisHost());
            _logger.error(msg, e);
            page = getIndexPage(msg);
        }
        return page;
    }
}
