/*
 * Fault of the provisioning web service for a bundle file that cannot be fetched or read.
 */
package net.rim.wica.ag.application.provisioning.ws;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;

public class ProvisioningFileFault extends AxisFault implements Serializable {
    public ProvisioningFileFault() {
    }

    /**
     * Writes this fault into the SOAP fault detail, so the calling stub can rebuild it.
     */
    public void writeDetails(QName qname, SerializationContext context) throws IOException {
        context.serialize(qname, null, this);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(ProvisioningFileFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/provisioning/ws", "ProvisioningFileFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
