/*
 * A SystemServiceException subtype whose two constructors both fix the error code to
 * PROVISIONING_APP_PROVISIONING_ERROR, with or without a cause.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.system.SystemServiceException;

public class AppProvisionException extends SystemServiceException {

  public AppProvisionException( Throwable th ) {
    super( ErrorCode.PROVISIONING_APP_PROVISIONING_ERROR, th );
  }

  public AppProvisionException() {
    super( ErrorCode.PROVISIONING_APP_PROVISIONING_ERROR );
  }
}
