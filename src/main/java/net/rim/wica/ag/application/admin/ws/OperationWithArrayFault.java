/*
 * Admin web service fault for an array write that failed on one element: the fault code says why,
 * and arrayIndex says which element of the array the server refused.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class OperationWithArrayFault extends MDSFault implements Serializable {
    private int _arrayIndex;

    public OperationWithArrayFault() {
    }

    public OperationWithArrayFault(QName faultCode, String param, int arrayIndex) {
        super(faultCode, param);
        _arrayIndex = arrayIndex;
    }

    public int getArrayIndex() {
        return _arrayIndex;
    }

    public void setArrayIndex(int arrayIndex) {
        _arrayIndex = arrayIndex;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(OperationWithArrayFault.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "OperationWithArrayFault"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
