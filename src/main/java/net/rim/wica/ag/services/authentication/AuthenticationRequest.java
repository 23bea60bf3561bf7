/*
 * Holds the message pushed to a device to ask it for credentials. The handler's
 * newAuthenticationRequest fills every field except the session id, which
 * AuthenticationSessionManager.startAuthentication sets just before the push. The device's
 * AuthenticationResponse carries that id back, so the manager can find the waiting session.
 */
package net.rim.wica.ag.services.authentication;

import net.rim.firefly.http.EndpointType;
import net.rim.firefly.http.authentication.AuthenticationScheme;

/**
 * Class encapsulating an authentication request to be sent to a connected device.
 */

public class AuthenticationRequest
{
  // Login authentication session id.
  private long _authSessionId;
  // Id of the wiclet from which the request is initiated.
  private long _wicletId;
  // Number of authentication attempts.
  private int _attemptNumber;
  /**
   * The scheme of the challenge; it decides whether the device's token is later read as a Basic
   * password or as NTLM data.
   */
  private AuthenticationScheme _authenticationScheme;
  /**
   * TARGET or PROXY; it also decides which address was put in _url.
   */
  private EndpointType _endpointType;
  // Authentication challenge from the proxy server or the origin server.
  private byte[] _challenge;
  // URL. Could be target or proxy URL.
  private String _url;
  // Authentication service name. This translates to the collection of domains that can use this credentials.
  private String _serviceName;

  public long getWicletId()
  {
    return _wicletId;
  }

  public void setWicletId(long wicletId)
  {
    _wicletId = wicletId;
  }

  /**
   * @return the attemptNumber
   */
  public int getAttemptNumber()
  {
    // Counted per endpoint type by the handler; 1 for the first challenge of that type.
    return _attemptNumber;
  }

  /**
   * @param attemptNumber
   *          the attemptNumber to set
   */
  public void setAttemptNumber(int attemptNumber)
  {
    _attemptNumber = attemptNumber;
  }

  public AuthenticationScheme getAuthenticationScheme()
  {
    return _authenticationScheme;
  }

  public void setAuthenticationScheme(AuthenticationScheme authenticationScheme)
  {
    _authenticationScheme = authenticationScheme;
  }

  public EndpointType getEndpointType()
  {
    return _endpointType;
  }

  public void setEndpointType(EndpointType endpointType)
  {
    _endpointType = endpointType;
  }

  /**
   * @return the challenge
   */
  public byte[] getChallenge()
  {
    // Returns the stored array itself, so changes made by the caller are seen by this request.
    return _challenge;
  }

  /**
   * @param challenge
   *          the challenge to set
   */
  public void setChallenge(byte[] challenge)
  {
    _challenge = challenge;
  }

  /**
   * @return the url
   */
  public String getUrl()
  {
    return _url;
  }

  /**
   * @param url
   *          the url to set
   */
  public void setUrl(String url)
  {
    _url = url;
  }

  /**
   * @return the serviceName
   */
  public String getServiceName()
  {
    return _serviceName;
  }

  /**
   * @param serviceName
   *          the serviceName to set
   */
  public void setServiceName(String serviceName)
  {
    _serviceName = serviceName;
  }

  /**
   * @return the authSessionId
   */
  public long getAuthSessionId()
  {
    // Stays 0 until startAuthentication sets it from the authentication id sequencer.
    return _authSessionId;
  }

  /**
   * @param authSessionId
   *          the authSessionId to set
   */
  public void setAuthSessionId(long authSessionId)
  {
    _authSessionId = authSessionId;
  }
}
