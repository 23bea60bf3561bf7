/*
 * Tracks how many submitted tasks are still unfinished and leaves the actual thread handling to
 * subclasses. Each submission bumps a counter and takes a hold on a JoinLock before handing a
 * wrapped task to allocateThreadImpl. The wrapper releases both when the task ends, so
 * joinAllThreads can wait for all outstanding work and isThreadPoolExhaused can compare the live
 * count with getMaxThreadCount.
 */
package net.rim.wica.ag.base.thread;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;

public abstract class AbstractThreadAllocator implements ThreadAllocator
{
  private JoinLock _joinLock = new JoinLock();
  private SynchronizedInt _allocateCount = new SynchronizedInt(0);

  // PUBLIC


  public void allocateThread(final Runnable task, final int priority)
  {
    // The task is counted before hand-off, so a task that finishes at once can't decrement before
    // the increment.
    _allocateCount.increment();
    _joinLock.addWait();

    allocateThreadImpl(createConcurrentTask(task, priority));
  }

  public void allocateThread(final Runnable task)
  {
    allocateThread(task, PrioritizedTask.DEFAULT_PRIORITY);
  }

  public boolean isThreadPoolExhaused()
  {
    // The count covers tasks submitted and not yet finished, including queued ones.
    return (_allocateCount.get() >= getMaxThreadCount());
  }

  public void joinAllThreads(final long timeout) throws InterruptedException
  {
     _joinLock.joinWaits(timeout);
  }

  public int getAllocateRequestCount()
  {
    return _allocateCount.get();
  }


  // PROTECTED


  protected abstract void allocateThreadImpl(PrioritizedTask task);
  protected abstract int getMaxThreadCount();


  // PRIVATE

  // Wraps the task so that completion releases the join wait and the allocation count
  private PrioritizedTask createConcurrentTask(final Runnable task,
                                               final int priority)
  {
    return new PrioritizedTask()
           {
             public void run()
             {
               // The finally block keeps the count and the join holds balanced even when the task
               // throws.
               try {
                 task.run();
               } finally {
                 _joinLock.removeWait();
                 _allocateCount.decrement();
               }
             }
             public int getPriority() { return priority; }
           };
  }

}
