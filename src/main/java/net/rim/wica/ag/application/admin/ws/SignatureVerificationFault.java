/*
 * Admin web service fault telling the caller that the application signature could not be verified.
 * The server declares it and Axis rebuilds it on the client.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class SignatureVerificationFault extends MDSFault implements Serializable {
    public SignatureVerificationFault() {
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(SignatureVerificationFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "SignatureVerificationFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
