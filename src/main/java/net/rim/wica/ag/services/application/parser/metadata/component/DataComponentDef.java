package net.rim.wica.ag.services.application.parser.metadata.component;

/**
 *
 * Wica Data component definition.
 */
public interface DataComponentDef extends ComponentDef
{
  /**
   * Returns the index of the primary key field.
   * 
   * @return primary key index.
   */
  public int getPKeyField();
  
  /**
   * Returns whether or not this component is persistable for the given value.
   * 
   * @return boolean
   */
  public boolean isPersistable(int flags);

}
