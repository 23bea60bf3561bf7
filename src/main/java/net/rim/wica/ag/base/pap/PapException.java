/*
 * A checked base exception for PAP failures, built from either a message or a wrapped cause that
 * getCause returns.
 */
package net.rim.wica.ag.base.pap;

/**
 * Base class for PAP exceptions that need to chain causes. 
 */
public class PapException extends Exception
{
  private Throwable _cause; 
  
  public PapException(String message)
  {
    super(message);
  }
  
  public PapException(Throwable cause)
  {
    _cause = cause;
  }    

  public Throwable getCause()
  {
    return _cause;
  }
}
