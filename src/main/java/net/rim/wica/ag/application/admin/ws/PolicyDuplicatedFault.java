/*
 * Admin web service fault telling the caller that a policy of that name exists already; it carries
 * the AdminWSUtil fault code POLICY_DUPLICATE unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class PolicyDuplicatedFault extends MDSFault implements Serializable {
    public PolicyDuplicatedFault() {
    }

    public PolicyDuplicatedFault(String param) {
        super(AdminWSUtil.POLICY_DUPLICATE, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(PolicyDuplicatedFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "PolicyDuplicatedFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
