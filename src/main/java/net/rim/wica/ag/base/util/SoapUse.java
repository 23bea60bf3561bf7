/*
 * Type-safe enumeration of the SOAP body uses, LITERAL and ENCODED, with lookups by id and by
 * description that lead back to the shared constants. Each private constructor call registers its
 * instance in both static maps.
 */
package net.rim.wica.ag.base.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Use of SOAP encoding, which determines the encoding that WICA should use.
 * </p>
 * Reference: http://www.w3.org/TR/wsdl
 */
public class SoapUse
{
	// Supported Soap encodings
	//
	public static final SoapUse LITERAL = new SoapUse(0, "literal");
	public static final SoapUse ENCODED = new SoapUse(1, "encoded");

	/**
	 * These fields have no initializers on purpose. LITERAL and ENCODED are constructed first and
	 * create these maps through the lazy getters. An initializer declared here would run later and
	 * discard their entries.
	 */
	private static Map objectsById, objectsByDesc;

	private String _desc;  // String representation ("literal", "encoded")
	private int _id;       // Corresponding ID value, as defined in this class

	/**
	 * The constructor is defined as local only, to enforce the use of well-defined
	 * constant values.  External classes can access the static members defined in
	 * this class to get a SoapUse object.
	 */
	private SoapUse(int id, String desc)
	{
	    _id = id;
	    _desc = desc;

	    getObjectsByIdMap().put(new Integer(id), this);
	    getObjectByDescMap().put(desc, this);
	}

	public String toString()
	{
	    return _desc;
	}

	/**
	 * Equality is left to identity, which holds because the private constructor allows only the
	 * two constants to exist. The id serves as the hash.
	 */
	public int hashCode()
	{
	    return _id;
	}

	public int getId()
	{
	    return _id;
	}

	private static Map getObjectsByIdMap()
	{
	    if (objectsById == null) {
	        objectsById = new HashMap();
	    }
	    return objectsById;
	}
	private static Map getObjectByDescMap()
	{
	    if (objectsByDesc == null) {
	        objectsByDesc = new HashMap();
	    }
	    return objectsByDesc;
	}

	public static SoapUse findById(int id)
	{
	    Object obj = getObjectsByIdMap().get(new Integer(id));
	    return (obj == null ? null : (SoapUse)obj);
	}
	/**
	 * Case-sensitive; an unknown description gives null.
	 */
	public static SoapUse findByDesc(String desc)
	{
	    Object obj = getObjectByDescMap().get(desc);
	    return (obj == null ? null : (SoapUse)obj);
	}
}
