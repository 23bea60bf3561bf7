/*
 * Holds one pending credentials request: the scheme, the endpoint type and the
 * HttpCredentialsRequestor that waits for it. Callers settle it through one of the two complete
 * overloads or through cancel. Both complete overloads build Basic or NTLM credentials and hand
 * them to the proxy or target setter according to the endpoint type. The expiry starts at
 * Long.MAX_VALUE, so a session never expires until AuthenticationSessionManager sets a deadline,
 * after which its cleanup task cancels it.
 */
package net.rim.wica.ag.services.authentication;

import java.net.UnknownHostException;

import net.rim.firefly.http.EndpointType;
import net.rim.firefly.http.authentication.AuthenticationScheme;
import net.rim.firefly.http.authentication.HttpCredentialsRequestor;
import net.rim.firefly.http.authentication.basic.BasicCredentials;
import net.rim.firefly.http.authentication.ntlm.NtlmCredentials;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.NetworkMgr;

import org.apache.commons.logging.Log;

/**
 * Class encapsulating an authentication session.
 */
public class AuthenticationSession
{
  private static Log _logger = LogFactory.getLog(AuthenticationSession.class);

  private AuthenticationScheme _authScheme;
  private EndpointType _endpointType;
  /**
   * Absolute time in milliseconds, compared with System.currentTimeMillis by the manager's
   * cleanup.
   */
  private long _expiryTime;
  private HttpCredentialsRequestor _httpCredentialsRequestor;
  /**
   * Passed as the workstation name to NtlmCredentials.
   */
  private String _localHost;

  /**
   * Constructor.
   */
  public AuthenticationSession(AuthenticationScheme authScheme, EndpointType endpointType, HttpCredentialsRequestor httpCredentialsRequestor)
  {
    _authScheme = authScheme;
    _endpointType = endpointType;
    _httpCredentialsRequestor = httpCredentialsRequestor;

    _expiryTime = Long.MAX_VALUE;

    try
    {
      _localHost = NetworkMgr.getInstance().getLocalHostName();
    }
    catch (UnknownHostException e)
    {
      // The local hostname could not be resolved; fall back to
      // "localhost" as the workstation name.
      _localHost = "localhost";
    }
  }

  /**
   * The comparison is strict: with an expiry of 1000, a time of 1000 is still valid and 1001 is
   * expired.
   */
  public boolean expired(long currentTime)
  {
    return (currentTime > _expiryTime);
  }

  public void setExpiryTime(long expiryTime)
  {
    _expiryTime = expiryTime;
  }

  /**
   * Sets the authentication token (Basic or NTLM).
   * 
   * @param domain
   *          The domain.
   * @param username
   *          The username.
   */
  public void complete(String domain, String username, byte[] token)
  {
    // Used for device responses; the token is what the device produced. A scheme other than NTLM
    // or BASIC leaves the requestor untouched.
    if (_authScheme == AuthenticationScheme.NTLM)
    {
      NtlmCredentials ntlmCredentials = new NtlmCredentials(domain, username, token, _localHost);
      if (_endpointType == EndpointType.PROXY)
      {
        _httpCredentialsRequestor.setProxyNtlmCredentials(ntlmCredentials);
      }
      else
      {
        _httpCredentialsRequestor.setTargetNtlmCredentials(ntlmCredentials);
      }
    }
    else if (_authScheme == AuthenticationScheme.BASIC)
    {
      // The token bytes are decoded with the platform default charset to form the Basic password.
      BasicCredentials basicCredentials = new BasicCredentials(domain, username, new String(token));
      if (_endpointType == EndpointType.PROXY)
      {
        _httpCredentialsRequestor.setProxyBasicCredentials(basicCredentials);
      }
      else
      {
        _httpCredentialsRequestor.setTargetBasicCredentials(basicCredentials);
      }
    }
  }

  /**
   * Sets the username and password.
   * 
   * @param username
   *          The username.
   * @param password
   *          The password.
   */
  public void complete(String domain, String username, String password, byte[] nonce)
  {
    // Used for default credentials; for NTLM the challenge bytes go in as the nonce, while Basic
    // ignores them.
    if (_authScheme == AuthenticationScheme.NTLM)
    {
      NtlmCredentials ntlmCredentials = new NtlmCredentials(domain, username, password, _localHost, nonce);
      if (_endpointType == EndpointType.PROXY)
      {
        _httpCredentialsRequestor.setProxyNtlmCredentials(ntlmCredentials);
      }
      else
      {
        _httpCredentialsRequestor.setTargetNtlmCredentials(ntlmCredentials);
      }
    }
    else if (_authScheme == AuthenticationScheme.BASIC)
    {
      BasicCredentials basicCredentials = new BasicCredentials(domain, username, password);
      if (_endpointType == EndpointType.PROXY)
      {
        _httpCredentialsRequestor.setProxyBasicCredentials(basicCredentials);
      }
      else
      {
        _httpCredentialsRequestor.setTargetBasicCredentials(basicCredentials);
      }
    }
  }

  /**
   * Called when an authentication request is canceled.
   */
  public void cancel()
  {
    // Tells the waiting requestor that no credentials will come.
    _httpCredentialsRequestor.cancelAuthentication();
  }

  /**
   * The session does not store its own id, so callers pass it in for the log.
   */
  public void logDeviceCredentialsReturned(long authSessionId)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.AUTH_NAME, ErrorCode.AUTH_DEVICE_CREDS_RETURNED);
    logMsg.addParm(ErrorCode.PARM_AUTH_SESSION_ID, authSessionId);
    logMsg.addParm(ErrorCode.PARM_ENDPOINT_TYPE, _endpointType);
    logMsg.addParm(ErrorCode.PARM_AUTH_SCHEME, _authScheme);
    _logger.debug(logMsg);
  }

  public void logDeviceAuthenticationCancelled(long authSessionId)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.AUTH_NAME, ErrorCode.AUTH_DEVICE_AUTH_CANCELLED);
    logMsg.addParm(ErrorCode.PARM_AUTH_SESSION_ID, authSessionId);
    logMsg.addParm(ErrorCode.PARM_ENDPOINT_TYPE, _endpointType);
    logMsg.addParm(ErrorCode.PARM_AUTH_SCHEME, _authScheme);
    _logger.debug(logMsg);
  }

}
