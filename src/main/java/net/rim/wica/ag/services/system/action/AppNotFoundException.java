/*
 * A SystemServiceException subtype whose two constructors both fix the error code to
 * LIFECYCLE_WICLET_PROVISION_ERROR, with or without a cause.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.system.SystemServiceException;

public class AppNotFoundException extends SystemServiceException {

  public AppNotFoundException( Throwable th ) {
    super( ErrorCode.LIFECYCLE_WICLET_PROVISION_ERROR, th );
  }

  public AppNotFoundException() {
    super( ErrorCode.LIFECYCLE_WICLET_PROVISION_ERROR );
  }
}
