/*
 * Criteria for getAllHttpProxies; a null field, or a null priority, does not narrow the search.
 * Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class HttpProxyFilter implements Serializable {
    private String _urlRegExpression;
    private String _user;
    private Integer _priority;
    private String _description;

    public HttpProxyFilter() {
    }

    public String getUrlRegExpression() {
        return _urlRegExpression;
    }

    public void setUrlRegExpression(String urlRegExpression) {
        _urlRegExpression = urlRegExpression;
    }

    public String getUser() {
        return _user;
    }

    public void setUser(String user) {
        _user = user;
    }

    public Integer getPriority() {
        return _priority;
    }

    public void setPriority(Integer priority) {
        _priority = priority;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(HttpProxyFilter.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "HttpProxyFilter"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
