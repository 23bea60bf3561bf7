/*
 * A Runnable with a priority that PriorityChannel uses to pick its queue; values run from 0 to
 * PRIORITY_COUNT - 1.
 */
package net.rim.wica.ag.base.thread;

public interface PrioritizedTask extends Runnable
{
  // priority constants
  public static final int PRIORITY_0 = 0;
  public static final int PRIORIRY_1 = 1;
  
  public static final int PRIORITY_COUNT = 2;
  /**
   * The lowest value, so PriorityChannel serves these tasks last.
   */
  public static final int DEFAULT_PRIORITY = PRIORITY_0;
  
  // PUBLIC

  
  public int getPriority();
}
