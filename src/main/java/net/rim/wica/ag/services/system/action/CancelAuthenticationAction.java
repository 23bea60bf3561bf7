/*
 * Cancels a pending authentication session for a device, identified only by its session id.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.services.authentication.AuthenticationResponse;
import net.rim.wica.ag.services.authentication.AuthenticationSessionManager;

/**
 * We received a CancelAuthentication request from a device.
 */
public class CancelAuthenticationAction
    extends IncomingSystemMessageAction {

  /**
   * Stored as a primitive, so the value is unboxed on assignment.
   */
  private long _authSessionId;

  public CancelAuthenticationAction( Long deviceId, Long authSessionId ) 
    throws InvalidSystemMessageActionException {
    
    super( deviceId );
    
    // The check must come before the assignment below, because unboxing a null Long would throw
    // NullPointerException instead of the declared exception.
    if ( authSessionId == null ) {
      throw new InvalidSystemMessageActionException();
    }
    
    _authSessionId = authSessionId;
  }

  public void execute() {
    AuthenticationResponse authResponse = new AuthenticationResponse();
    // Only the session id is set; the manager is told which session to cancel and nothing more.
    authResponse.setAuthenticationSessionId( _authSessionId );
    
    AuthenticationSessionManager.getInstance().cancelAuthentication( authResponse );  
  }
}
