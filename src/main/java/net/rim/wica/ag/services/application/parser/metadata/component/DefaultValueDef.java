package net.rim.wica.ag.services.application.parser.metadata.component;

/**
 *
 * Wica metadata field value definition.
 */
public interface DefaultValueDef
{
  /**
   * Returns whether or not the given field has a default value.
   * 
   * @return boolean, true is it has a default value, false otherwise.
   */
  public boolean hasDefaultValue(int id);

  /**
   * returns the default value of a field in a defined component.
   * 
   * @return Object
   */
  public Object getObjectDefaultValue(int id);

  /**
   * returns the default value of an Integer field in a defined component.
   * 
   * @return int
   */
  public int getIntDefaultValue(int id);

  /**
   * returns the default value of a Boolean field in a defined component.
   * 
   * @return boolean
   */
  public boolean getBooleanDefaultValue(int id);

  /**
   * returns the default value of a Double field in a defined component.
   * 
   * @return double
   */
  public double getDoubleDefaultValue(int id);

  /**
   * returns the default value of a Long field in a defined component.
   * 
   * @return long
   */
  public long getLongDefaultValue(int id);

}
