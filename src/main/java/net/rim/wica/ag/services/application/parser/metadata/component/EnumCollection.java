package net.rim.wica.ag.services.application.parser.metadata.component;

/**
 *
 * Wica metadata enum value collection definition.
 */
public interface EnumCollection
{
  /**
   * Returns enum for a field index.
   * 
   * @return String[] enum for a specified field. Null if not enumerated.
   */
  public String[] getEnum(int fieldIndex);

  /**
   * validates value against standard set of enumerations.
   * 
   * @return boolean true if a valid enum, false otherwise
   */
  public boolean isValidEnumValue(int fieldIndex, String value);

  /**
   * validates value against standard set of enumerations and returns it as int.
   * 
   * @return int equivalent of enumerated field.
   */
  public int getEnumValueAsInt(int fieldIndex, String value);

}
