/*
 * Completes a pending authentication session from a device's reply by copying the session id,
 * token, username and domain into an AuthenticationResponse. That response is then handed to the
 * shared AuthenticationSessionManager.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.services.authentication.AuthenticationResponse;
import net.rim.wica.ag.services.authentication.AuthenticationSessionManager;

/**
 * We received an AuthenticationResponse from a device.
 */
public class AuthenticationResponseAction
    extends IncomingSystemMessageAction {

  private Long _authSessionId;
  private byte[] _authToken;
  private String _username;
  private String _domain;

  public AuthenticationResponseAction( Long deviceId, 
                                       Long authSessionId, 
                                       byte[] authToken, 
                                       String username,
                                       String domain ) 
    throws InvalidSystemMessageActionException {
    
    super( deviceId );
    
    // super has already rejected a null device id; without a session id there is no session to
    // complete, so the message is refused here.
    if ( authSessionId == null ) {
      throw new InvalidSystemMessageActionException();
    }
    
    _authSessionId = authSessionId;
    _authToken = authToken;
    _username = username;
    _domain = domain;
  }

  public void execute() {
    AuthenticationResponse authResponse = new AuthenticationResponse();
    authResponse.setAuthenticationSessionId( _authSessionId.longValue() );
    // Only the session id is required. A missing token becomes an empty array and a missing domain
    // or username becomes an empty string, so the response never carries null for these fields.
    authResponse.setAuthenticationToken( _authToken == null ? new byte[0] : _authToken );
    authResponse.setDomain( _domain == null ? "" : _domain );
    authResponse.setUsername( _username == null ? "" : _username );
    
    AuthenticationSessionManager.getInstance().completeAuthentication( authResponse );  
  }
}
