package net.rim.wica.ag.services.cluster.router;

/**
 * A <code>RoutableMessage</code> that has not yet been forwarded.
 */
public abstract class OriginalRoutableMessage implements RoutableMessage {

  public boolean isForwarded() {
    return false;
  }

}
