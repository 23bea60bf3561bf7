/*
 * Admin web service fault telling the caller that no policy matches the given id; it carries the
 * AdminWSUtil fault code POLICY_NOT_FOUND unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class PolicyNotFoundFault extends MDSFault implements Serializable {
    public PolicyNotFoundFault() {
    }

    public PolicyNotFoundFault(String param) {
        super(AdminWSUtil.POLICY_NOT_FOUND, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(PolicyNotFoundFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "PolicyNotFoundFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
