/*
 * Kind of a monitored message. Type-safe enumeration exchanged through Axis, one canonical instance
 * per string value, so equality is identity.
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
 * Each constant holds one string; that string is the key the constructor registers it under, and
 * toString, hashCode and readResolve all come from it.
 */
public class MsgType implements Serializable {
    private String _value_;

    /**
     * Declared before the constants: static fields initialize in source order and each constructor
     * call below puts its instance into this table.
     */
    private static HashMap _table_ = new HashMap();

    public static final String _APP_MESSAGE_REQUEST = "APP_MESSAGE_REQUEST";

    public static final String _APP_MESSAGE_RESPONSE = "APP_MESSAGE_RESPONSE";

    public static final String _FAULT_MESSAGE_RESPONSE = "FAULT_MESSAGE_RESPONSE";

    public static final String _ACK_MESSAGE_REQUEST = "ACK_MESSAGE_REQUEST";

    public static final String _ADMIN_MESSAGE_REQUEST = "ADMIN_MESSAGE_REQUEST";

    public static final String _UNKNOWN_MESSAGE_TYPE = "UNKNOWN_MESSAGE_TYPE";

    /**
     * Puts each new instance into _table_ under its value, so building a second instance with an
     * existing string would replace the earlier entry. The constructor is protected, so only this
     * class and its subclasses create values.
     */
    protected MsgType(String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    /**
     * The constants are built once during class initialization, after _table_ exists, so fromValue
     * finds all six as soon as the class is loaded.
     */
    public static final MsgType APP_MESSAGE_REQUEST = new MsgType(_APP_MESSAGE_REQUEST);

    public static final MsgType APP_MESSAGE_RESPONSE = new MsgType(_APP_MESSAGE_RESPONSE);

    public static final MsgType FAULT_MESSAGE_RESPONSE = new MsgType(_FAULT_MESSAGE_RESPONSE);

    public static final MsgType ACK_MESSAGE_REQUEST = new MsgType(_ACK_MESSAGE_REQUEST);

    public static final MsgType ADMIN_MESSAGE_REQUEST = new MsgType(_ADMIN_MESSAGE_REQUEST);

    public static final MsgType UNKNOWN_MESSAGE_TYPE = new MsgType(_UNKNOWN_MESSAGE_TYPE);

    public String getValue() {
        return _value_;
    }

    /**
     * Exact, case-sensitive lookup; an unregistered string throws IllegalArgumentException.
     */
    public static MsgType fromValue(String value) throws IllegalArgumentException {
        // A null or unregistered string finds no entry and returns null here. For example,
        // "ack_message_request" misses because keys are upper-case, and the next line turns the
        // miss into IllegalArgumentException.
        MsgType enumeration = (MsgType) _table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    public static MsgType fromString(String value) throws IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Comparing identity is enough because _table_ keeps one instance per string and readResolve
     * maps any Java-deserialized copy back to it.
     */
    public boolean equals(Object obj) {
        return (obj == this);
    }

    /**
     * Agrees with identity equals: equal objects are the same instance, so they share a value and
     * a hash.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    /**
     * Java deserialization builds a fresh object, and returning the registered instance keeps
     * identity equality. A stream carrying a string that is not in the table fails with
     * IllegalArgumentException from fromValue.
     */
    public Object readResolve() throws ObjectStreamException {
        return fromValue(_value_);
    }

    /**
     * Factory that Axis calls; mechType is not used, and the class and XML type are passed
     * straight to the Axis enum serializer.
     */
    public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
        return new EnumSerializer(_javaType, _xmlType);
    }

    public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
        return new EnumDeserializer(_javaType, _xmlType);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(MsgType.class, true);

    static {
        // Binds the class to the XML type MsgType in the namespace that the other admin types here
        // also use.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "MsgType"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
