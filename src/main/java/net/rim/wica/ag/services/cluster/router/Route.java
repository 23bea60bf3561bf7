package net.rim.wica.ag.services.cluster.router;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A route is used to suspend or release
 * <code>RoutableMessage</code>s for a particular route.
 */
class Route {

  public enum State {
    ACTIVE, SUSPENDED, RELEASED
  }

  private Set<RoutableMessage> _messages;
  private State _state;

  /**
   * The _stateLock is used to synchronize of both the
   * <code>_messages</code> and the <code>_state</code>.
   */
  private final Object _stateLock = "LOCK";

  public Route() {
    _messages = Collections.synchronizedSet(new HashSet<RoutableMessage>());
    _state = State.SUSPENDED;
  }

  /**
   * Suspend the route. This prevents
   * <code>RoutableMessage</code>s from being sent.
   */
  public void suspend() {
    synchronized (_stateLock) {
      if (_state == State.ACTIVE) {
        _state = State.SUSPENDED;
      }
    }
  }

  /**
   * Unsuspend the route.
   * 
   * @return The <code>RoutableMessage</code>s in the route. If the
   *         route has been released, an empty set is returned.
   */
  public Set<RoutableMessage> unsuspend() {
    Set<RoutableMessage> result;
    synchronized (_stateLock) {
      if (_state == State.RELEASED) {
        result = new HashSet<RoutableMessage>();
      } else {
        _state = State.ACTIVE;
        result = new HashSet<RoutableMessage>(_messages);
        _messages.clear();
      }
    }
    return result;
  }

  /**
   * Release the route.
   * 
   * @return The <code>RoutableMessage</code>s in the route.
   */
  public Set<RoutableMessage> release() {
    Set<RoutableMessage> result;
    synchronized (_stateLock) {
      if (_state == State.RELEASED) {
        result = new HashSet<RoutableMessage>();
      } else {
        result = new HashSet<RoutableMessage>(_messages);
      }
      _state = State.RELEASED;
      _messages.clear();
    }
    return result;
  }

  /**
   * If route is suspended, add the <code>RoutableMessage</code> to the
   * route.
   * 
   * @param message
   * @return true if route is suspended.
   */
  public boolean addIfSuspended(RoutableMessage message) {
    boolean suspended;
    synchronized (_stateLock) {
      if (_state == State.SUSPENDED) {
        _messages.add(message);
      }
      suspended = (_state == State.SUSPENDED);
    }
    return suspended;
  }
}
