/*
 * Action that ConditionContainer runs when its paired Condition tests satisfied.
 */
package net.rim.wica.ag.base.thread;

/**
 * Interface for implementing a callback executed by the ConditionContainer
 * when a condition is satisfied.
 */
public interface Callback
{
  public void callback();
}
