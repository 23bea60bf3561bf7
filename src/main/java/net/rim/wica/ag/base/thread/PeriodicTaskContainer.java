/*
 * A TaskContainer that delays every thread allocation. The allocator it exposes runs nothing at
 * once; instead it schedules DelayedThreadAllocatorTask on Scheduler after _allocateDelay
 * milliseconds, and that task submits this container itself to the real allocator. Repeated
 * allocation therefore gives runs spaced by the delay. cancel stops the container and cancels a
 * pending scheduled allocation, and the delayed task checks isCancelled before it submits.
 */
package net.rim.wica.ag.base.thread;

public abstract class PeriodicTaskContainer extends TaskContainer
{
  private final ThreadAllocator _actualThreadAllocator;
  private final ThreadAllocator _delayedThreadAllocator;
  private final DelayedThreadAllocatorTask _delayedThreadAllocatorTask;
  private final int _allocateDelay;
  private Object _scheduledTaskID;


  // INIT


  public PeriodicTaskContainer(ThreadAllocator threadAllocator, int allocateDelay)
  {
    super(false);

    // A null allocator falls back to the default pool from ThreadPoolMgr.
    _actualThreadAllocator = threadAllocator ==
                             null ?
                             ThreadPoolMgr.getInstance().getDefaultThreadPool() :
                             threadAllocator;
    _allocateDelay = allocateDelay;
    _delayedThreadAllocator = new DelayedThreadAllocator();
    _delayedThreadAllocatorTask = new DelayedThreadAllocatorTask();
  }

  public PeriodicTaskContainer(int allocateDelay)
  {
    this(null, allocateDelay);
  }


  // PUBLIC


  public void cancel()
  {
    super.cancel();

    Object scheduledTaskID;
    // The field is read into a local once, because the delayed task may null it between the check
    // and the use.
    if ((scheduledTaskID = _scheduledTaskID) != null) {
      Scheduler.cancelTask(scheduledTaskID);
    }
  }


  // PROTECTED


  protected ThreadAllocator getThreadAllocator()
  {
    return _delayedThreadAllocator;
  }


  // INNER CLASSES


  // Schedules the allocation on the actual allocator after the configured delay
  private class DelayedThreadAllocator implements ThreadAllocator
  {
    public void allocateThread(final Runnable runnable, final int priority)
    {
      assertNotCancelled();

      // The runnable argument isn't used; the scheduled task always submits this container. Only
      // the latest id is kept, so cancel reaches only the most recent scheduling.
      _scheduledTaskID = Scheduler.addTask(_delayedThreadAllocatorTask, _allocateDelay);
    }

    public void allocateThread(final Runnable runnable)
    {
      allocateThread(runnable, PrioritizedTask.DEFAULT_PRIORITY);
    }

    public boolean isThreadPoolExhaused()
    {
      return _actualThreadAllocator.isThreadPoolExhaused();
    }

    public void joinAllThreads(final long timeout) throws InterruptedException
    {
       _actualThreadAllocator.joinAllThreads(timeout);
    }

  }

  private class DelayedThreadAllocatorTask implements Runnable
  {
    public void run()
    {
      if (isCancelled()) {
        return;
      }

      // Cleared before submission, so cancel doesn't try to cancel a task that has already fired.
      _scheduledTaskID = null;
      _actualThreadAllocator.allocateThread(PeriodicTaskContainer.this, getPriority());
    }
  }
}
