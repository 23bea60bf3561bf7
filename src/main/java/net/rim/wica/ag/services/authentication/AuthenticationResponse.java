/*
 * Holds the credentials a device sends back. AuthenticationSessionManager.completeAuthentication
 * finds the waiting session by the session id and passes domain, username and token to
 * AuthenticationSession.complete; cancelAuthentication uses only the id.
 */
package net.rim.wica.ag.services.authentication;

/**
 * Class encapsulating an authentication response received from a connected device.
 */
public class AuthenticationResponse
{
  // Domain.
  private String _domain;
  // Username.
  private String _username;
  // Token. Basic or NTLM.
  private byte[] _response;
  // Authentication session id.
  private long _authSessionId;

  /**
   * @return the domain
   */
  public String getDomain()
  {
    return _domain;
  }

  /**
   * @param domain
   *          the domain to set
   */
  public void setDomain(String domain)
  {
    _domain = domain;
  }

  /**
   * @return the username
   */
  public String getUsername()
  {
    return _username;
  }

  /**
   * @param username
   *          the username to set
   */
  public void setUsername(String username)
  {
    _username = username;
  }

  /**
   * @return the authenticationToken
   */
  public byte[] getAuthenticationToken()
  {
    // Returned as stored; the session reads it as the password text for Basic, or passes the bytes
    // into NtlmCredentials for NTLM.
    return _response;
  }

  /**
   * @param response
   *          the authenticationToken to set
   */
  public void setAuthenticationToken(byte[] response)
  {
    _response = response;
  }

  /**
   * @return the authenticationSessionId
   */
  public long getAuthenticationSessionId()
  {
    // Must match the authSessionId of the AuthenticationRequest; unknown ids are ignored by the
    // manager.
    return _authSessionId;
  }

  /**
   * @param authSessionId
   *          the authenticationSessionId to set
   */
  public void setAuthenticationSessionId(long authSessionId)
  {
    _authSessionId = authSessionId;
  }
}
