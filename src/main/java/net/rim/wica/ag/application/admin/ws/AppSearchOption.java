/*
 * Fixed set of application search choices, exchanged with the admin web service as plain strings.
 * Each constant is a single instance that registers itself by value in a static table as the class
 * loads. fromValue maps an incoming string back to that instance, and readResolve does the same
 * after Java deserialization, so identity comparison in equals stays correct. The getSerializer,
 * getDeserializer and getTypeDesc hooks let Axis encode the type as an enumeration under its XML
 * type name.
 */
package net.rim.wica.ag.application.admin.ws;

import java.util.HashMap;

public class AppSearchOption implements java.io.Serializable {
    private String _value_;
    /**
     * Must be declared before the constants: static fields initialize in text order, and each
     * constructor call below puts into this table, so moving it later would make class loading
     * fail with a NullPointerException.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected AppSearchOption(String value) {
        // Every instance registers itself; a second instance with an existing value replaces the
        // earlier table entry, so fromValue then returns the newer one.
        _value_ = value;
        _table_.put(_value_,this);
    }

    /**
     * Wire values; lookups are exact and case-sensitive, so these must match what the service
     * sends.
     */
    public static final String _ALL = "ALL";
    public static final String _URI_PATTERN = "URI_PATTERN";
    public static final String _NAME_PATTERN = "NAME_PATTERN";
    public static final String _ALERT = "ALERT";
    public static final String _ERROR = "ERROR";
    public static final String _ALERT_OR_ERROR = "ALERT_OR_ERROR";
    public static final String _BACKEND_ALERT = "BACKEND_ALERT";
    public static final String _BACKEND_ERROR = "BACKEND_ERROR";
    public static final String _BACKEND_ALERT_OR_ERROR = "BACKEND_ALERT_OR_ERROR";
    public static final String _MESSAGING_ALERT = "MESSAGING_ALERT";
    public static final String _MESSAGING_ERROR = "MESSAGING_ERROR";
    public static final String _MESSAGING_ALERT_OR_ERROR = "MESSAGING_ALERT_OR_ERROR";
    public static final String _QUARANTINED = "QUARANTINED";
    public static final String _QUARANTIEND_ON_DEVICES = "QUARANTIEND_ON_DEVICES";
    public static final String _WITH_ACTIVE_SUBSCRIPTION = "WITH_ACTIVE_SUBSCRIPTION";
    public static final AppSearchOption ALL = new AppSearchOption(_ALL);
    public static final AppSearchOption URI_PATTERN = new AppSearchOption(_URI_PATTERN);
    public static final AppSearchOption NAME_PATTERN = new AppSearchOption(_NAME_PATTERN);
    public static final AppSearchOption ALERT = new AppSearchOption(_ALERT);
    public static final AppSearchOption ERROR = new AppSearchOption(_ERROR);
    public static final AppSearchOption ALERT_OR_ERROR = new AppSearchOption(_ALERT_OR_ERROR);
    public static final AppSearchOption BACKEND_ALERT = new AppSearchOption(_BACKEND_ALERT);
    public static final AppSearchOption BACKEND_ERROR = new AppSearchOption(_BACKEND_ERROR);
    public static final AppSearchOption BACKEND_ALERT_OR_ERROR = new AppSearchOption(_BACKEND_ALERT_OR_ERROR);
    public static final AppSearchOption MESSAGING_ALERT = new AppSearchOption(_MESSAGING_ALERT);
    public static final AppSearchOption MESSAGING_ERROR = new AppSearchOption(_MESSAGING_ERROR);
    public static final AppSearchOption MESSAGING_ALERT_OR_ERROR = new AppSearchOption(_MESSAGING_ALERT_OR_ERROR);
    public static final AppSearchOption QUARANTINED = new AppSearchOption(_QUARANTINED);
    public static final AppSearchOption QUARANTIEND_ON_DEVICES = new AppSearchOption(_QUARANTIEND_ON_DEVICES);
    public static final AppSearchOption WITH_ACTIVE_SUBSCRIPTION = new AppSearchOption(_WITH_ACTIVE_SUBSCRIPTION);

    public String getValue() { return _value_;}
    /**
     * Plain map lookup: "ALERT" yields ALERT, while "alert", an unknown name or null finds no
     * entry and throws IllegalArgumentException without a message.
     */
    public static AppSearchOption fromValue(String value)
          throws IllegalArgumentException {
        AppSearchOption enumeration = (AppSearchOption)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static AppSearchOption fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Identity is enough because fromValue and readResolve always hand back the registered
     * instance.
     */
    @Override
	public boolean equals(Object obj) {return (obj == this);}
    /**
     * Hashes the value string, which stays consistent with equals because each value maps to one
     * instance.
     */
    @Override
	public int hashCode() { return toString().hashCode();}
    @Override
	public String toString() { return _value_;}
    /**
     * Replaces a deserialized copy with the registered instance; a value missing from the table
     * fails with IllegalArgumentException.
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
        new org.apache.axis.description.TypeDesc(AppSearchOption.class);

    static {
        // Pairs the service namespace with the type name; Axis reads it through getTypeDesc.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://rim.net/wica/ag/application/admin/ws", "AppSearchOption"));
    }
    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

}
