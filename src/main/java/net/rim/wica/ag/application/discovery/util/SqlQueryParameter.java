/*
 * Holds one value for a prepared statement, either a string or an int, together with a JDBC type
 * code that tells the binder which setter to use. Whichever setValue ran last decides the type.
 * The other value field is not cleared, so its getter returns the earlier value or the default
 * (null or 0).
 */
package net.rim.wica.ag.application.discovery.util;

/**
 * SqlQueryParameter is used as a temporary holder for a SQL query parameter. The value is saved internally either as
 * string or as int together with its type, so we can prepare SQL statement in PreparedStatement form.
 */
class SqlQueryParameter {

  /**
   * this is the value of the string parameter.
   */
  private String _strValue;

  /**
   * this is the value of the int parameter.
   */
  private int _intValue;

  /**
   * _paramType is used to keep parameter type.
   */
  private int _paramType;

  /**
   * getStrValue is a convenience function used to get the string value of the parameter.
   * 
   * @return String value of the parameter
   */
  public String getStrValue() {
    return _strValue;
  }

  /**
   * setValue is a convenience function used to set the value of the parameter. It sets the parameter type as string
   * type.
   * 
   * @param strValue
   */
  public void setValue(String strValue) {
    _strValue = strValue;
    // VARCHAR here and INTEGER in the int setter are the only type codes this class ever stores,
    // so a binder that checks those two covers every instance.
    _paramType = java.sql.Types.VARCHAR;
  }

  /**
   * getIntValue is a convenience function used to get the int value of the parameter.
   * 
   * @return int value of the parameter
   */
  public int getIntValue() {
    return _intValue;
  }

  /**
   * setValue is a convenience function used to set the int value of the parameter. It sets the parameter type as
   * integer type.
   * 
   * @param intValue
   */
  public void setValue(final int intValue) {
    _intValue = intValue;
    _paramType = java.sql.Types.INTEGER;
  }

  /**
   * getParamType is a convenience function used to get the parameter type.
   * 
   * @return int parameter type, java.sql.Types.VARCHAR for string and java.sql.Types.INTEGER for int
   */
  public int getParamType() {
    return _paramType;
  }

  /**
   * Constructor sets internal variables for parameterized constructor
   * 
   * @param value
   *          value of the parameter
   */
  /* package */SqlQueryParameter(final String value) {
    // Because both constructors go through setValue, the type code is always set together with the
    // value when the object is created.
    setValue(value);
  }

  /**
   * Constructor sets internal variables for parameterized constructor
   * 
   * @param value
   *          value of the int parameter
   */
  /* package */SqlQueryParameter(final int value) {
    setValue(value);
  }
}
