/*
 * Defines a closed set of membership events: the constructor is private, so only the three shared
 * instances ever exist. Membership builds its listener keys from getName, and callers test the
 * kind of event with isNodeUpEvent and isNodeDownEvent.
 */
package net.rim.wica.ag.services.cluster.membership;

/**
 * Class representing membership event.
 *
 */
public class MembershipEvent {

  /* *****************************************************************************************************************/
  // Constants
  /* *****************************************************************************************************************/

  public static final String NODE_DOWN_EVENT_TYPE = "NODE_DOWN_EVENT";
  public static final String NODE_UP_EVENT_TYPE = "NODE_UP_EVENT";

  // In case you need additional event types
  public static final String OTHER_EVENT_TYPE = "OTHER_EVENT";

  /**
   * Shared singletons, so code may compare against these constants by reference; the name is also
   * what appears in logs and listener keys.
   */
  public static final MembershipEvent NODE_DOWN_EVENT = new MembershipEvent(NODE_DOWN_EVENT_TYPE);
  public static final MembershipEvent NODE_UP_EVENT = new MembershipEvent(NODE_UP_EVENT_TYPE);
  public static final MembershipEvent OTHER_EVENT = new MembershipEvent(OTHER_EVENT_TYPE);

  /* *****************************************************************************************************************/
  // Instance variables
  /* *****************************************************************************************************************/
  private final String _name;

  /* *****************************************************************************************************************/
  // Constructors
  /* *****************************************************************************************************************/
  private MembershipEvent(String name) {
    _name = name;
  }

  /* *****************************************************************************************************************/
  // Public Methods
  /* *****************************************************************************************************************/

  /**
   * Gets the membership event type name.
   */
  public String getName() {
    return _name;
  }

  /**
   * Returns <code>String</code> representation of the membership event.
   */
  public String toString() {
    return _name;
  }

  /**
   * Checks whether this is a node up event.
   */
  public boolean isNodeUpEvent() {
    // Matches by name ignoring case, so the answer depends only on the stored name and not on
    // which instance is used.
    return NODE_UP_EVENT_TYPE.equalsIgnoreCase(_name);
  }

  /**
   * Checks whether this is a node down event.
   */
  public boolean isNodeDownEvent() {
    // Membership uses this to also discard the node's pending NODE_UP listeners when a down event
    // fires.
    return NODE_DOWN_EVENT_TYPE.equalsIgnoreCase(_name);
  }
}
