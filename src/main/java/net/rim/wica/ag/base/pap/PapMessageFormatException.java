/*
 * Reports a malformed PAP message, carrying either a message plus the offending text fragment or a
 * wrapped cause.
 */
package net.rim.wica.ag.base.pap;

/**
 * Used for reporting syntax, processing, or validation errors in
 * PAP message formats. This class attempts to embed some notion of
 * exactly where a parsing error occurred. 
 */
public class PapMessageFormatException extends PapException
{
  private String _badFragment; 
  
  public PapMessageFormatException(String message, String fragment)
  {
    super(message);
    _badFragment = fragment;
  }
  
  /**
   * When built from a cause, getBadFragment returns null.
   */
  public PapMessageFormatException(Throwable cause)
  {
    super(cause);
  }    
  
  /**
   * This method provides a string that more or less indicates which
   * fragment of the PAP message caused a parsing error. 
   * 
   * @return String
   */
  public String getBadFragment()
  {
    return _badFragment;
  }
}
