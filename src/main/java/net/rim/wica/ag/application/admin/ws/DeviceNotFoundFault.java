/*
 * Admin web service fault telling the caller that no device matches the given PIN; it carries the
 * AdminWSUtil fault code DEVICE_NOT_FOUND unless built empty for deserialization.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class DeviceNotFoundFault extends MDSFault implements Serializable {
    public DeviceNotFoundFault() {
    }

    public DeviceNotFoundFault(String param) {
        super(AdminWSUtil.DEVICE_NOT_FOUND, param);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(DeviceNotFoundFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "DeviceNotFoundFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
