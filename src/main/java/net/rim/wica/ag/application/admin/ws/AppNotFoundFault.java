/*
 * Admin web service fault telling the caller that no application matches the given id or URI; it
 * carries the AdminWSUtil fault code APP_NOT_FOUND unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class AppNotFoundFault extends MDSFault implements Serializable {
    public AppNotFoundFault() {
    }

    public AppNotFoundFault(String param) {
        super(AdminWSUtil.APP_NOT_FOUND, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(AppNotFoundFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "AppNotFoundFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
