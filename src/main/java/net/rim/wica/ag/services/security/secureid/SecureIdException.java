/*
 * Checked exception that SecureIdServiceImpl throws, wrapping ID-sequencing and MAC failures as
 * its cause.
 */
package net.rim.wica.ag.services.security.secureid;

import net.rim.wica.ag.base.exception.AGException;

public class SecureIdException
    extends AGException
{
  public SecureIdException()
  {
    super();
  }

  public SecureIdException( Throwable cause )
  {
    super( cause );
  }
}
