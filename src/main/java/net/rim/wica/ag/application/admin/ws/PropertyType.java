/*
 * Value type of a GeneralSetting. Type-safe enumeration exchanged through Axis, one canonical
 * instance per string value, so equality is identity.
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

public class PropertyType implements Serializable {
    private String _value_;

    /**
     * Declared before the constants: static fields initialize in source order and each constructor
     * call below puts its instance into this table.
     */
    private static HashMap _table_ = new HashMap();

    public static final String _BOOLEAN = "BOOLEAN";

    public static final String _STRING = "STRING";

    protected PropertyType(String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final PropertyType BOOLEAN = new PropertyType(_BOOLEAN);

    public static final PropertyType STRING = new PropertyType(_STRING);

    public String getValue() {
        return _value_;
    }

    /**
     * Exact, case-sensitive lookup; an unregistered string throws IllegalArgumentException.
     */
    public static PropertyType fromValue(String value) throws IllegalArgumentException {
        PropertyType enumeration = (PropertyType) _table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    public static PropertyType fromString(String value) throws IllegalArgumentException {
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
    private static TypeDesc typeDesc = new TypeDesc(PropertyType.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "PropertyType"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
