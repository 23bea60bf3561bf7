/*
 * Represents the fixed fault codes that publishing can report as canonical instances, looked up by
 * their string value, with Axis hooks that map each one to its XML enumeration. Each constructor
 * call registers its instance in _table_, and fromValue, fromString and readResolve consult that
 * map.
 */
package net.rim.wica.ag.application.discovery.ws.publishing.v1;

/**
 * Generated enum type: FaultCode.
 *
 */
public class FaultCode implements java.io.Serializable {
    private String _value_;
    /**
     * Must stay declared above the constants, because static fields initialize in order and each
     * constant's constructor puts itself into this map.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected FaultCode(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }
    public static final String _INVALID_VERSION = "INVALID_VERSION";
    public static final String _NO_COMPATIBLE_SERVER = "NO_COMPATIBLE_SERVER";
    public static final String _SOME_INCOMPATIBLE_SERVERS = "SOME_INCOMPATIBLE_SERVERS";
    public static final String _OTHER = "OTHER";
    public static final FaultCode INVALID_VERSION = new FaultCode(_INVALID_VERSION);
    public static final FaultCode NO_COMPATIBLE_SERVER = new FaultCode(_NO_COMPATIBLE_SERVER);
    public static final FaultCode SOME_INCOMPATIBLE_SERVERS = new FaultCode(_SOME_INCOMPATIBLE_SERVERS);
    public static final FaultCode OTHER = new FaultCode(_OTHER);
    public String getValue() { return _value_;}
    public static FaultCode fromValue(String value)
          throws IllegalArgumentException {
        FaultCode enumeration = (FaultCode)
            _table_.get(value);
        // Unknown and null values are rejected: fromValue("OTHER") returns OTHER, while
        // fromValue("other") throws.
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static FaultCode fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Identity equality holds because every instance is a registered constant and readResolve
     * replaces deserialized copies with those constants.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // Axis calls these hooks to write and read the enum as its string value, under the QName
        // set in typeDesc.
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
        new org.apache.axis.description.TypeDesc(FaultCode.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://rim.net/wica/ag/enterprise/discovery", "FaultCode"));
    }
    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
