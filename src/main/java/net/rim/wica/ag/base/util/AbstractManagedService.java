/*
 * Base lifecycle for services: start, stop and destroy move an atomic state reference through the
 * ManagedService.State machine and hand the real work to subclass hooks. Each entry point first
 * claims a transient state with a compare-and-set commit. Only one caller at a time can therefore
 * run a given hook, and a call made in the wrong state fails with IllegalStateException before any
 * hook runs. After the hook the state is set to its outcome, and the change is logged under the
 * subclass's service name. Subclasses must supply handleStart(), handleStop() and
 * getServiceName(), and may override handleStart(Configuration) and handleDestroy().
 */
package net.rim.wica.ag.base.util;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedRef;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.error.ErrorManager;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * Abstract implementation of the ManagedService interface.
 *
 */
public abstract class AbstractManagedService<Configuration>
implements ManagedService<Configuration> {

  /**
   * Creates a new service instance in the STOPPED state.
   */
  protected AbstractManagedService() {
    // Every instance begins STOPPED, which is the only state from which start() or destroy() is
    // accepted.
    _state = new SynchronizedRef( State.STOPPED );
  }  // end of constructor AbstractManagedService()


  /**
   * Starts the service.
   *
   * @throws AGException if unable to start the service.
   */
  public final void start() throws AGException {
    // start(null) calls the no-argument handleStart(), so start() and start(null) behave the same.
    start( null );
  }  // end of start()


  /**
   * Starts the service using the supplied parameters.
   *
   * @param configuration configuration parameters for the started service.
   *
   * @throws AGException if unable to start the service.
   */
  public final void start( final Configuration configuration )
  throws AGException {
    // make sure we only invoke handleStart if we are currently STOPPED.
    boolean allowed = _state.commit( State.STOPPED, State.STARTING );
    // commit succeeds only when the current state is exactly STOPPED. A second concurrent start,
    // or a start on a STARTED or DESTROYED service, gets no permission and falls to the
    // IllegalStateException branch.
    if ( allowed ) {
      // we asserted a legal intent to change to STARTING, so try and
      // handle the start bit.
      try {
        // A non-null configuration goes to handleStart(Configuration). Its default ignores the
        // configuration and calls handleStart(), so subclasses override that overload to use it.
        if ( configuration != null ) {
          handleStart( configuration );
        } else {
          handleStart();
        }
        // we have to make sure we reset the state so that subsequent
        // calls to unmarked methods can succeed.
        setState( State.STARTED );
      } catch ( AGException exc ) {
        // A failed start returns the service to STOPPED so start() can be retried. AGException is
        // rethrown unchanged so its own error code survives.
        setState( State.STOPPED );
        throw exc;
      } catch ( Exception exc ) {
        setState( State.STOPPED );
        // Any other Exception is wrapped as MANAGED_SERVICE_INTERNAL_ERROR, with the original as
        // its cause.
        throw new AGException( ErrorCode.MANAGED_SERVICE_INTERNAL_ERROR, exc );
      }
    } else {
      // the service is not STOPPED, so we can't get the intent that
      // we wanted and have to give up.
      throw new IllegalStateException();
    }
  }  // end of start()


  /**
   * Stops the service.
   *
   * @throws AGException if unable to stop the service.
   */
  public final void stop() throws AGException {
    // make sure we only invoke handleStop if we are currently STARTED.
    boolean allowed = _state.commit( State.STARTED, State.STOPPING );
    // Only a STARTED service may stop. STOPPED, a transient state or DESTROYED all fail here
    // without calling handleStop().
    if ( allowed ) {
      // we asserted a legal intent to change to STOPPING, so try and
      // handle the stop bit.
      try {
        // Whether handleStop() succeeds or throws, the finally block leaves the service STOPPED,
        // so after a failed stop it can still be restarted or destroyed. The wrapped exception
        // still reaches the caller.
        handleStop();
      } catch ( Exception exc ) {
        throw new AGException( ErrorCode.MANAGED_SERVICE_INTERNAL_ERROR, exc );
      } finally {
        // we have to make sure we reset the state so that subsequent calls
        // to unmarked methods can succeed.
        setState( State.STOPPED );
      }
    } else {
      throw new IllegalStateException();
    }
  }  // end of stop()


  /**
   * Destroys the service.
   *
   * @throws AGException if unable to destroy the service.
   */
  public final void destroy() throws AGException {
    // make sure we only invoke handleDestroy if we are currently STOPPED.
    boolean allowed = _state.commit( State.STOPPED, State.DESTROYING );
    // destroy() requires STOPPED, so a running service must be stopped first. DESTROYED is
    // terminal: no commit ever starts from it, so every later lifecycle call throws
    // IllegalStateException.
    if ( allowed ) {
      // we asserted a legal intent to change to DESTROYING, so try and
      // handle the destroy bit.
      try {
        handleDestroy();
      } catch ( Exception exc ) {
        // As with stop(), the failure is reported, but the state still becomes DESTROYED.
        throw new AGException( ErrorCode.MANAGED_SERVICE_INTERNAL_ERROR, exc );
      } finally {
        // we have to make sure we reset the state so that subsequent calls
        // to unmarked methods can succeed.
        setState( State.DESTROYED );
      }
    } else {
      throw new IllegalStateException();
    }
  }  // end of destroy()


  /**
   * Tests if the service is in the indicated expected state.
   *
   * @param expectedStateCode state to test against
   * @return true if in indicated state
   */
  public boolean isState( final State expectedStateCode ) {
    return _state.get() == expectedStateCode;
  }  // end of isState()


  /**
   * Tests if service is in the started state.
   *
   * @return true if service is started
   *
   * @note this method is equivalent to state == STARTED
   */
  public boolean isStarted() {
    return isState( State.STARTED );
  }  // end of isStarted()


  /**
   * Returns the current ManagedService state.
   *
   * @return state of the managed service.
   */
  public State getState() {
    return (State)_state.get();
  }  // end of getState()


  /**
   * Implemented by derived services.  Invoked by start().
   *
   * @param configuration configuration parameters for the service
   * @throws Exception if unable to start the service
   */
  protected void handleStart( final Configuration configuration )
  throws Exception {
    handleStart();
  }  // end of handleStart()


  /**
   * Implemented by derived services.  Invoked by start().
   *
   * @throws Exception if unable to start the service
   */
  protected abstract void handleStart() throws Exception;


  /**
   * Implemented by derived services. Invoked by stop().
   *
   * @throws Exception if unable to stop the service
   */
  protected abstract void handleStop() throws Exception;


  /**
   * Implemented by derived services.  Invoked by destroy().
   *
   * @throws Exception if unable to destroy the service
   */
  protected void handleDestroy() throws Exception {
  }  // end of handleDestroy()


  /**
   * Implemented by derived services.  Returns the name of the service.
   *
   * @return service name
   */
  protected abstract String getServiceName();


  /**
   * Checks that the state of the managed service matches the required
   * state.
   *
   * @param expectedState the required state
   *
   * @throws IllegalStateException if the service is not in the state
   *   indicated by expectedState.
   */
  protected void assertState( final State expectedState )
  throws IllegalStateException {
    State actualState = getState();
    // The message is the ILLEGAL_STATE text followed by the expected and actual names, e.g.
    // "<text>: STARTED,STOPPED".
    if ( actualState != expectedState ) {
      ErrorManager em = ErrorManager.getInstance();
      String errMsg = em.getError(
        ErrorCode.MANAGED_SERVICE_ILLEGAL_STATE
      );
      throw new IllegalStateException(
        errMsg + ": " + expectedState.toString() + "," +
        actualState.toString()
      );
    }
  }  // end of assertState()


  /**
   * Checks that the state of the managed service does not match an unsupported
   * state.
   *
   * @param unexpectedState the unsupported state
   *
   * @throws IllegalStateException if the service is in the state
   *   indicated by unexpectedState.
   */
  protected void assertNotState( final State unexpectedState )
  throws IllegalStateException {
    State actualState = getState();
    if ( actualState == unexpectedState ) {
      ErrorManager em = ErrorManager.getInstance();
      String errMsg = em.getError(
        ErrorCode.MANAGED_SERVICE_ILLEGAL_STATE
      );
      throw new IllegalStateException(
        errMsg + ": " + unexpectedState.toString()
      );
    }
  }  // end of assertNotState()


  /**
   * Gets the lock derived classes may use to synch the state
   *
   * @return lock instance
   */
  protected Object getStateLock() {
    // Returns the lock that the SynchronizedRef uses for its own synchronized operations. A
    // subclass block synchronized on it cannot interleave with a commit or set of the state.
    return _state.getLock();
  }  // end of getStateLock()


  /**
   * Logger available from derived classes.
   *
   * @return logger for derived class
   */
  protected Log getLogger() {
    // The logger is looked up on every call and keyed by the runtime class, so entries carry the
    // concrete service's class rather than this base class.
    return LogFactory.getLog( getClass() );
  }  // end of getLogger()


  /**
   * Sets the state of the service to indicated state.
   *
   * @param newState new state for service
   */
  private void setState( State newState ) {
    // The new state is stored before anything is logged. The log entry is built only when info
    // logging is enabled, and it then calls getServiceName(), so subclasses must answer that in
    // every state.
    _state.set( newState );
    Log logger = getLogger();
    if ( logger.isInfoEnabled() ) {
      LogMessage logMsg = LogUtil.createLogMessage(
        ErrorCode.MANAGED_SERVICE_NAME,
        ErrorCode.MANAGED_SERVICE_NEW_STATE
      );
      logMsg.addParm( ErrorCode.PARM_NAME, getServiceName() );
      logMsg.addParm( ErrorCode.PARM_STATE, newState.toString() );
      logger.info( logMsg );
    }
  }  // end of setState()


  /**
   * commit(expected, next) is the atomic check-and-move used by start, stop and destroy. set()
   * writes the outcome states unconditionally.
   */
  private SynchronizedRef _state;  ///< holds state; using synch for allowed transitions

} // end of class AbstractManagedService
