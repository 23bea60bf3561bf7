/*
 * One message monitor: the device and application it watches. Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Identifies what a monitor watches: the device by PIN and the application by ID, name, locale and
 * version, each set separately after construction.
 */
public class MonitorInfo implements Serializable {
    private String _pin;
    /**
     * A primitive, so it reads 0 until set.
     */
    private long _appID;
    private String _appName;
    private String _locale;
    private String _version;

    public MonitorInfo() {
    }

    /**
     * Maps to the bean property PIN, because JavaBeans leaves a name with two leading capitals
     * unchanged.
     */
    public String getPIN() {
        return _pin;
    }

    public void setPIN(String pin) {
        _pin = pin;
    }

    public long getAppID() {
        return _appID;
    }

    public void setAppID(long appID) {
        _appID = appID;
    }

    public String getAppName() {
        return _appName;
    }

    public void setAppName(String appName) {
        _appName = appName;
    }

    public String getLocale() {
        return _locale;
    }

    public void setLocale(String locale) {
        _locale = locale;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(MonitorInfo.class, true);

    static {
        // Registers the XML type name Axis uses for this bean.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "MonitorInfo"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
