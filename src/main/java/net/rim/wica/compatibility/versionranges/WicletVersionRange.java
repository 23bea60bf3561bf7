/*
 * Turns dotted version strings into integers by replacing every '.' with '0', then uses the
 * inherited integer range check. For example, "1.0" becomes 100 and "9.9.01" becomes 90901. The
 * constructors store the converted bounds in the inherited _minRange and _maxRange fields.
 * isInRange converts its argument the same way before comparing.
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
   * Each '.' in the version is replaced by '0' and the result is parsed as
   * an integer. Valid formats include: "1.0", "13.1", "9.9.01"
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
   * Strings too large for an int also make parseInt throw; for example, "99999.99999" becomes
   * 99999099999.
   */
  private int convertToInt(String version_string) throws NumberFormatException
  {
    // replace each '.' with another character so we can convert to an int
    version_string = version_string.replace('.', '0');
    
    // perform the conversion. Don't catch any of the thrown NumberFormatException since 
    // we want our caller to catch it
    return Integer.parseInt(version_string);
  }
}
