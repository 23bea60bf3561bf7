/*
 * A singleton service that keeps device-based authentication sessions between the push of a
 * credentials request and the device's answer. startAuthentication takes an id from the
 * AUTHENTICATION sequencer, sets an expiry one TTL ahead, stores the session under that id and
 * pushes the request through the system service. completeAuthentication or cancelAuthentication
 * later removes the session by the id the device returns. A Timer created in handleStart cancels
 * and removes expired sessions; handleStart must run before handleStop. The map is shared by
 * callers and the timer thread, so every access to it synchronizes on this instance.
 */
package net.rim.wica.ag.services.authentication;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.id.IDFactory;
import net.rim.wica.ag.base.id.IDRealm;
import net.rim.wica.ag.base.id.IDSequencer;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.ag.services.system.SystemServiceFactory;

/**
 * Manager providing management services for on demand user-based authentication.
 */
public class AuthenticationSessionManager extends AbstractManagedService implements ManagedService
{
  // Default minimum time period value is set to 1 minute.
  private static long MIN_TIME_PERIOD_BETWEEN_CLEANUPS = 60 * 1000;

  // Default time-to-live value is set to 25 minutes.
  private static long DFLT_AUTH_SESSION_TTL = 25 * 60 * 1000;

  /**
   * Created when the class loads; the timer starts only when the service lifecycle calls
   * handleStart.
   */
  private final static AuthenticationSessionManager INSTANCE = new AuthenticationSessionManager();

  // Map of authentication sessions indexed by the authSessionId.
  private final Map<Long, AuthenticationSession> _authSessions = new HashMap<Long, AuthenticationSession>();

  // The timer used to clean up expired authentication sessions.
  private Timer _timer;

  // Amount of time (in milliseconds) that an authentication request remains
  // valid.
  private final long _authSessionTtl = DFLT_AUTH_SESSION_TTL;

  // Period of time (in milliseconds) between clean ups of expired authentication
  // sessions.
  private final long _timePeriodBetweenCleanUps;

  /**
   * Constructor
   */
  private AuthenticationSessionManager()
  {
    // With a TTL of 25 minutes this gives 150000 ms (2.5 minutes), which is above the 60000 ms
    // minimum, so it is used as is.
    long timePeriodBetweenCleanUps = _authSessionTtl / 10;

    if (timePeriodBetweenCleanUps < MIN_TIME_PERIOD_BETWEEN_CLEANUPS)
    {
      timePeriodBetweenCleanUps = MIN_TIME_PERIOD_BETWEEN_CLEANUPS;
    }
    _timePeriodBetweenCleanUps = timePeriodBetweenCleanUps;
  }

  /**
   * Performs subclass service startup logic.
   */
  public void handleStart() throws Exception
  {
    // Create a timer and schedule it to clean up expired authentication sessions
    // at regular intervals.
    _timer = new Timer("Authentication Session Manager Timer");
    // The first cleanup runs immediately, then once every period.
    _timer.schedule(new CleanUpTask(), new Date(), _timePeriodBetweenCleanUps);
  }

  /**
   * Performs subclass service shutdown logic.
   */
  public void handleStop() throws Exception
  {
    // Stops future cleanups; sessions still in the map stay there.
    _timer.cancel();
    _timer = null;
  }

  /**
   * @see ManagedService#getServiceName
   */
  public String getServiceName()
  {
    return "AuthenticationSessionManager";
  }

  /**
   * Returns a singleton instance of this authentication session manager service.
   * 
   * @return Singleton instsance of this service.
   */
  public static AuthenticationSessionManager getInstance()
  {
    return (INSTANCE);
  }

  /**
   * Starts an HTTP authentication session.
   * <p>
   * This is called when an HTTP client receives an HTTP challenge message and initiates a user-based authentication session to complete the challenge.
   * 
   * @param deviceId
   *          The ID of the device to be asked for credentials.
   * @param authRequest
   *          The authentication request.
   * @param authSession
   *          HTTP authentication session
   * @return The HTTP authentication session ID associated with this authentication session: authSessionId.
   * @throws AuthenticationException
   *           If the send of the authentication request to the client fails.
   */
  public long startAuthentication(long deviceId, AuthenticationRequest authRequest, AuthenticationSession authSession) throws AuthenticationException
  {
    // The id comes first; if generation fails, the exception is thrown before anything is stored.
    long authSessionId = generateAuthenticationSessionId();
    authRequest.setAuthSessionId(authSessionId);

    // The deadline is set before the session enters the map, so cleanup never sees the
    // Long.MAX_VALUE default.
    authSession.setExpiryTime(System.currentTimeMillis() + _authSessionTtl);

    synchronized (this)
    {
      // The session is stored before the push, so a response that arrives before
      // pushAuthenticationRequest returns still finds it.
      _authSessions.put(new Long(authSessionId), authSession);
    }

    try
    {
      SystemServiceFactory.createSystemService().pushAuthenticationRequest(deviceId, authRequest);
      return authSessionId;
    }
    catch (SystemServiceException e)
    {
      // Failure is reported to the caller, which cancels the session.
      throw new AuthenticationException(e);
    }
  }

  private long generateAuthenticationSessionId() throws AuthenticationException
  {
    try
    {
      IDRealm authRealm = IDRealm.AUTHENTICATION;
      IDFactory idFactory = IDFactory.getInstance();
      // The id comes from a sequence in the AUTHENTICATION realm.
      IDSequencer idSequencer = idFactory.createSequenceID(authRealm);

      return idSequencer.next();
    }
    catch (AGException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Completes the authentication challenge returning the given credentials.
   * <p>
   * This is called when a client returns credentials in response to an authentication challenge sent to it.
   * Responses for unknown authentication sessions are ignored.
   * 
   * @param authResponse
   *          An Authentication Response object encapsulating the credentials obtained from the client. Its session id corresponds to the
   *          authSessionId property of the AuthenticationRequest sent to the client.
   */
  public void completeAuthentication(AuthenticationResponse authResponse)
  {
    long authSessionId = authResponse.getAuthenticationSessionId();

    AuthenticationSession as = null;

    // Removal under the lock means a session is completed at most once; a duplicate response, or
    // one arriving after cleanup, finds null and is ignored.
    synchronized (this)
    {
      as = _authSessions.remove(authSessionId);
    }

    // An unknown or already-removed id does nothing.
    if (as != null)
    {
      String domain = authResponse.getDomain();
      String username = authResponse.getUsername();
      byte[] token = authResponse.getAuthenticationToken();
      
      // Complete the authentication.
      as.complete(domain, username, token);
      as.logDeviceCredentialsReturned(authSessionId);
    }
  }

  /**
   * Called when the device declines the request; the session is removed and its requestor
   * cancelled, and unknown ids are ignored.
   */
  public void cancelAuthentication(AuthenticationResponse authResponse)
  {
    long authSessionId = authResponse.getAuthenticationSessionId();

    AuthenticationSession as = null;

    synchronized (this)
    {
      as = _authSessions.remove(authSessionId);
    }

    if (as != null)
    {
      // Cancel the authentication.
      as.cancel();
      as.logDeviceAuthenticationCancelled(authSessionId);
    }
  }

  /**
   * With a 25-minute TTL and a 2.5-minute period, a session is cancelled between 25 and about 27.5
   * minutes after it started.
   */
  private void cleanUp()
  {
    long currentTime = System.currentTimeMillis();

    synchronized (this)
    {
      Iterator<Long> i = _authSessions.keySet().iterator();

      while (i.hasNext())
      {
        Long key = i.next();
        AuthenticationSession authSession = _authSessions.get(key);

        if (authSession.expired(currentTime))
        {
          authSession.cancel();
          // Removing through the iterator keeps the iteration valid while the map shrinks.
          i.remove();
        }
      }
    }
  }
  
  /**
   * A non-static inner class, so the timer thread can call the manager's private cleanUp.
   */
  private class CleanUpTask extends TimerTask
  {
    public void run()
    {
      cleanUp();
    }
  }
}
