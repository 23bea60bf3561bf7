/*
 * Device search choices of the admin web service. Type-safe enumeration exchanged through Axis, one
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

/**
 * Works as a type-safe enumeration. The constructor is protected, and each constant registers
 * itself in _table_ as it is created, so fromValue, readResolve and the Axis deserializer all map
 * a string back to that one instance.
 */
public class DeviceSearchOption implements Serializable {
    /**
     * The wire string: it is the key in _table_ and the result of both getValue and toString.
     */
    private String _value_;

    /**
     * Declared before the constants: static fields initialize in source order and each constructor
     * call below puts its instance into this table.
     */
    private static HashMap _table_ = new HashMap();

    public static final String _REGISTERED = "REGISTERED";

    public static final String _ONLINE = "ONLINE";

    public static final String _OFFLINE = "OFFLINE";

    public static final String _LOW_MEMORY = "LOW_MEMORY";

    public static final String _WITH_CLIENT_ADMIN_POLICY = "WITH_CLIENT_ADMIN_POLICY";

    public static final String _WITHOUT_CLIENT_ADMIN_POLICY = "WITHOUT_CLIENT_ADMIN_POLICY";

    public static final String _WITHOUT_APP = "WITHOUT_APP";

    public static final String _CONNECT_VIA_CONN_SERVICE = "CONNECT_VIA_CONN_SERVICE";

    /**
     * A later instance built with the same value replaces the earlier one in _table_; fromValue
     * would then return the newer object while the constant still holds the older one.
     */
    protected DeviceSearchOption(String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final DeviceSearchOption REGISTERED = new DeviceSearchOption(_REGISTERED);

    public static final DeviceSearchOption ONLINE = new DeviceSearchOption(_ONLINE);

    public static final DeviceSearchOption OFFLINE = new DeviceSearchOption(_OFFLINE);

    public static final DeviceSearchOption LOW_MEMORY = new DeviceSearchOption(_LOW_MEMORY);

    public static final DeviceSearchOption WITH_CLIENT_ADMIN_POLICY = new DeviceSearchOption(_WITH_CLIENT_ADMIN_POLICY);

    public static final DeviceSearchOption WITHOUT_CLIENT_ADMIN_POLICY = new DeviceSearchOption(_WITHOUT_CLIENT_ADMIN_POLICY);

    public static final DeviceSearchOption WITHOUT_APP = new DeviceSearchOption(_WITHOUT_APP);

    public static final DeviceSearchOption CONNECT_VIA_CONN_SERVICE = new DeviceSearchOption(_CONNECT_VIA_CONN_SERVICE);

    public String getValue() {
        return _value_;
    }

    /**
     * Exact, case-sensitive lookup; an unregistered string throws IllegalArgumentException.
     */
    public static DeviceSearchOption fromValue(String value) throws IllegalArgumentException {
        // A value that is not a registered key, including null, gets null back from the map and
        // then causes the throw below.
        DeviceSearchOption enumeration = (DeviceSearchOption) _table_.get(value);
        // For example, "ONLINE" returns ONLINE, but "online" throws because the keys are compared
        // case-sensitively.
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    public static DeviceSearchOption fromString(String value) throws IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Identity comparison is correct only because fromValue and readResolve keep a single instance
     * per value.
     */
    public boolean equals(Object obj) {
        return (obj == this);
    }

    /**
     * Hashes the value string, which stays consistent with identity equality while only one
     * instance exists per value.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    /**
     * Java deserialization creates a fresh object, and swapping it for the registered instance
     * keeps == comparisons true. An unknown value escapes as an IllegalArgumentException.
     */
    public Object readResolve() throws ObjectStreamException {
        return fromValue(_value_);
    }

    /**
     * Axis calls these static factories by name; its enum serializer and deserializer go through
     * getValue and fromString.
     */
    public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
        return new EnumSerializer(_javaType, _xmlType);
    }

    public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
        return new EnumDeserializer(_javaType, _xmlType);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(DeviceSearchOption.class, true);

    static {
        // Registers the XML type name for this enumeration.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "DeviceSearchOption"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
