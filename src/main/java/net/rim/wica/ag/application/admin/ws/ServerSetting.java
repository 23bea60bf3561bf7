/*
 * Server settings as AdminMgmt reads and saves them. Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Mutable holder with no checks: any setter accepts null or any string, and both flags read false
 * until set. Its getter/setter pairs are the properties the bean serialization reads and writes,
 * so renaming an accessor changes the exchanged property.
 */
public class ServerSetting implements Serializable {
    private boolean _allowSSLBackends;
    private boolean _allowUnsignedApps;
    private String _url;
    private String _version;

    /**
     * Needed by the bean deserializer, which creates an empty instance first and then fills it
     * through the setters.
     */
    public ServerSetting() {
    }

    /**
     * Stores the four arguments as given, without validating or copying them.
     */
    public ServerSetting(boolean allowSSLBackends, boolean allowUnsignedApps, String url, String version) {
        _allowSSLBackends = allowSSLBackends;
        _allowUnsignedApps = allowUnsignedApps;
        _url = url;
        _version = version;
    }

    public boolean isAllowSSLBackends() {
        return _allowSSLBackends;
    }

    public void setAllowSSLBackends(boolean allowSSLBackends) {
        _allowSSLBackends = allowSSLBackends;
    }

    public boolean isAllowUnsignedApps() {
        return _allowUnsignedApps;
    }

    public void setAllowUnsignedApps(boolean allowUnsignedApps) {
        _allowUnsignedApps = allowUnsignedApps;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(ServerSetting.class, true);

    static {
        // Runs once at class load, after typeDesc above is created; namespace and local part
        // together form the type's XML name, so changing either changes the type on the wire.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "ServerSetting"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Returns the one class-wide TypeDesc, the same instance for every caller.
        return typeDesc;
    }
}
