/*
 * Settings for ConditionContainer: the delay in milliseconds before each polling run, and the
 * ThreadAllocator to run it on, where null selects the default thread pool.
 */
package net.rim.wica.ag.base.thread;

public class ConditionContainerConf
{
  private final int _pollInterval;
  private final ThreadAllocator _threadAllocator;

  public ConditionContainerConf(int pollInterval)
  {
    this(pollInterval, null);
  }

  public ConditionContainerConf(int pollInterval, ThreadAllocator threadAllocator)
  {
    _pollInterval = pollInterval;
    _threadAllocator = threadAllocator;
  }

  public int getPollInterval()
  {
    return _pollInterval;
  }

  public ThreadAllocator getThreadAllocator()
  {
    return _threadAllocator;
  }
}
