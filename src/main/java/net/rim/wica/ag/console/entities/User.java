/*
 * Holds one user's details: numeric id, a checked flag, display name, email address, device PIN, a
 * DeviceDetail, a gateway URL and group names. Every field is set independently through its
 * setter. Only addGroupName builds its value from what is already stored, keeping the group names
 * as one space-separated string.
 */
package net.rim.wica.ag.console.entities;

import java.io.Serializable;

import net.rim.wica.ag.application.admin.ws.DeviceDetail;

/** A base class which holds information about a user.
 *
 *  The following information is available to this class:
 *     - displayName
 *     - emailAddress
 *     - devicePIN
 *     - agURL
 *     - mdsRE
 */
public class User implements Serializable {
    private int _id;
    private boolean _checked;

    private String _displayName;
    private String _emailAddress;

    private String _devicePIN;

    private DeviceDetail _mdsRE;

    /* URL to reach user application gateway instance */
    private String _agURL;

    /**
     * One or more group names joined by single spaces, so a group name that itself contains a
     * space cannot be told apart from two names.
     */
    private String _groupName;

    public int getID() {
        return _id;
    }

    public void setID(int userID) {
        this._id = userID;
    }

    /**
     * @return Returns the groupName.
     */
    public String getGroupName() {
        return _groupName;
    }

    /**
     * @param groupName The groupName to set.
     */
    public void setGroupName(String groupName) {
        _groupName = groupName;
    }
    
    /**
     * Appends a group name, separated from the existing ones by a space.
     */
    public void addGroupName(String gName) {
    	// Example: starting from null, adding a then b gives "a b", and adding a again gives "a b
    	// a", since duplicates are not checked. A null name on the first call leaves the field
    	// null; on later calls it appends the text null.
    	if(_groupName == null)
    		_groupName = gName;
    	else    	
    		_groupName += " "+gName;
    }

    /**
     * @return Returns the displayName.
     */
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * @param displayName The displayName to set.
     */
    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    /**
     * @return Returns the emailAddress.
     */
    public String getEmailAddress() {
        return _emailAddress;
    }

    /**
     * @param emailAddress The emailAddress to set.
     */
    public void setEmailAddress(String emailAddress) {
        _emailAddress = emailAddress;
    }

    public String getDevicePIN() {
        return _devicePIN;
    }

    public void setDevicePIN(String devicePIN) {
        _devicePIN = devicePIN;
    }

    /**
     * Returns the stored DeviceDetail object itself, so changes made through it reach this user.
     */
    public DeviceDetail getMdsRE() {
        return _mdsRE;
    }

    public void setMdsRE(DeviceDetail mdsRE) {
        _mdsRE = mdsRE;
    }

    /**
     * @return Returns the agURL.
     */
    public String getAGURL() {
        return _agURL;
    }

    /**
     * @param agURL The agURL to set.
     */
    public void setAGURL(String agURL) {
        _agURL = agURL;
    }

    /**
     * @return Returns the checked.
     */
    public boolean isChecked() {
        return _checked;
    }

    /**
     * @param checked The checked to set.
     */
    public void setChecked(boolean checked) {
        _checked = checked;
    }
}
