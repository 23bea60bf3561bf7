/*
 * One application on one device, with its alert, error, quarantine and subscription state. Axis
 * bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Holds the state of one application on one device as getter/setter pairs that Axis maps to XML
 * through the type descriptor below. Setters store what they are given without checks, so null
 * strings and calendars pass straight through to the wire.
 */
public class DeviceApp implements Serializable {
    /**
     * A primitive, so a bean built by the no-arg constructor and never filled reports 0 here
     * rather than null.
     */
    private long _appID;
    private String _devicePIN;
    private String _uri;
    private String _version;
    private String _locale;
    private Calendar _provisionDate;
    /**
     * Stored as given; 0 is both a real count and the value of a bean that was never set.
     */
    private int _subscriptions;
    /**
     * Each alert flag and its time are independent fields with independent setters, and nothing
     * here clears the time when the flag goes false, so read a time only together with its flag.
     */
    private boolean _backendAlert;
    private Calendar _backendAlertTime;
    private boolean _backendError;
    private boolean _messagingAlert;
    private Calendar _messagingAlertTime;
    private boolean _messagingError;
    /**
     * Quarantine follows the same pattern: the flag and its time are set separately and never kept
     * in step by this class.
     */
    private boolean _quarantined;
    private Calendar _quarantineTime;
    /**
     * Separate from the quarantine flag; setting one never changes the other.
     */
    private boolean _suspended;

    public DeviceApp() {
    }

    public long getAppID() {
        return _appID;
    }

    public void setAppID(long appID) {
        _appID = appID;
    }

    public String getDevicePIN() {
        return _devicePIN;
    }

    public void setDevicePIN(String devicePIN) {
        _devicePIN = devicePIN;
    }

    public String getUri() {
        return _uri;
    }

    public void setUri(String uri) {
        _uri = uri;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public String getLocale() {
        return _locale;
    }

    public void setLocale(String locale) {
        _locale = locale;
    }

    /**
     * Returns the held Calendar itself, not a copy, so a caller that changes it changes this bean
     * too.
     */
    public Calendar getProvisionDate() {
        return _provisionDate;
    }

    public void setProvisionDate(Calendar provisionDate) {
        _provisionDate = provisionDate;
    }

    public int getSubscriptions() {
        return _subscriptions;
    }

    public void setSubscriptions(int subscriptions) {
        _subscriptions = subscriptions;
    }

    public boolean isBackendAlert() {
        return _backendAlert;
    }

    public void setBackendAlert(boolean backendAlert) {
        _backendAlert = backendAlert;
    }

    public Calendar getBackendAlertTime() {
        return _backendAlertTime;
    }

    public void setBackendAlertTime(Calendar backendAlertTime) {
        _backendAlertTime = backendAlertTime;
    }

    public boolean isBackendError() {
        return _backendError;
    }

    public void setBackendError(boolean backendError) {
        _backendError = backendError;
    }

    public boolean isMessagingAlert() {
        return _messagingAlert;
    }

    public void setMessagingAlert(boolean messagingAlert) {
        _messagingAlert = messagingAlert;
    }

    public Calendar getMessagingAlertTime() {
        return _messagingAlertTime;
    }

    public void setMessagingAlertTime(Calendar messagingAlertTime) {
        _messagingAlertTime = messagingAlertTime;
    }

    public boolean isMessagingError() {
        return _messagingError;
    }

    public void setMessagingError(boolean messagingError) {
        _messagingError = messagingError;
    }

    public boolean isQuarantined() {
        return _quarantined;
    }

    public void setQuarantined(boolean quarantined) {
        _quarantined = quarantined;
    }

    public Calendar getQuarantineTime() {
        return _quarantineTime;
    }

    public void setQuarantineTime(Calendar quarantineTime) {
        _quarantineTime = quarantineTime;
    }

    public boolean isSuspended() {
        return _suspended;
    }

    public void setSuspended(boolean suspended) {
        _suspended = suspended;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(DeviceApp.class, true);

    static {
        // Registers the XML type name under which Axis writes this bean; clients that bind to that
        // name stop matching if it changes.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "DeviceApp"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis finds this static method by name to get the bean's mapping, so renaming it or
        // making it non-static hides the descriptor.
        return typeDesc;
    }
}
