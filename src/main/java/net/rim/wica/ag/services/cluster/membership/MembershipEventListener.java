package net.rim.wica.ag.services.cluster.membership;

/**
 * An interface that implements <code>MembershipEventListener</code> can be used as a call back handler when installed
 * with the Membership as an event listener.
 *
 */
public interface MembershipEventListener {

 /**
  * This method will be called when the MembershipEvent occurs.
  */
  public void handleEvent(MembershipEvent event, String nodeID);
}
