/*
 * Checked exception tagged with SECURITY_SERVER_KEY_PAIR_ACCESS_ERROR. ServerKeyPairServiceImpl
 * wraps store, generation and certificate-type failures in it, so callers can catch one type.
 */
package net.rim.wica.ag.services.security.serverkey;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * The ServerKeyPairAccessException class provides a general exception interface
 * for the system to indicate that the service could not complete the operation
 * for an unspecified reason.
 */
public class ServerKeyPairAccessException
  extends AGException
{
  public ServerKeyPairAccessException()
    {
    super( ErrorCode.SECURITY_SERVER_KEY_PAIR_ACCESS_ERROR );
    }

  public ServerKeyPairAccessException( Throwable cause )
    {
    super( ErrorCode.SECURITY_SERVER_KEY_PAIR_ACCESS_ERROR, cause );
    }
}
