/*
 * Information a server registers with the v1 inquiry service.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class ServerInfo implements Serializable {

    public ServerInfo() {
    }


    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(ServerInfo.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "ServerInfo"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
