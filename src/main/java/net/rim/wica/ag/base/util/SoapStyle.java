/*
 * Type-safe enumeration of the two WSDL SOAP binding styles, RPC and DOCUMENT. Each private
 * constructor call registers the new instance in two static maps, one keyed by numeric id and one
 * by description. findById and findByDesc use these maps to turn stored or parsed values back into
 * the shared constants.
 */
package net.rim.wica.ag.base.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to describe the style of a SOAP request and is defined by the $style attribute
 * of the $operation element.
 * </p>
 * Reference: http://www.w3.org/TR/wsdl
 */
public class SoapStyle
{
	// Supported Soap styles.
	//
	public static final SoapStyle RPC      = new SoapStyle(0 , "rpc");
	public static final SoapStyle DOCUMENT = new SoapStyle(1 , "document");

	/**
	 * These fields have no initializers on purpose. The constants above are built first during
	 * static initialization and create the maps through the lazy getters. An initializer here
	 * would run afterwards and replace the maps that hold their entries.
	 */
	private static Map objectsById, objectsByDesc;

	private String _desc;  // String representation ("rpc", "document")
	private int _id;       // Corresponding ID value, as defined in this class

	/**
	 * The constructor is defined as local only, to enforce the use of well-defined
	 * constant values.  External classes can access the static members defined in
	 * this class to get a SoapStyle object.
	 */
	private SoapStyle(int id, String desc)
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

	public static SoapStyle findById(int id)
	{
	    Object obj = getObjectsByIdMap().get(new Integer(id));
	    return (obj == null ? null : (SoapStyle)obj);
	}
	/**
	 * Lookup is case-sensitive: "document" finds DOCUMENT, but "Document" or an unknown text gives
	 * null.
	 */
	public static SoapStyle findByDesc(String desc)
	{
	    Object obj = getObjectByDescMap().get(desc);
	    return (obj == null ? null : (SoapStyle)obj);
	}
}
