/*
 * Admin web service fault telling the caller that the policy is assigned and cannot be deleted; it
 * carries the AdminWSUtil fault code POLICY_IN_USE unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class PolicyInUseFault extends MDSFault implements Serializable {
    public PolicyInUseFault() {
    }

    public PolicyInUseFault(String param) {
        super(AdminWSUtil.POLICY_IN_USE, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(PolicyInUseFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "PolicyInUseFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
