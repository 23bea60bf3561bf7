/*
 * Estimates scheduling delay by timing three Thread.yield() calls and averaging, with callers
 * serialized by the class-level lock.
 */
package net.rim.wica.ag.base.util;

public class CPUMonitor {
  /**
   * Get delay from CPU by calculating the system clock time and then yielding
   * to the Scheduler 3 times.
   *
   * @return delay
   */
  public synchronized static long getDelay() {
    // determine CPU delay
    final long startTime = System.currentTimeMillis();

    // yield to scheduler so that other threads can do something
    Thread.yield();
    Thread.yield();
    Thread.yield();

    // find delay
    return ( System.currentTimeMillis() - startTime ) / 3;
  }  // end of getDelay()
} // end of class CPUMonitor
