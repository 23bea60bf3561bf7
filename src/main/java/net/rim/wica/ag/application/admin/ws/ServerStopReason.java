/*
 * Defines a fixed set of server-stop reason constants that behave like an enumeration and can be
 * serialized, including as XML through Axis. Each constant is built once, and its constructor
 * records it in a static map keyed by its string value. fromValue and fromString look constants up
 * in that map, and readResolve uses the same lookup. Because of that lookup, there is exactly one
 * instance per value, so equality can be decided by identity.
 */
package net.rim.wica.ag.application.admin.ws;

/**
  * The ServerStopReason enumerates the possible reasons for shutting down the application server.
 */

public class ServerStopReason implements java.io.Serializable {
    private String _value_;
    /**
     * This map must be declared before the constants below. Static fields initialize in source
     * order, and each constant's constructor writes into this map. If the map were declared after
     * them, it would still be null when the first constant is built.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected ServerStopReason(String value) {
        _value_ = value;
        // If a second instance is created with the same value (possible from a subclass, since the
        // constructor is protected), it replaces the earlier entry in the map.
        _table_.put(_value_,this);
    }

    public static final String _NOT_AVAILABLE = "NOT_AVAILABLE";
    public static final String _STOP_BY_ADMIN = "STOP_BY_ADMIN";
    public static final String _STOP_ON_DB_ERROR = "STOP_ON_DB_ERROR";
    public static final String _STOP_BY_CONTAINER = "STOP_BY_CONTAINER";
    public static final ServerStopReason NOT_AVAILABLE = new ServerStopReason(_NOT_AVAILABLE);
    public static final ServerStopReason STOP_BY_ADMIN = new ServerStopReason(_STOP_BY_ADMIN);
    public static final ServerStopReason STOP_ON_DB_ERROR = new ServerStopReason(_STOP_ON_DB_ERROR);
    public static final ServerStopReason STOP_BY_CONTAINER = new ServerStopReason(_STOP_BY_CONTAINER);
    public String getValue() { return _value_;}
    public static ServerStopReason fromValue(String value)
          throws IllegalArgumentException {
        ServerStopReason enumeration = (ServerStopReason)
            _table_.get(value);
        // An unknown string or null is not a key in the map, so it gets an
        // IllegalArgumentException rather than a null result.
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static ServerStopReason fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Identity comparison is enough only because each value has a single instance in the map, and
     * readResolve keeps that true for deserialized objects.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * A deserialized copy is swapped for the canonical constant with the same value, so == and
     * equals keep working. An unrecognised value throws IllegalArgumentException.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        return
          new org.apache.axis.encoding.ser.EnumSerializer(
            _javaType, _xmlType);
        }
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        return
          new org.apache.axis.encoding.ser.EnumDeserializer(
            _javaType, _xmlType);
        }
    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ServerStopReason.class);
    static {
        // Sets the XML type name that Axis uses when it serializes or deserializes this type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://rim.net/wica/ag/application/admin/ws", "ServerStopReason"));
    }
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

}
