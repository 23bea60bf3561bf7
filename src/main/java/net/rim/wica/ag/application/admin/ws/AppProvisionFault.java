/*
 * Admin web service fault telling the caller that provisioning an application to devices failed; it
 * carries the AdminWSUtil fault code APP_PROVISION unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class AppProvisionFault extends MDSFault implements Serializable {
    public AppProvisionFault() {
    }

    public AppProvisionFault(String param) {
        super(AdminWSUtil.APP_PROVISION, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(AppProvisionFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "AppProvisionFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
