/*
 * Checked exception without an error code; generateKeyPair throws it for any algorithm other than
 * RSA.
 */
package net.rim.wica.ag.services.security.serverkey;

import net.rim.wica.ag.base.exception.AGException;

/**
 * The ServerKeyPairSpecNotSupportedException class provides a general exception interface
 * for the system to indicate that the service could not complete the operation 
 * specified in the request.
 */
public class ServerKeyPairSpecNotSupportedException
  extends AGException
{
  public ServerKeyPairSpecNotSupportedException()
  {
    super();
  }

  public ServerKeyPairSpecNotSupportedException( Throwable cause )
  {
    super( cause );
  }
}
