/*
 * One HTTP proxy rule: the URLs it applies to, the proxy to use and its credentials. Axis bean of
 * the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Holds one proxy rule. Unlike HttpProxyFilter, whose priority is a nullable Integer, this bean
 * uses a primitive int, so an unset priority reads 0 rather than null.
 */
public class HttpProxyInfo implements Serializable {
    private String _urlRegExpression;
    private String _proxyString;
    private String _user;
    /**
     * Kept as a plain String and exposed through a getter, so Axis writes it out with the rest of
     * the bean.
     */
    private String _password;
    private int _priority;
    private String _description;

    public HttpProxyInfo() {
    }

    /**
     * Fills the fields in this order: URL pattern, proxy string, user, password, priority,
     * description. Swapping two adjacent string arguments compiles without error, so check the
     * order when calling it.
     */
    public HttpProxyInfo(String urlRegExpression, String proxyString, String user, String password, int priority, String description) {
        _urlRegExpression = urlRegExpression;
        _proxyString = proxyString;
        _user = user;
        _password = password;
        _priority = priority;
        _description = description;
    }

    public String getUrlRegExpression() {
        return _urlRegExpression;
    }

    public void setUrlRegExpression(String urlRegExpression) {
        _urlRegExpression = urlRegExpression;
    }

    public String getProxyString() {
        return _proxyString;
    }

    public void setProxyString(String proxyString) {
        _proxyString = proxyString;
    }

    public String getUser() {
        return _user;
    }

    public void setUser(String user) {
        _user = user;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public int getPriority() {
        return _priority;
    }

    public void setPriority(int priority) {
        _priority = priority;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(HttpProxyInfo.class, true);

    static {
        // Registers the XML type name Axis uses for this bean.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "HttpProxyInfo"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis finds this static method by name to get the mapping.
        return typeDesc;
    }
}
