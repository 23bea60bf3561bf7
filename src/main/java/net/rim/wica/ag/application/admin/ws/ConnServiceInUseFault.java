/*
 * Admin web service fault telling the caller that the connection service is still in use; it
 * carries the AdminWSUtil fault code CS_IN_USE unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class ConnServiceInUseFault extends MDSFault implements Serializable {
    public ConnServiceInUseFault() {
    }

    public ConnServiceInUseFault(String param) {
        super(AdminWSUtil.CS_IN_USE, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(ConnServiceInUseFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "ConnServiceInUseFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
