/*
 * Admin web service fault telling the caller that the application signature could not be verified;
 * it carries the AdminWSUtil fault code SIGNINATURE_VERIFICATION unless built empty for
 * deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class SignatureVerificationFault extends MDSFault implements Serializable {
    public SignatureVerificationFault() {
    }

    public SignatureVerificationFault(String param) {
        super(AdminWSUtil.SIGNINATURE_VERIFICATION, param);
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
