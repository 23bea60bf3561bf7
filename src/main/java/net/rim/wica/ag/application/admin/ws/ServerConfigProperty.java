/*
 * Names of the general server settings that getServerConfig reports and saveServerConfig takes
 * back. Type-safe enumeration exchanged through Axis, one canonical instance per string value, so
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
 * Each setting name is one registered string constant, and getValue gives the string that travels
 * on the wire.
 */
public class ServerConfigProperty implements Serializable {
    /**
     * The key this instance is registered under in _table_; toString, hashCode and readResolve all
     * come from it.
     */
    private String _value_;

    /**
     * Declared before the constants: static fields initialize in source order and each constructor
     * call below puts its instance into this table.
     */
    private static HashMap _table_ = new HashMap();

    /**
     * The Java name and its string differ in letter case. Lookup and the wire use the string
     * "ALLOW_SSL_BACKENDS", so fromValue("AllOW_SSL_BACKENDS") throws IllegalArgumentException.
     */
    public static final String _AllOW_SSL_BACKENDS = "ALLOW_SSL_BACKENDS";

    public static final String _ALLOW_UNSIGNED_APPS = "ALLOW_UNSIGNED_APPS";

    public static final String _SERVER_URL = "SERVER_URL";

    public static final String _SERVER_SECURE_URL = "SERVER_SECURE_URL";

    public static final String _SERVER_VERSION = "SERVER_VERSION";

    public static final String _PI_USERNAME = "PI_USERNAME";

    public static final String _PI_PASSWORD = "PI_PASSWORD";

    /**
     * Registers the instance under its value. A repeated string would overwrite the earlier entry,
     * which would break the one-instance-per-string rule that equals relies on.
     */
    protected ServerConfigProperty(String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    /**
     * The constants are built during class initialization, after _table_, so all seven are
     * registered before any lookup can run.
     */
    public static final ServerConfigProperty AllOW_SSL_BACKENDS = new ServerConfigProperty(_AllOW_SSL_BACKENDS);

    public static final ServerConfigProperty ALLOW_UNSIGNED_APPS = new ServerConfigProperty(_ALLOW_UNSIGNED_APPS);

    public static final ServerConfigProperty SERVER_URL = new ServerConfigProperty(_SERVER_URL);

    public static final ServerConfigProperty SERVER_SECURE_URL = new ServerConfigProperty(_SERVER_SECURE_URL);

    public static final ServerConfigProperty SERVER_VERSION = new ServerConfigProperty(_SERVER_VERSION);

    public static final ServerConfigProperty PI_USERNAME = new ServerConfigProperty(_PI_USERNAME);

    public static final ServerConfigProperty PI_PASSWORD = new ServerConfigProperty(_PI_PASSWORD);

    public String getValue() {
        return _value_;
    }

    /**
     * Exact, case-sensitive lookup; an unregistered string throws IllegalArgumentException.
     */
    public static ServerConfigProperty fromValue(String value) throws IllegalArgumentException {
        // Trace: fromValue("SERVER_URL") returns the SERVER_URL constant. fromValue("server_url")
        // or fromValue(null) gets null here and throws on the next line.
        ServerConfigProperty enumeration = (ServerConfigProperty) _table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    /**
     * Delegates to fromValue, with identical results and failures.
     */
    public static ServerConfigProperty fromString(String value) throws IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Identity is enough because _table_ keeps one instance per string and readResolve maps any
     * deserialized copy back to it.
     */
    public boolean equals(Object obj) {
        return (obj == this);
    }

    /**
     * Hashes the value string, which agrees with identity equals because each string has only one
     * instance.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    /**
     * Java deserialization creates a new object; this returns the registered constant instead. A
     * stream whose string is unknown fails with IllegalArgumentException.
     */
    public Object readResolve() throws ObjectStreamException {
        return fromValue(_value_);
    }

    /**
     * Factory that Axis calls; mechType is not used.
     */
    public static Serializer getSerializer(String mechType, Class _javaType, QName _xmlType) {
        return new EnumSerializer(_javaType, _xmlType);
    }

    public static Deserializer getDeserializer(String mechType, Class _javaType, QName _xmlType) {
        return new EnumDeserializer(_javaType, _xmlType);
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(ServerConfigProperty.class, true);

    static {
        // Sets the XML type ServerConfigProperty in the admin web service namespace.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "ServerConfigProperty"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
