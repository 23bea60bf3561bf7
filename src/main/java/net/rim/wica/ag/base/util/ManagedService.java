/*
 * Contract for a service with a start, stop and destroy lifecycle, whose progress is exposed as a
 * State value that callers can query at any time. start comes in a configured and a plain form.
 */
package net.rim.wica.ag.base.util;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Interface definition for a managed service in Advanced Gateway. A
 * managed service provides basic management operations like creation,
 * start and stop.
 */
public interface ManagedService<Configuration> {

  /**
   * Enumeration of service states. The following state machine covers
   * all transitions:
   *
   * @image html ManagedServiceStateMachine.png
   */
  public enum State {

    // Note: must be defined in ascending order
    STOPPED,     // object creation state
    /**
     * STARTING, STOPPING and DESTROYING are held only while AbstractManagedService runs a hook. A
     * stopped or failed-to-start service returns to STOPPED.
     */
    STARTING,    // transient starting state
    STARTED,     // supplied service is started
    STOPPING,    // transient stopping state
    DESTROYING,  // transient destroying state
    /**
     * Terminal: AbstractManagedService has no transition out of DESTROYED, which is reached from
     * STOPPED through DESTROYING.
     */
    DESTROYED    // supplied service is destroyed

  }  // end of enum State


  /**
   * Starts the service using the supplied configuration parameters.
   *
   * @param configParams configuration parameters for the service.
   *
   * @throws AGException if unable to start the service.
   */
  void start( final Configuration configParams )
  throws AGException;


  /**
   * Starts the service.
   *
   * @throws AGException if unable to start the service.
   */
  void start() throws AGException;


  /**
   * Stops the service.
   *
   * @throws AGException if unable to stop the service.
   */
  void stop() throws AGException;


  /**
   * Destroys the service.  Releases all allocated resources and
   * invalidates all outstanding references to the service.
   *
   * @throws AGException if unable to destroy the service.
   */
  void destroy() throws AGException;


  /**
   * Tests if the service is in the indicated expected state.
   *
   * @param expectedStateCode state to test against
   * @return true if in indicated state
   */
  boolean isState( final State expectedStateCode );


  /**
   * Tests if service is in the started state.
   *
   * @return true if service is started
   */
  boolean isStarted();


  /**
   * Gets the service's managed state.
   *
   * @return managed state
   */
  State getState();

} // end of interface ManagedService
