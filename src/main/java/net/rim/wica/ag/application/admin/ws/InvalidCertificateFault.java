/*
 * Admin web service fault telling the caller that a certificate or certificate chain is not valid;
 * it carries the AdminWSUtil fault code INVALID_CERT unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class InvalidCertificateFault extends MDSFault implements Serializable {
    public InvalidCertificateFault() {
    }

    public InvalidCertificateFault(String param) {
        super(AdminWSUtil.INVALID_CERT, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(InvalidCertificateFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "InvalidCertificateFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
