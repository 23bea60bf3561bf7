/*
 * Turns dotted version strings of up to three parts into integers that keep version order, giving
 * each part three decimal digits, then uses the inherited integer range check. For example, "1.0"
 * becomes 1000000 and "9.9.01" becomes 9009001. The constructors store the converted bounds in the
 * inherited _minRange and _maxRange fields. isInRange converts its argument the same way before
 * comparing.
 */
package net.rim.wica.compatibility.versionranges;

public class WicletVersionRange extends IntVersionRange
{
  protected WicletVersionRange()
  {
  }
  
  /**
   * @param min minimum version number (inclusive) (must not be null)
   * @param max maximum version number (inclusive) (must not be null)
   * @throws NumberFormatException If a version which doesn't fit the necessary
   *         format for WicletVersionRange is supplied
   */
  public WicletVersionRange(String min, String max) throws NumberFormatException
  {
    _minRange = convertToInt(min);
    _maxRange = convertToInt(max);
  }

  /**
   * @param min minimum version number (inclusive) (must not be null)
   * @throws NumberFormatException If a version which doesn't fit the necessary
   *         format for WicletVersionRange is supplied
   */
  public WicletVersionRange(String min) throws NumberFormatException
  {
    // Only the lower bound is set here; _maxRange keeps whatever value the superclass gives it.
    _minRange = convertToInt(min);
  }
  
  /**
   * The version is converted as convertToInt describes. Valid formats include:
   * "1.0", "13.1", "9.9.01"
   * 
   * @see net.rim.wica.compatibility.versionranges.VersionRange#isInRange(java.lang.String)
   * @param version
   */
  public boolean isInRange(String version)
  {
    int version_number;
    
    try
    {
      version_number = convertToInt(version);
    }
    catch (NumberFormatException nfe)
    {
      // A version that fails to parse, such as "1.a", counts as out of range instead of throwing.
      return false;
    }
    
    return super.isInRange(version_number);
  }
  
  /**
   * Missing parts count as 0, so "1.0" and "1.0.0" are equal. More than three parts, or a part
   * outside 0 to 999, such as "1.1000", throws NumberFormatException.
   */
  private int convertToInt(String version_string) throws NumberFormatException
  {
    String[] parts = version_string.split("\\.", -1);
    if (parts.length > 3)
      throw new NumberFormatException(version_string);
    
    // perform the conversion. Don't catch any of the thrown NumberFormatException since 
    // we want our caller to catch it
    int version_number = 0;
    for (int i = 0; i < 3; i++)
    {
      int part = (i < parts.length) ? Integer.parseInt(parts[i]) : 0;
      if (part < 0 || part > 999)
        throw new NumberFormatException(version_string);
      version_number = version_number * 1000 + part;
    }
    return version_number;
  }
}
