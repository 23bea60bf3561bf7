/*
 * Carries an ErrorCode and, optionally, a root cause by passing both straight to AGException;
 * every SystemService operation declares it, and the action exceptions extend it.
 */
package net.rim.wica.ag.services.system;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Exception denoting an error whilst executing an operation on the system service
 */
public class SystemServiceException extends AGException {

  /**
   * Constructor
   * @param errorCode object representing a specific error condition
   */
  public SystemServiceException(ErrorCode errorCode ) {
    super( errorCode );
  }
  
  /**
   * Constructor
   * @param errorCode object representing a specific error condition
   * @param cause the root cause or null
   */
  public SystemServiceException(ErrorCode errorCode, Throwable cause ) {
    // Used when rewrapping a lower-level failure so that the original stays reachable as the
    // cause.
    super( errorCode, cause );
  }
}
