package net.rim.wica.ag.base.util;

/**
 * Interface implemented by Expirables.
 */
public interface Expirable {
  /**
   * Returns the entity's time to live.
   *
   * @return     time to live.
   */
  public int getTimeToLive();

  /**
   * Marks the entity as "expired".
   */
  public void expire();
} // end of interface Expirable
