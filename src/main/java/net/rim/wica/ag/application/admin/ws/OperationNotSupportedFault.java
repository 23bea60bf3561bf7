/*
 * Admin web service fault telling the caller that the server does not support the operation. The
 * server declares it and Axis rebuilds it on the client.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class OperationNotSupportedFault extends MDSFault implements Serializable {
    public OperationNotSupportedFault() {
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
