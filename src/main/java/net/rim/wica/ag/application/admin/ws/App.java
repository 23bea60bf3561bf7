/*
 * Summary of one installed application as AdminMgmt.findApps lists it. Axis bean of the admin web
 * service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * BindingStub registers this class with bean serializer and deserializer factories because it has
 * no fromValue(String) method, so each of its nine properties travels as the value of its getter
 * and setter pair.
 */
public class App implements Serializable {
    private long _id;
    private String _name;
    private String _uri;
    private String _version;
    private String _locale;
    private boolean _quarantined;
    private int _devicesInstalled;
    private int _devicesQuarantined;
    private int _alerts;

    /**
     * The bean deserializer needs this public no-argument constructor to make an empty instance
     * before it calls the setters; any property the message leaves out stays 0, false or null.
     */
    public App() {
    }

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

    public int getAlerts() {
        return _alerts;
    }

    public void setAlerts(int alerts) {
        _alerts = alerts;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(App.class, true);

    static {
        // Static initializers run in text order, so typeDesc already exists here.
        // BindingStub.getXmlType returns the QName set here for App; without it, the stub would
        // use the short class name in its own namespace.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "App"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis reaches this method by reflection through TypeDesc.getTypeDescForClass, so it has
        // to stay public and static under this name.
        return typeDesc;
    }
}
