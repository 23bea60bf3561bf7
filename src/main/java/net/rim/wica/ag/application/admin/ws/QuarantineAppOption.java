/*
 * Devices on which an application is quarantined, by the state of the application on them.
 * Type-safe enumeration exchanged through Axis, one canonical instance per string value, so
 * equality is identity.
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
 * Each option is a single string constant. No code here derives ALERT_OR_ERROR, or the BACKEND and
 * MESSAGING variants, from ALERT and ERROR; each one is a separate entry that is matched only by
 * its full string.
 */
public class QuarantineAppOption implements Serializable {
    /**
     * The wire string, which is also this instance's key in _table_ and the source of toString and
     * hashCode.
     */
    private String _value_;

    /**
     * Declared before the constants: static fields initialize in source order and each constructor
     * call below puts its instance into this table.
     */
    private static HashMap _table_ = new HashMap();

    public static final String _APP_INSTALLED = "APP_INSTALLED";

    public static final String _ALERT = "ALERT";

    public static final String _ERROR = "ERROR";

    public static final String _ALERT_OR_ERROR = "ALERT_OR_ERROR";

    public static final String _BACKEND_ALERT = "BACKEND_ALERT";

    public static final String _BACKEND_ERROR = "BACKEND_ERROR";

    public static final String _BACKEND_ALERT_OR_ERROR = "BACKEND_ALERT_OR_ERROR";

    public static final String _MESSAGING_ALERT = "MESSAGING_ALERT";

    public static final String _MESSAGING_ERROR = "MESSAGING_ERROR";

    public static final String _MESSAGING_ALERT_OR_ERROR = "MESSAGING_ALERT_OR_ERROR";

    public static final String _ALL = "ALL";

    /**
     * Registers the instance under its value; reusing a string already in _table_ would overwrite
     * that entry and leave two objects with the same value. Being protected keeps creation inside
     * this class and its subclasses.
     */
    protected QuarantineAppOption(String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    /**
     * All eleven constants are created during class initialization in this order, each after
     * _table_ exists, so every one of them can be looked up once the class has loaded.
     */
    public static final QuarantineAppOption APP_INSTALLED = new QuarantineAppOption(_APP_INSTALLED);

    public static final QuarantineAppOption ALERT = new QuarantineAppOption(_ALERT);

    public static final QuarantineAppOption ERROR = new QuarantineAppOption(_ERROR);

    public static final QuarantineAppOption ALERT_OR_ERROR = new QuarantineAppOption(_ALERT_OR_ERROR);

    public static final QuarantineAppOption BACKEND_ALERT = new QuarantineAppOption(_BACKEND_ALERT);

    public static final QuarantineAppOption BACKEND_ERROR = new QuarantineAppOption(_BACKEND_ERROR);

    public static final QuarantineAppOption BACKEND_ALERT_OR_ERROR = new QuarantineAppOption(_BACKEND_ALERT_OR_ERROR);

    public static final QuarantineAppOption MESSAGING_ALERT = new QuarantineAppOption(_MESSAGING_ALERT);

    public static final QuarantineAppOption MESSAGING_ERROR = new QuarantineAppOption(_MESSAGING_ERROR);

    public static final QuarantineAppOption MESSAGING_ALERT_OR_ERROR = new QuarantineAppOption(_MESSAGING_ALERT_OR_ERROR);

    public static final QuarantineAppOption ALL = new QuarantineAppOption(_ALL);

    public String getValue() {
        return _value_;
    }

    /**
     * Exact, case-sensitive lookup; an unregistered string throws IllegalArgumentException.
     */
    public static QuarantineAppOption fromValue(String value) throws IllegalArgumentException {
        // Trace: fromValue("BACKEND_ALERT_OR_ERROR") returns the BACKEND_ALERT_OR_ERROR constant.
        // fromValue("Alert") or fromValue(null) finds nothing, and the check below throws
        // IllegalArgumentException.
        QuarantineAppOption enumeration = (QuarantineAppOption) _table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    /**
     * Delegates to fromValue, so it returns the same results and throws the same exception.
     */
    public static QuarantineAppOption fromString(String value) throws IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Identity comparison holds only because there is one registered instance per string and
     * readResolve swaps any deserialized copy for it.
     */
    public boolean equals(Object obj) {
        return (obj == this);
    }

    /**
     * Hashes the value string, which agrees with identity equals because each string has one
     * instance.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    /**
     * Replaces the object that Java deserialization creates with the canonical constant. A value
     * that is not registered throws IllegalArgumentException.
     */
    public Object readResolve() throws ObjectStreamException {
        return fromValue(_value_);
    }

    /**
     * Called by Axis to get a serializer; mechType is not used.
     */
    public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
        return new EnumSerializer(_javaType, _xmlType);
    }

    public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
        return new EnumDeserializer(_javaType, _xmlType);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(QuarantineAppOption.class, true);

    static {
        // Sets the XML type QuarantineAppOption in the admin web service namespace.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "QuarantineAppOption"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
