/*
 * The whole server configuration as Admin.getServerConfig returns it. Axis bean of the admin web
 * service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import net.rim.wica.ag.services.admin.ClientAdminPolicy;

import org.apache.axis.description.TypeDesc;

public class ServerConfig implements Serializable {
    /**
     * Every array is stored and returned as the same reference, with no copy and no null check. A
     * bean made by the no-argument constructor has all seven fields null until its setters run.
     */
    private GeneralSetting[] _serverSettings;
    private ConnectionService[] _cs;
    private Filter[] _filters;
    private HttpProxyInfo[] _httpProxys;
    private DatabaseDriverInfo[] _jdbdDrivers;
    /**
     * Unlike the other fields, the element type comes from net.rim.wica.ag.services.admin.
     */
    private ClientAdminPolicy[] _policies;
    private Certificate[] _trustCerts;

    /**
     * The public no-argument constructor lets Axis create the bean empty and then fill it through
     * the setters.
     */
    public ServerConfig() {
    }

    /**
     * Returns the stored array itself, so writing into its elements changes this config.
     */
    public GeneralSetting[] getServerSettings() {
        return _serverSettings;
    }

    /**
     * Keeps the caller's array rather than a copy, so later changes the caller makes to it show
     * through this bean.
     */
    public void setServerSettings(GeneralSetting[] serverSettings) {
        _serverSettings = serverSettings;
    }

    public ConnectionService[] getCs() {
        return _cs;
    }

    public void setCs(ConnectionService[] cs) {
        _cs = cs;
    }

    public Filter[] getFilters() {
        return _filters;
    }

    public void setFilters(Filter[] filters) {
        _filters = filters;
    }

    public HttpProxyInfo[] getHttpProxys() {
        return _httpProxys;
    }

    public void setHttpProxys(HttpProxyInfo[] httpProxys) {
        _httpProxys = httpProxys;
    }

    /**
     * Returns the array under the field's name as it stands; the getter and setter pair here
     * defines the bean property name.
     */
    public DatabaseDriverInfo[] getJdbdDrivers() {
        return _jdbdDrivers;
    }

    public void setJdbdDrivers(DatabaseDriverInfo[] jdbdDrivers) {
        _jdbdDrivers = jdbdDrivers;
    }

    public ClientAdminPolicy[] getPolicies() {
        return _policies;
    }

    public void setPolicies(ClientAdminPolicy[] policies) {
        _policies = policies;
    }

    public Certificate[] getTrustCerts() {
        return _trustCerts;
    }

    /**
     * Accepts null, which leaves this part of the config empty.
     */
    public void setTrustCerts(Certificate[] trustCerts) {
        _trustCerts = trustCerts;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(ServerConfig.class, true);

    static {
        // Binds the bean to the XML type ServerConfig in the admin web service namespace.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "ServerConfig"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
