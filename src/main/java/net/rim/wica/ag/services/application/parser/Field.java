/*
 * Holds the parsed description of one data field: its name, array flag, default value, order,
 * qualified name, resolved XSD type, component name, binding path and several flags.
 * setTypeFromWica turns a type keyword into an XSD QName through a static map that every
 * constructor fills, and derives the component and enumeration flags from that same keyword.
 * Copies are made through the copy constructor, which clone wraps. The parent component name and
 * URI-query flag are package-private, so only classes in this package can set them.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.HashMap;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.util.Constants;

public class Field
{
  public static final String        WICA_STRING_TYPE            = "string";

  public static final String        WICA_INT_TYPE               = "integer";

  public static final String        WICA_LONG_TYPE              = "long";

  public static final String        WICA_DECIMAL_TYPE           = "decimal";

  public static final String        WICA_BOOLEAN_TYPE           = "boolean";

  public static final String        WICA_DATE_TYPE              = "date";

  public static final String        WICA_DATA_TYPE              = "data";

  public static final String        WICA_ENUM_TYPE              = "enumeration";

  public static final String        WICA_BYTE_TYPE              = "byte";

  public static final String        WICA_BINARY_TYPE            = "binary";

  /**
   * Shared by all instances and keyed by lowercase type keyword; both constructors write the same
   * ten entries, so the map is complete as soon as any Field exists, and later constructions only
   * overwrite entries with the same values.
   */
  private static HashMap            typeMap                     = new HashMap();

  private String                    _name;

  private boolean                   _array;

  private String                    _defaultValue;

  private int                       _order;

  private QName                     _qName;

  private QName                     _type;

  private String                    _cmp;

  private boolean                   _isCarryover;

  private String                    _mapping;

  private boolean                   _isComponent;

  private boolean                   _isEnumeration;

  private String                    _wsdlMap;

  private String                    _parentCmpName;
  
  private boolean 					_isURIquery;


  /**
   * Default constructor: registers the WICA to XSD type mappings
   */
  public Field()
  {
    typeMap.put(WICA_STRING_TYPE, Constants.XSD_STRING);
    typeMap.put(WICA_INT_TYPE, Constants.XSD_INT);
    typeMap.put(WICA_LONG_TYPE, Constants.XSD_LONG);
    typeMap.put(WICA_DECIMAL_TYPE, Constants.XSD_DECIMAL);
    typeMap.put(WICA_BOOLEAN_TYPE, Constants.XSD_BOOLEAN);
    typeMap.put(WICA_DATE_TYPE, Constants.XSD_DATETIME);
    typeMap.put(WICA_DATA_TYPE, Constants.XSD_ANY);
    // Enumerations resolve to the XSD int type, so only the enumeration flag set in
    // setTypeFromWica tells them apart from plain integers.
    typeMap.put(WICA_ENUM_TYPE, Constants.XSD_INT);
    typeMap.put(WICA_BYTE_TYPE, Constants.XSD_BYTE);
    typeMap.put(WICA_BINARY_TYPE, Constants.XSD_HEXBIN);
    // Starts empty rather than null, and setDefaultValue turns null into the empty string, so
    // getDefaultValue never returns null.
    _defaultValue = "";
  }


  /**
   * Constructor: copies values from an existing Field
   * @param fld Field to copy values from
   */
  public Field(Field fld)
  {
    typeMap.put(WICA_STRING_TYPE, Constants.XSD_STRING);
    typeMap.put(WICA_INT_TYPE, Constants.XSD_INT);
    typeMap.put(WICA_LONG_TYPE, Constants.XSD_LONG);
    typeMap.put(WICA_DECIMAL_TYPE, Constants.XSD_DECIMAL);
    typeMap.put(WICA_BOOLEAN_TYPE, Constants.XSD_BOOLEAN);
    typeMap.put(WICA_DATE_TYPE, Constants.XSD_DATETIME);
    typeMap.put(WICA_DATA_TYPE, Constants.XSD_ANY);
    typeMap.put(WICA_ENUM_TYPE, Constants.XSD_INT);
    typeMap.put(WICA_BYTE_TYPE, Constants.XSD_BYTE);
    typeMap.put(WICA_BINARY_TYPE, Constants.XSD_HEXBIN);
    _defaultValue = "";
    // Every attribute read through the getters is copied, but the default value and URI-query flag
    // are not, so a copy starts with an empty default and a false flag; the QName objects are
    // shared by reference, and javax.xml.namespace.QName is immutable.
    _name = fld.getName();
    _array = fld.isArray();
    _defaultValue = "";
    _order = fld.getOrder();
    _qName = fld.getqName();
    _type = fld.getType();
    _cmp = fld.getCmpName();
    _isCarryover = fld.isCarryover();
    // getBindingPath returns whatever setMapping stored, so the binding path and the mapping are
    // one field.
    _mapping = fld.getBindingPath();
    _isComponent = fld.isComponent();
    _isEnumeration = fld.isEnumeration();
    _wsdlMap = fld.getWsdlMap();
    _parentCmpName = fld.getParentCmpName();
  }


  public String getName()
  {
    return _name;
  }


  public void setName(String newName)
  {
    _name = newName;
  }


  public boolean isArray()
  {
    return _array;
  }


  public void setArray(boolean newArray)
  {
    _array = newArray;
  }


  public boolean isCarryover()
  {
    return _isCarryover;
  }


  public void setCarryover(boolean val)
  {
    _isCarryover = val;
  }


  public String getDefaultValue()
  {
    return _defaultValue;
  }


  public void setDefaultValue(String newDefaultValue)
  {
    _defaultValue = newDefaultValue == null ? "" : newDefaultValue;
  }


  public int getOrder()
  {
    return _order;
  }


  public void setOrder(int order)
  {
    this._order = order;
  }


  public QName getqName()
  {
    return _qName;
  }


  public void setqName(QName qName)
  {
    this._qName = qName;
  }


  public QName getType()
  {
    return _type;
  }


  /**
   * A null keyword counts as string, and the lookup lowercases it, so "Integer" and "integer" both
   * give the XSD int type. When the keyword resolves to the any type, name takes its place:
   * setTypeFromWica("data", addrQName) stores addrQName and sets isComponent. Both flags compare
   * the keyword without regard to case, like the lookup.
   */
  public void setTypeFromWica(String type, QName name)
  {
    if (type == null)
    {
      type = "string";
    }
    this._type = (QName)typeMap.get(type.toLowerCase());
    this._type = Constants.XSD_ANY.equals(this._type) ? name : this._type;
    this._isComponent = WICA_DATA_TYPE.equalsIgnoreCase(type);
    this._isEnumeration = WICA_ENUM_TYPE.equalsIgnoreCase(type);
  }


  public String getCmpName()
  {
    return _cmp;
  }


  public void setCmpName(String name)
  {
    this._cmp = name;
  }


  public String getBindingPath()
  {
    return _mapping;
  }


  public void setMapping(String name)
  {
    this._mapping = name;
  }


  public boolean isComponent()
  {
    return this._isComponent;
  }


  public boolean isEnumeration()
  {
    return this._isEnumeration;
  }


  /**
   * Overrides the enumeration flag derived by setTypeFromWica, and any later setTypeFromWica call
   * sets it again.
   */
  public void setAsEnumeration(boolean val)
  {
    this._isEnumeration = val;
  }


  public void setWsdlMap(String val)
  {
    this._wsdlMap = val;
  }


  public String getWsdlMap()
  {
    return this._wsdlMap;
  }


  void setParentCmpName(String name)
  {
    this._parentCmpName = name;
  }


  String getParentCmpName()
  {
    return this._parentCmpName;
  }
  
  
  void setIsURIquery(boolean val)
  {
	  this._isURIquery = val;
  }
  
  
  boolean isURIquery()
  {
	  return this._isURIquery;
  }


  /**
   * Static form of the copy constructor, so the result leaves out the same two attributes.
   */
  public static Field clone(Field fld)
  {
    return new Field(fld);
  }
}
