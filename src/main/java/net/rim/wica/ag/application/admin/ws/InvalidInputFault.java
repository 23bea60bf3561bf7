/*
 * Fault raised for bad input, coded AdminWSUtil.INVALID_INPUT unless the caller supplies another
 * QName.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class InvalidInputFault extends MDSFault implements Serializable{
    
    /**
     * Needed by Axis to rebuild the fault on the client from the SOAP fault detail.
     */
    public InvalidInputFault() {
    }

    public InvalidInputFault(String param) {
        super(AdminWSUtil.INVALID_INPUT, param);
    }
    
    public InvalidInputFault(QName invalidInputFaultCode, String param) {
        super(invalidInputFaultCode, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(InvalidInputFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "InvalidInputFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }

}
