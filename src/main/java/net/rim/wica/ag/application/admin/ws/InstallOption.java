/*
 * Type-safe enumeration of install targets exchanged through Apache Axis, with one canonical
 * instance per string value. Each constructor call registers its instance in a static table.
 * fromValue, fromString and readResolve all consult that table, so equality can rely on identity.
 * The serializer hooks and the type descriptor bind the class to its XML type.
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

public class InstallOption implements Serializable {
	private String _value_;

	/**
	 * This field must stay declared before the constants, because static initializers run in
	 * source order. The constructor writes to this map, which would still be null if the constants
	 * were created first.
	 */
	private static HashMap _table_ = new HashMap();

	public static final String _ALL_DEVICES = "ALL_DEVICES";

	public static final String _PIN = "PIN";

	public static final String _WITHOUT_APP = "WITHOUT_APP";

	protected InstallOption(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final InstallOption ALL_DEVICES = new InstallOption(
			_ALL_DEVICES);

	public static final InstallOption PIN = new InstallOption(_PIN);

	public static final InstallOption WITHOUT_APP = new InstallOption(
			_WITHOUT_APP);

	public String getValue() {
		return _value_;
	}

	/**
	 * The lookup is exact and case-sensitive: "PIN" returns PIN, while "pin" or any unregistered
	 * string throws IllegalArgumentException.
	 */
	public static InstallOption fromValue(String value)
			throws IllegalArgumentException {
		InstallOption enumeration = (InstallOption) _table_.get(value);
		if (enumeration == null)
			throw new IllegalArgumentException();
		return enumeration;
	}

	public static InstallOption fromString(String value)
			throws IllegalArgumentException {
		return fromValue(value);
	}

	/**
	 * Comparing by identity is enough because readResolve maps every deserialized copy back to the
	 * registered instance.
	 */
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

	public static Serializer getSerializer(String mechType, Class _javaType,
			QName _xmlType) {
		return new EnumSerializer(_javaType, _xmlType);
	}

	public static Deserializer getDeserializer(String mechType,
			Class _javaType, QName _xmlType) {
		return new EnumDeserializer(_javaType, _xmlType);
	}

	// Type metadata
	private static TypeDesc typeDesc = new TypeDesc(InstallOption.class);

	static {
		typeDesc.setXmlType(new QName(
				"http://rim.net/wica/ag/application/admin/ws", "InstallOption"));

	}

	/**
	 * Return type metadata object
	 */
	public static TypeDesc getTypeDesc() {
		return typeDesc;
	}

}
