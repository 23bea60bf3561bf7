package net.rim.wica.ag.base.util;

/**
 * Interface tested and implemented by Notifiables.
 */
public interface Notifiable {
  /**
   * Notifies the entity and provides the opportunity for the
   * entity to report the status of a failure.
   */
  void report();
} // end of interface Notifiable
