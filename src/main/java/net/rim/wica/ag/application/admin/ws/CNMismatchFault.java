/*
 * Admin web service fault telling the caller that the common name does not match the server name;
 * it carries the AdminWSUtil fault code CN_MIS_MATCH unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class CNMismatchFault extends MDSFault implements Serializable {
    public CNMismatchFault() {
    }

    public CNMismatchFault(String param) {
        super(AdminWSUtil.CN_MIS_MATCH, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(CNMismatchFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "CNMismatchFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
