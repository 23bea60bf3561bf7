/*
 * Holds one registry entry as a name, a ValueType tag and an untyped data object, and renders it
 * as text. The defaults are an empty name, REG_SZ and null data. The typed constructors pick the
 * tag from the Java type: boolean, int and long become REG_DWORD, while byte, float and double
 * become REG_BINARY, each boxed into its wrapper. The primitive setData overloads only box the
 * value and delegate to setData(Object), so they never change the tag; call setType separately
 * when the kind of data changes.
 */
package net.rim.wica.ag.base.windows.registry;

/**
 * Encapsulates a Srting, DWORD, or Binary Keys name, type, and data.
 */
public class RegistryValue {

	/**
	 * Key name
	 */
	private String name = "";

	/**
	 * Key type
	 */
	private ValueType type = ValueType.REG_SZ;

	/**
	 * Key data
	 */
	private Object data = null;

	/**
	 * Default constructor
	 */
	public RegistryValue() {
		// Do nothing
	}

	/**
	 * Value only constructor.
	 */
	public RegistryValue(Object data) {
		// Only the data is set here; the name stays empty and the type stays REG_SZ.
		this.data = data;
	}

	/**
	 * Name and data constructor. Type is set to ValueType.REG_SZ.
	 * <p/>
	 * Store values using the named data accessors if type is other then
	 * ValueType.REG_SZ.
	 * 
	 * @param name
	 *            the name of the entry
	 * @param data
	 *            the value for the named entry
	 */
	public RegistryValue(String name, Object data) {
		// The type keeps its REG_SZ default, so non-string data passed in here is printed by
		// toString through the string branch.
		this.name = name;
		this.data = data;
	}

	/**
	 * Name, type, and data constructor.
	 * 
	 * @param name
	 *            the name of the entry
	 * @param type
	 *            the type of the entry
	 * @param data
	 *            the value for the named entry
	 */
	public RegistryValue(String name, ValueType type, Object data) {
		this.name = name;
		this.type = type;
		this.data = data;
	}

	/**
	 * Boolean constructor.
	 * 
	 * @param name
	 *            the name of the entry
	 * @param data
	 *            the boolean value for the named entry
	 */
	public RegistryValue(String name, boolean data) {
		// A boxed Boolean tagged REG_DWORD prints as true or false, because the DWORD branch of
		// toString calls the data's own toString.
		this(name, ValueType.REG_DWORD, new Boolean(data));
	}

	/**
	 * Byte constructor.
	 * 
	 * @param name
	 *            the name of the entry
	 * @param data
	 *            the byte value for the named entry
	 */
	public RegistryValue(String name, byte data) {
		this(name, ValueType.REG_BINARY, new Byte(data));
	}

	/**
	 * Integer constructor.
	 * 
	 * @param name
	 *            the name of the entry
	 * @param data
	 *            the int value for the named entry
	 */
	public RegistryValue(String name, int data) {
		this(name, ValueType.REG_DWORD, new Integer(data));
	}

	/**
	 * Long constructor.
	 * 
	 * @param name
	 *            the name of the entry
	 * @param data
	 *            the long value for the named entry
	 */
	public RegistryValue(String name, long data) {
		this(name, ValueType.REG_DWORD, new Long(data));
	}

	/**
	 * Float constructor.
	 * 
	 * @param name
	 *            the name of the entry
	 * @param data
	 *            the float value for the named entry
	 */
	public RegistryValue(String name, float data) {
		this(name, ValueType.REG_BINARY, new Float(data));
	}

	/**
	 * Double constructor.
	 * 
	 * @param name
	 *            the name of the entry
	 * @param data
	 *            the double value for the named entry
	 */
	public RegistryValue(String name, double data) {
		this(name, ValueType.REG_BINARY, new Double(data));
	}

	/**
	 * Name getter.
	 * 
	 * @return the name of the entry
	 */
	public String getName() {
		return name;
	}

	/**
	 * Name setter.
	 * 
	 * @param name
	 *            the name of the entry
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Type getter.
	 * 
	 * @return the type of the entry
	 */
	public ValueType getType() {
		return type;
	}

	/**
	 * Type setter.
	 * 
	 * @param type
	 *            the type of the entry
	 */
	public void setType(ValueType type) {
		this.type = type;
	}

	/**
	 * Data getter.
	 * 
	 * @return the object data for this entry
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Data setter.
	 * 
	 * @param data
	 *            Object the data for this entry
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Data setter.
	 * 
	 * @param data
	 *            the byte value to be stored in the entry
	 */
	public void setData(byte data) {
		setData(new Byte(data));
	}

	/**
	 * Data setter.
	 * 
	 * @param data
	 *            the boolean value to be stored in the entry
	 */
	public void setData(boolean data) {
		setData(new Boolean(data));
	}

	/**
	 * Data setter.
	 * 
	 * @param data
	 *            the integer value to be stored in the entry
	 */
	public void setData(int data) {
		setData(new Integer(data));
	}

	/**
	 * Data setter.
	 * 
	 * @param data
	 *            the long value to be stored in the entry
	 */
	public void setData(long data) {
		setData(new Long(data));
	}

	/**
	 * Data setter.
	 * 
	 * @param data
	 *            the float value to be stored in the entry
	 */
	public void setData(float data) {
		setData(new Float(data));
	}

	/**
	 * Data setter.
	 * 
	 * @param data
	 *            the double value to be stored in the entry
	 */
	public void setData(double data) {
		setData(new Double(data));
	}

	/**
	 * Returns the RegistryValue as a string in the form:
	 * "name:type:dataAsString".
	 * 
	 * @return this RegistryValue as a string
	 */
	public String toString() {
		// Null name or data is rejected before any formatting, so a value made with the default or
		// the value-only constructor cannot be printed until the missing part is set.
		if (name == null || data == null)
			throw new NullPointerException("Neither name not data may be null");

		// This placeholder is kept when the type matches none of the three branches below.
		String dataval = "<no data>";
		// For the string kinds and the DWORD kinds alike, the data object's own toString supplies
		// the text, e.g. an Integer 80 prints as 80.
		if (type == ValueType.REG_SZ || type == ValueType.REG_EXPAND_SZ || type == ValueType.REG_MULTI_SZ) {
			dataval = data.toString();
		} else if (type == ValueType.REG_DWORD || type == ValueType.REG_DWORD_LITTLE_ENDIAN || type == ValueType.REG_DWORD_BIG_ENDIAN) {
			dataval = data.toString();
		} else if (type == ValueType.REG_NONE || type == ValueType.REG_BINARY) {
			StringBuffer sb = new StringBuffer();
			// For REG_NONE and REG_BINARY byte[] data has each byte printed as a
			// signed decimal with a leading space, so {1, -2} becomes " 1 -2".
			// Other data, such as a boxed number, uses its own toString.
			if (data instanceof byte[]) {
				byte b[] = (byte[]) data;
				for (int index = 0; index < b.length; index++) {
					sb.append(" " + Byte.toString(b[index]));
				}
				dataval = sb.toString();
			} else {
				dataval = data.toString();
			}
		}
		// The name, the type's text and the data text are joined with colons, e.g. name Port with
		// Integer 80 under REG_DWORD gives Port, then the type text, then 80.
		return name + ":" + type.toString() + ":" + dataval;
	}
}
