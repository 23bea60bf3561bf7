package net.rim.wica.ag.services.application.parser.metadata.component;

/**
 *
 * Wica component definition.
 */
public interface ComponentDef
{
  /**
   * Returns the component id.
   * 
   * @return integer
   */
  public int getId();

  /**
   * returns the access type of a field in a defined component.
   * 
   * @return int
   */
  public int getAccessType(int fieldIndex);

  /**
   * returns the number of fields defined in the component.
   * 
   * @return int
   */
  public int getNumFields();

  /**
   * returns the field type of a field in a defined component.
   * 
   * @return int
   */
  public int getFieldType(int fieldIndex);

  /**
   * returns the reference id of a field in a defined component.
   * 
   * @return int
   */
  public int getFieldReferenceType(int fieldIndex);

  /**
   * returns the default value defined for fields in this component.
   * 
   * @return DefaultValueDef
   */
  public DefaultValueDef getDefaultValues();
  
  /**
   * Returns whether or not this component can be persisted.
   * 
   * @return boolean
   */
  public boolean isPersistable();

}
