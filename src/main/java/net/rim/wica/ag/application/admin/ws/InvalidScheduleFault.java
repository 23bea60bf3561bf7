/*
 * Admin web service fault telling the caller that a schedule time or expiry does not make sense.
 * The server declares it and Axis rebuilds it on the client.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class InvalidScheduleFault extends MDSFault implements Serializable {
    public InvalidScheduleFault() {
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(InvalidScheduleFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "InvalidScheduleFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
