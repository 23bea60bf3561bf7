/*
 * Admin web service fault telling the caller that the application is still installed on devices; it
 * carries the AdminWSUtil fault code APP_IN_USE unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class AppInUseFault extends MDSFault implements Serializable {
    public AppInUseFault() {
    }

    public AppInUseFault(String param) {
        super(AdminWSUtil.APP_IN_USE, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(AppInUseFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "AppInUseFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
