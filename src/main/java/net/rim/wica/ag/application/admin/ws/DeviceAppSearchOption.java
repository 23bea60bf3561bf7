/*
 * Fixed set of options for searching devices in relation to one application, exchanged with the
 * admin web service as strings and passed to Admin.findDevicesWithAppOption. The constants are
 * single instances that add themselves to a static table keyed by value while the class loads.
 * fromValue and readResolve return those instances, so equals may compare references. Axis uses
 * the static serializer, deserializer and type-description hooks to encode the type as an
 * enumeration.
 */
package net.rim.wica.ag.application.admin.ws;

import java.util.HashMap;

public class DeviceAppSearchOption implements java.io.Serializable {
    private String _value_;
    /**
     * Static fields run in declaration order, so this table must come before the constants whose
     * constructors write to it.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected DeviceAppSearchOption(String value) {
        // The constructor is protected, so only this class, subclasses and the package can create
        // values; an extra instance with an existing value overwrites the table entry and becomes
        // what fromValue returns.
        _value_ = value;
        _table_.put(_value_,this);
    }

    /**
     * Several values repeat those of AppSearchOption, but the two classes keep separate tables, so
     * a value resolves only within its own type.
     */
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
    public static final String _QUARANTINED = "QUARANTINED";
    public static final String _WITH_OLD_APP = "WITH_OLD_APP";
    public static final String _WITH_NEW_APP = "WITH_NEW_APP";
    public static final DeviceAppSearchOption APP_INSTALLED = new DeviceAppSearchOption(_APP_INSTALLED);
    public static final DeviceAppSearchOption ALERT = new DeviceAppSearchOption(_ALERT);
    public static final DeviceAppSearchOption ERROR = new DeviceAppSearchOption(_ERROR);
    public static final DeviceAppSearchOption ALERT_OR_ERROR = new DeviceAppSearchOption(_ALERT_OR_ERROR);
    public static final DeviceAppSearchOption BACKEND_ALERT = new DeviceAppSearchOption(_BACKEND_ALERT);
    public static final DeviceAppSearchOption BACKEND_ERROR = new DeviceAppSearchOption(_BACKEND_ERROR);
    public static final DeviceAppSearchOption BACKEND_ALERT_OR_ERROR = new DeviceAppSearchOption(_BACKEND_ALERT_OR_ERROR);
    public static final DeviceAppSearchOption MESSAGING_ALERT = new DeviceAppSearchOption(_MESSAGING_ALERT);
    public static final DeviceAppSearchOption MESSAGING_ERROR = new DeviceAppSearchOption(_MESSAGING_ERROR);
    public static final DeviceAppSearchOption MESSAGING_ALERT_OR_ERROR = new DeviceAppSearchOption(_MESSAGING_ALERT_OR_ERROR);
    public static final DeviceAppSearchOption QUARANTINED = new DeviceAppSearchOption(_QUARANTINED);
    public static final DeviceAppSearchOption WITH_OLD_APP = new DeviceAppSearchOption(_WITH_OLD_APP);
    public static final DeviceAppSearchOption WITH_NEW_APP = new DeviceAppSearchOption(_WITH_NEW_APP);

    public String getValue() { return _value_;}
    /**
     * Case-sensitive lookup: "WITH_OLD_APP" returns WITH_OLD_APP, while "with_old_app" or null
     * throws IllegalArgumentException.
     */
    public static DeviceAppSearchOption fromValue(String value)
          throws IllegalArgumentException {
        DeviceAppSearchOption enumeration = (DeviceAppSearchOption)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static DeviceAppSearchOption fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Reference equality holds up because lookups and deserialization both return the registered
     * instance.
     */
    @Override
	public boolean equals(Object obj) {return (obj == this);}
    @Override
	public int hashCode() { return toString().hashCode();}
    @Override
	public String toString() { return _value_;}
    /**
     * Called by Java serialization to swap a freshly read copy for the registered instance.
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
        new org.apache.axis.description.TypeDesc(DeviceAppSearchOption.class);

    static {
        // Attaches the XML type name in the service namespace; getTypeDesc exposes it to Axis.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://rim.net/wica/ag/application/admin/ws", "DeviceAppSearchOption"));
    }
    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

}
