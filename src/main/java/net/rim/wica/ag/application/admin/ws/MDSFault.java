/*
 * Root of the admin web service faults: an AxisFault whose fault string and param carry the
 * message, optionally coded with one of the AdminWSUtil QNames. The param travels in the fault
 * detail, so a client stub rethrows the fault as the same class with the same code.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;

public class MDSFault extends AxisFault implements Serializable {
    private String _param;

    public MDSFault() {
    }

    public MDSFault(String param) {
        super(param);
        _param = param;
    }

    public MDSFault(QName faultCode, String param) {
        super(faultCode, param, null, null);
        _param = param;
    }

    public String getParam() {
        return _param;
    }

    public void setParam(String param) {
        _param = param;
    }

    /**
     * Writes this fault into the SOAP fault detail under the QName that the operation's fault
     * description gives, so the calling stub can rebuild the same fault class.
     */
    public void writeDetails(QName qname, SerializationContext context) throws IOException {
        context.serialize(qname, null, this);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(MDSFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "MDSFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
