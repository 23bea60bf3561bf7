/*
 * Fixed set of the Windows predefined registry root keys, each pairing its display name with the
 * numeric handle the Windows API uses for that root. The class is final and its constructor is
 * private, so the seven constants are the only instances and callers can compare keys with ==.
 * toString supplies the name for messages, and getValue exposes the handle to code in this
 * package.
 */
package net.rim.wica.ag.base.windows.registry;

/**
 * Root windows Key 
 */
public final class RootKey {

	/**
	 * HKEY_CLASSES_ROOT key
	 */
	public static final RootKey HKEY_CLASSES_ROOT = new RootKey("HKEY_CLASSES_ROOT", 0x80000000);

	/**
	 * HKEY_CURRENT_USER key
	 */
	public static final RootKey HKEY_CURRENT_USER = new RootKey("HKEY_CURRENT_USER", 0x80000001);

	/**
	 * HKEY_LOCAL_MACHINE key
	 */
	public static final RootKey HKEY_LOCAL_MACHINE = new RootKey("HKEY_LOCAL_MACHINE", 0x80000002);

	/**
	 * HKEY_USERS key
	 */
	public static final RootKey HKEY_USERS = new RootKey("HKEY_USERS", 0x80000003);

	/**
	 * HKEY_CURRENT_CONFIG key
	 */
	public static final RootKey HKEY_CURRENT_CONFIG = new RootKey("HKEY_CURRENT_CONFIG", 0x80000005);

	/**
	 * HKEY_PERFORMANCE_DATA key
	 */
	public static final RootKey HKEY_PERFORMANCE_DATA = new RootKey("HKEY_PERFORMANCE_DATA", 0x80000004);

	/**
	 * HKEY_DYN_DATA key
	 */
	public static final RootKey HKEY_DYN_DATA = new RootKey("HKEY_DYN_DATA", 0x80000006);

	/**
	 * The key value
	 */
	private final int value;

	/**
	 * The key name
	 */
	private final String name;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            the name of this key
	 * @param value
	 *            the value of this key
	 */
	private RootKey(String name, int value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Value getter.
	 * 
	 * @return the key value
	 */
	protected int getValue() {
		// Hex constants above 0x7FFFFFFF wrap to negative Java ints, e.g. 0x80000000 is
		// Integer.MIN_VALUE, but the 32-bit pattern returned is unchanged.
		return value;
	}

	/**
	 * Returns a string representation of this key.
	 * 
	 * @return a string representation of this key
	 */
	public String toString() {
		return name;
	}
}
