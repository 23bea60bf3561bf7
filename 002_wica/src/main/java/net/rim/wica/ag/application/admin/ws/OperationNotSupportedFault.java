/*
 * Admin web service fault telling the caller that the server does not support the operation; it
 * carries the AdminWSUtil fault code OPER_NOT_SUPPORTED unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class OperationNotSupportedFault extends MDSFault implements Serializable {
    public OperationNotSupportedFault() {
    }

    public OperationNotSupportedFault(String param) {
        super(AdminWSUtil.OPER_NOT_SUPPORTED, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(OperationNotSupportedFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "OperationNotSupportedFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
