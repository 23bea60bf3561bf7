/*
 * Security applied to a monitored message. Type-safe enumeration exchanged through Axis, one
 * canonical instance per string value, so equality is identity.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.EnumDeserializer;
import org.apache.axis.encoding.ser.EnumSerializer;

public class MsgSecurityMode implements Serializable {
    private String _value_;

    /**
     * Declared before the constants: static fields initialize in source order and each constructor
     * call below puts its instance into this table.
     */
    private static HashMap _table_ = new HashMap();

    public static final String _UNSECURED = "UNSECURED";

    public static final String _SIGNED_ONLY = "SIGNED_ONLY";

    public static final String _ENCRYPTED_AND_SIGNED = "ENCRYPTED_AND_SIGNED";

    protected MsgSecurityMode(String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final MsgSecurityMode UNSECURED = new MsgSecurityMode(_UNSECURED);

    public static final MsgSecurityMode SIGNED_ONLY = new MsgSecurityMode(_SIGNED_ONLY);

    public static final MsgSecurityMode ENCRYPTED_AND_SIGNED = new MsgSecurityMode(_ENCRYPTED_AND_SIGNED);

    public String getValue() {
        return _value_;
    }

    /**
     * Exact, case-sensitive lookup; an unregistered string throws IllegalArgumentException.
     */
    public static MsgSecurityMode fromValue(String value) throws IllegalArgumentException {
        MsgSecurityMode enumeration = (MsgSecurityMode) _table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    public static MsgSecurityMode fromString(String value) throws IllegalArgumentException {
        return fromValue(value);
    }

    public boolean equals(Object obj) {
        return (obj == this);
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    public Object readResolve() throws ObjectStreamException {
        return fromValue(_value_);
    }

    public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
        return new EnumSerializer(_javaType, _xmlType);
    }

    public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
        return new EnumDeserializer(_javaType, _xmlType);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(MsgSecurityMode.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "MsgSecurityMode"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
