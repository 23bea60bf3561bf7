/*
 * Fault of the publishing web service, with the FaultCode that says why a publication was refused.
 */
package net.rim.wica.ag.application.discovery.ws.publishing.v1;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;

public class PublishFault extends AxisFault implements Serializable {
    private FaultCode _code;

    public PublishFault() {
    }

    public FaultCode getCode() {
        return _code;
    }

    public void setCode(FaultCode code) {
        _code = code;
    }

    /**
     * Writes this fault into the SOAP fault detail, so the calling stub can rebuild it.
     */
    public void writeDetails(QName qname, SerializationContext context) throws IOException {
        context.serialize(qname, null, this);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(PublishFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "PublishFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
