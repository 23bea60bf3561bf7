/*
 * Fixed set of the Windows registry value types, each known by the name the Windows tools print.
 * As with RootKey, the constructor is private, so the constants are the only instances and
 * callers compare types with ==. REG_DWORD and REG_DWORD_LITTLE_ENDIAN name one Windows type but
 * are two distinct constants here; values read from the registry carry REG_DWORD.
 */
package net.rim.wica.ag.base.windows.registry;

/**
 * Type of a registry value.
 */
public final class ValueType {

	public static final ValueType REG_NONE = new ValueType("REG_NONE");

	public static final ValueType REG_SZ = new ValueType("REG_SZ");

	public static final ValueType REG_EXPAND_SZ = new ValueType("REG_EXPAND_SZ");

	public static final ValueType REG_BINARY = new ValueType("REG_BINARY");

	public static final ValueType REG_DWORD = new ValueType("REG_DWORD");

	public static final ValueType REG_DWORD_LITTLE_ENDIAN = new ValueType("REG_DWORD_LITTLE_ENDIAN");

	public static final ValueType REG_DWORD_BIG_ENDIAN = new ValueType("REG_DWORD_BIG_ENDIAN");

	public static final ValueType REG_MULTI_SZ = new ValueType("REG_MULTI_SZ");

	/**
	 * The types RegistryKey recognises by name when it reads a value.
	 */
	static final ValueType[] READABLE = { REG_NONE, REG_SZ, REG_EXPAND_SZ, REG_BINARY, REG_DWORD,
			REG_DWORD_BIG_ENDIAN, REG_MULTI_SZ };

	/**
	 * The type name
	 */
	private final String name;

	private ValueType(String name) {
		this.name = name;
	}

	/**
	 * Returns the name of this type.
	 * 
	 * @return the name of this type
	 */
	public String toString() {
		return name;
	}
}
