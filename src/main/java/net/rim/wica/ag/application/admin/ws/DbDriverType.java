/*
 * Fixed set of database driver kinds, sent to and from the admin web service as strings and built
 * as singleton constants that register themselves by value in a static table. fromValue and
 * readResolve map a string or a deserialized copy back to the registered instance, which is why
 * equals can compare by identity. The static hooks let Axis treat the type as an enumeration.
 */
package net.rim.wica.ag.application.admin.ws;

import java.util.HashMap;

public class DbDriverType implements java.io.Serializable {
    private String _value_;
    /**
     * Declared ahead of the constants so that it exists when their constructors register in it.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected DbDriverType(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _SQLSERVER = "SQLSERVER";
    public static final String _DB2 = "DB2";
    public static final String _ORACLE = "ORACLE";
    public static final String _SYBASE = "SYBASE";
    public static final String _OTHER = "OTHER";
    public static final DbDriverType SQLSERVER = new DbDriverType(_SQLSERVER);
    public static final DbDriverType DB2 = new DbDriverType(_DB2);
    public static final DbDriverType ORACLE = new DbDriverType(_ORACLE);
    public static final DbDriverType SYBASE = new DbDriverType(_SYBASE);
    public static final DbDriverType OTHER = new DbDriverType(_OTHER);

    public String getValue() { return _value_;}
    /**
     * Exact lookup: "ORACLE" returns ORACLE, but "Oracle" or any name outside the five values
     * throws IllegalArgumentException.
     */
    public static DbDriverType fromValue(String value)
          throws IllegalArgumentException {
        DbDriverType enumeration = (DbDriverType)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static DbDriverType fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    @Override
	public boolean equals(Object obj) {return (obj == this);}
    /**
     * Hashes the value string, matching identity equality because each value has a single
     * instance.
     */
    @Override
	public int hashCode() { return toString().hashCode();}
    @Override
	public String toString() { return _value_;}
    /**
     * Swaps a deserialized copy for the registered instance, keeping identity equality valid
     * across serialization.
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
        new org.apache.axis.description.TypeDesc(DbDriverType.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://rim.net/wica/ag/application/admin/ws", "DbDriverType"));
    }
    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

}
