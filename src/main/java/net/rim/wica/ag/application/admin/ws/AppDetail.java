/*
 * Details of one installed application as AdminMgmt.getApp returns them. Axis bean of the admin web
 * service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * This class has no fromValue(String) method, so it is registered as a bean. Each of its fourteen
 * properties is written through its getter and read back through its setter.
 */
public class AppDetail implements Serializable {
    private long _id;
    private String _name;
    private String _uri;
    private String _version;
    private String _locale;
    private boolean _quarantined;
    private int _devicesInstalled;
    private int _devicesQuarantined;
    private int _subscriptions;
    private int _backendAlerts;
    private int _backendErrors;
    private int _msgAlerts;
    private int _msgErrors;
    /**
     * _msgDeliveryMode is the only field that is neither a primitive nor a String. BindingStub
     * serializes its class as an enumeration if MsgDeliveryMode declares fromValue(String), and as
     * a bean otherwise.
     */
    private MsgDeliveryMode _msgDeliveryMode;

    /**
     * Axis builds the object here and then calls the setters. A count missing from the message
     * stays 0, and a missing string or delivery mode stays null.
     */
    public AppDetail() {
    }

    /**
     * Bean introspection names this property ID and keeps both capitals, because the name starts
     * with two of them. typeDesc has no field descriptions, so that name becomes the XML element,
     * and renaming the accessors changes the wire format.
     */
    public long getID() {
        return _id;
    }

    public void setID(long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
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

    public boolean isQuarantined() {
        return _quarantined;
    }

    public void setQuarantined(boolean quarantined) {
        _quarantined = quarantined;
    }

    public int getDevicesInstalled() {
        return _devicesInstalled;
    }

    public void setDevicesInstalled(int devicesInstalled) {
        _devicesInstalled = devicesInstalled;
    }

    public int getDevicesQuarantined() {
        return _devicesQuarantined;
    }

    public void setDevicesQuarantined(int devicesQuarantined) {
        _devicesQuarantined = devicesQuarantined;
    }

    public int getSubscriptions() {
        return _subscriptions;
    }

    public void setSubscriptions(int subscriptions) {
        _subscriptions = subscriptions;
    }

    public int getBackendAlerts() {
        return _backendAlerts;
    }

    public void setBackendAlerts(int backendAlerts) {
        _backendAlerts = backendAlerts;
    }

    public int getBackendErrors() {
        return _backendErrors;
    }

    public void setBackendErrors(int backendErrors) {
        _backendErrors = backendErrors;
    }

    public int getMsgAlerts() {
        return _msgAlerts;
    }

    public void setMsgAlerts(int msgAlerts) {
        _msgAlerts = msgAlerts;
    }

    public int getMsgErrors() {
        return _msgErrors;
    }

    public void setMsgErrors(int msgErrors) {
        _msgErrors = msgErrors;
    }

    public MsgDeliveryMode getMsgDeliveryMode() {
        return _msgDeliveryMode;
    }

    public void setMsgDeliveryMode(MsgDeliveryMode msgDeliveryMode) {
        _msgDeliveryMode = msgDeliveryMode;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(AppDetail.class, true);

    static {
        // Static initializers run in text order, so typeDesc is already set here. This QName is
        // the XML type that both the stub and the service use for AppDetail.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "AppDetail"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Found by reflection through TypeDesc.getTypeDescForClass.
        return typeDesc;
    }
}
