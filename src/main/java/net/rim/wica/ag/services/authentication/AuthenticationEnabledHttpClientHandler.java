/*
 * Supplies credentials to an HTTP client that has met an authentication challenge, from a target
 * or a proxy. The setters hold the state of one handler (device id, wiclet id, target and proxy
 * addresses, service name, optional default credentials) and should be called before
 * getCredentials, because it and its log helpers read those fields. getCredentials counts the
 * attempt for the challenged endpoint type and wraps the requestor in an AuthenticationSession. If
 * default credentials exist for that endpoint type, it completes the session at once. Otherwise it
 * asks the device through AuthenticationSessionManager, which completes or cancels the session
 * when the device answers. Every failure path cancels the session directly.
 */
package net.rim.wica.ag.services.authentication;

import net.rim.firefly.http.EndpointType;
import net.rim.firefly.http.HttpClientHandler;
import net.rim.firefly.http.authentication.AuthenticationScheme;
import net.rim.firefly.http.authentication.HttpCredentialsProvider;
import net.rim.firefly.http.authentication.HttpCredentialsRequestor;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DeviceNotFoundException;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;

import org.apache.commons.logging.Log;

/**
 * HTTP client handler providing credentials to authentication-enabled HTTP clients.
 * <p>
 * When credentials are requested, it first checks for static credentials and returns them if available; otherwise it will
 * attempt to request user-based credentials from the connected device.
 * <p>
 * Once (if) the credentials are received from the device, the authentication is completed through the
 * {@link AuthenticationSessionManager}.
 */

public abstract class AuthenticationEnabledHttpClientHandler implements HttpClientHandler, HttpCredentialsProvider
{
  /**
   * One logger shared by all handler instances.
   */
  private static Log _logger = LogFactory.getLog(AuthenticationEnabledHttpClientHandler.class);
  // Client device id.
  private long _deviceId;
  // Id of the wiclet from which the request is initiated.
  private long _wicletId;
  // authentication target destination.
  private String _endpointAddress;
  // authentication proxy destination.
  private String _proxyAddress;
  // authentication service name identifying the list of domains
  // that can receive the authentication request.
  private String _serviceName;

  /**
   * Attempt counters, one per endpoint type, counted over the whole life of this handler;
   * getCredentials increments one of them on every call.
   */
  private int _targetAuthAttemptNumber = 0;
  private int _proxyAuthAttemptNumber = 0;
  /**
   * Optional default credentials; when the one matching the challenged endpoint type is null,
   * getCredentials asks the device instead.
   */
  private UsernamePassword _defaultTargetUsernamePassword;
  private UsernamePassword _defaultProxyUsernamePassword;

  /**
   * Protected constructor.
   */
  protected AuthenticationEnabledHttpClientHandler()
  {
  }

  /**
   * 
   * @param deviceId
   */
  public void setDeviceId(long deviceId)
  {
    _deviceId = deviceId;
  }

  /**
   * 
   * @param wicletId
   */
  public void setWicletId(long wicletId)
  {
    _wicletId = wicletId;
  }

  /**
   * 
   * @param endpointAddress
   */
  public void setEndpointAddress(String endpointAddress)
  {
    _endpointAddress = endpointAddress;
  }

  public String getEndpointAddress()
  {
    return _endpointAddress;
  }

  /**
   * 
   * @param proxyAddress
   */
  public void setProxyAddress(String proxyAddress)
  {
    _proxyAddress = proxyAddress;
  }

  public String getProxyAddress()
  {
    return _proxyAddress;
  }

  /**
   * 
   * @param serviceName
   */
  public void setServiceName(String serviceName)
  {
    _serviceName = serviceName;
  }

  /**
   * The default authentication target credentials set for this wiclet, if any.
   * 
   * @param targetUsernamePassword
   */
  public void setDefaultTargetUsernamePassword(UsernamePassword targetUsernamePassword)
  {
    _defaultTargetUsernamePassword = targetUsernamePassword;
  }

  /**
   * The default authentication proxy credentials set for this wiclet, if any.
   * 
   * @param proxyUsernamePassword
   */
  public void setDefaultProxyUsernamePassword(UsernamePassword proxyUsernamePassword)
  {
    _defaultProxyUsernamePassword = proxyUsernamePassword;
  }

  /**
   * Supplies credentials for an authentication challenge, either from the default credentials or by asking the
   * connected device. The authentication is cancelled if neither is possible.
   */
  @Override
  public void getCredentials(AuthenticationScheme authScheme, EndpointType endpointType, HttpCredentialsRequestor requestor, byte[] challenge)
  {
    // The counter is bumped first so that the log messages and the AuthenticationRequest both
    // carry the current attempt; the first TARGET challenge is sent as attempt 1, the next as
    // attempt 2.
    updateAuthAttemptNumber(endpointType);
    
    logCredentialsRequested(authScheme, endpointType);

    // The session wraps the requestor; each branch below either completes it, cancels it, or hands
    // it to the session manager, which completes or cancels it later.
    AuthenticationSession as = new AuthenticationSession(authScheme, endpointType, requestor);

    // Defaults are matched strictly by endpoint type, so a PROXY challenge with only target
    // defaults set still falls through to the device path.
    if (endpointType == EndpointType.TARGET && _defaultTargetUsernamePassword != null)
    {
      // Grab the default target credentials.
      String domain = _defaultTargetUsernamePassword.getDomain();
      String username = _defaultTargetUsernamePassword.getUsername();
      String password = _defaultTargetUsernamePassword.getPassword();

      // Complete the authentication.
      as.complete(domain, username, password, challenge);
      // The password path of complete is used, passing the challenge as the nonce that the NTLM
      // scheme needs.
      logStaticCredentialsReturned(authScheme, endpointType);
    }
    else if (endpointType == EndpointType.PROXY && _defaultProxyUsernamePassword != null)
    {
      // Grab the default proxy credentials.
      String domain = _defaultProxyUsernamePassword.getDomain();
      String username = _defaultProxyUsernamePassword.getUsername();
      String password = _defaultProxyUsernamePassword.getPassword();

      // Complete the authentication.
      as.complete(domain, username, password, challenge);
      logStaticCredentialsReturned(authScheme, endpointType);
    }
    else
    {
      // Device path: reached only when no default credentials exist for this endpoint type.
      try
      {
        LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
        Device device = lifecycleService.getDevice(_deviceId);

        // Only a device that reports the "authenticate" capability can be asked; any other device
        // gets the challenge cancelled.
        boolean deviceSupportsUserBasedAuthentication = device.isCapable("authenticate");

        if (deviceSupportsUserBasedAuthentication)
        {
          // Setup the authentication request to be sent on to the connected device.
          AuthenticationRequest ar = newAuthenticationRequest(authScheme, endpointType, challenge);

          try
          {
            //
            // Put the authentication session in the authentication session manager
            // and send the authentication request to the device to initiate the
            // authentication challenge/response.
            //
            AuthenticationSessionManager asm = AuthenticationSessionManager.getInstance();
            // startAuthentication assigns the session id, stores the session with an expiry and
            // pushes the request; if the push fails it throws AuthenticationException, which is
            // handled below.
            long authSessionid = asm.startAuthentication(_deviceId, ar, as);

            logDeviceCredentialsRequested(authSessionid, authScheme, endpointType);

            // Note that we don't complete the authentication through the authentication
            // session here.  The credentials response from the device will do that.
          }
          catch (AuthenticationException e)
          {
            // The device could not be reached, so the requestor is released at once instead of
            // waiting for the expiry cleanup.
            as.cancel();
            logDeviceCredentialsRequestFailed(authScheme, endpointType, e);
          }
        }
        else
        {
          as.cancel();
          logDeviceAuthenticationNotSupported(authScheme, endpointType);
        }
      }
      catch (DeviceNotFoundException e)
      {
        // Raised when no device is known for _deviceId; the challenge is cancelled.
        as.cancel();
        logDeviceCredentialsRequestFailed(authScheme, endpointType, e);
      }
      catch (LifecycleException e)
      {
        as.cancel();
        logDeviceCredentialsRequestFailed(authScheme, endpointType, e);
      }
    }
  }

  private void logCredentialsRequested(AuthenticationScheme authScheme, EndpointType endpointType)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.AUTH_NAME, ErrorCode.AUTH_CREDS_REQUESTED);
    setLogMsg(logMsg, authScheme, endpointType);
    _logger.debug(logMsg);
  }
  
  private void logStaticCredentialsReturned(AuthenticationScheme authScheme, EndpointType endpointType)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.AUTH_NAME, ErrorCode.AUTH_STATIC_CREDS_RETURNED);
    setLogMsg(logMsg, authScheme, endpointType);
    _logger.debug(logMsg);
  }
  
  private void logDeviceCredentialsRequested(long authSessionId, AuthenticationScheme authScheme, EndpointType endpointType)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.AUTH_NAME, ErrorCode.AUTH_DEVICE_CREDS_REQUESTED);
    logMsg.addParm(ErrorCode.PARM_AUTH_SESSION_ID, authSessionId);
    setLogMsg(logMsg, authScheme, endpointType);
    _logger.debug(logMsg);
  }
  
  private void logDeviceAuthenticationNotSupported(AuthenticationScheme authScheme, EndpointType endpointType)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.AUTH_NAME, ErrorCode.AUTH_DEVICE_AUTH_NOT_SUPPORTED);
    setLogMsg(logMsg, authScheme, endpointType);
    _logger.warn(logMsg);
  }
  
  private void logDeviceCredentialsRequestFailed(AuthenticationScheme authScheme, EndpointType endpointType, Exception e)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.AUTH_NAME, ErrorCode.AUTH_DEVICE_CREDS_REQUEST_FAILED);
    setLogMsg(logMsg, authScheme, endpointType);
    logMsg.addException(e);
    _logger.warn(logMsg, e);
  }
  
  /**
   * Adds the context shared by every log message from this handler, including both attempt
   * counters whatever the endpoint type.
   */
  private void setLogMsg(LogMessage logMsg, AuthenticationScheme authScheme, EndpointType endpointType)
  {
    logMsg.addParm(ErrorCode.PARM_TARGET_ENDPOINT_ADDRESS, _endpointAddress);
    logMsg.addParm(ErrorCode.PARM_PROXY_ADDRESS, _proxyAddress);
    logMsg.addParm(ErrorCode.PARM_DEVICE_ID, _deviceId);
    logMsg.addParm(ErrorCode.PARM_WICLET_ID, _wicletId);
    logMsg.addParm(ErrorCode.PARM_ENDPOINT_TYPE, endpointType);
    logMsg.addParm(ErrorCode.PARM_AUTH_SCHEME, authScheme);
    logMsg.addParm(ErrorCode.PARM_PROXY_AUTH_ATTEMPT_NUMBER, _proxyAuthAttemptNumber);
    logMsg.addParm(ErrorCode.PARM_TARGET_AUTH_ATTEMPT_NUMBER, _targetAuthAttemptNumber);
  }
  
  /**
   * Any endpoint type other than TARGET is counted as a proxy attempt.
   */
  private void updateAuthAttemptNumber(EndpointType endpointType)
  {
    if (endpointType == EndpointType.TARGET)
    {
      _targetAuthAttemptNumber += 1;
    }
    else
    {
      _proxyAuthAttemptNumber += 1;
    }
  }
  
  /**
   * Builds the message for the device; the auth session id is left unset here because
   * startAuthentication sets it.
   */
  private AuthenticationRequest newAuthenticationRequest(AuthenticationScheme authScheme, EndpointType endpointType, byte[] challenge)
  {
    AuthenticationRequest ar = new AuthenticationRequest();
    ar.setWicletId(_wicletId);

    // The URL sent to the device is the target address for TARGET challenges and the proxy address
    // for all others.
    if (endpointType == EndpointType.TARGET)
    {
      ar.setUrl(_endpointAddress);
    }
    else
    {
      ar.setUrl(_proxyAddress);
    }
    
    ar.setServiceName(_serviceName);
    ar.setAuthenticationScheme(authScheme);
    ar.setEndpointType(endpointType);
    ar.setChallenge(challenge);

    // The attempt number already includes the current call, because updateAuthAttemptNumber ran
    // first.
    if (endpointType == EndpointType.TARGET)
    {
      ar.setAttemptNumber(_targetAuthAttemptNumber);
    }
    else
    {
      ar.setAttemptNumber(_proxyAuthAttemptNumber);
    }

    return ar;
  }
}
