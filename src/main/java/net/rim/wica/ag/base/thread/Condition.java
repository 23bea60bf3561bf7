package net.rim.wica.ag.base.thread;

/**
 * Interface used by the ConditionContainer to determine if a condition
 * has been satisfied.
 */
public interface Condition
{
  /**
   * Checks if a condition has been satisfied.
   */
  public boolean isSatisfied();

  /**
   * Each condition must have a unique ID. The ID must be unique so
   * the ConditionContainer can index the conditions internally.
   */
  public String getID();
}
