/*
 * Starts a new thread for every task, all in one thread group and named Thread1, Thread2 and so on
 * from a shared counter. With no thread cap, isThreadPoolExhaused stays false until the
 * outstanding count reaches Integer.MAX_VALUE.
 */
package net.rim.wica.ag.base.thread;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;

import java.util.Iterator;
import java.util.List;

public class SimpleThreadAllocator extends AbstractThreadAllocator
{
  private ThreadGroup _tg;
  private SynchronizedInt _counter;
  
  // INIT
  
  public SimpleThreadAllocator()
  {
    _tg = new ThreadGroup("SimpleThreadAllocator");
    _counter = new SynchronizedInt(0);
  }

  public void allocateThread(final List tasks)
  {
    Iterator taskIter = tasks.iterator();
    // Each task goes through the inherited allocateThread at default priority, so counting and
    // join tracking apply to it.
    for (int taskIndx = tasks.size(); taskIndx > 0; --taskIndx)
      allocateThread((Runnable)taskIter.next());
  }
  
  // PROTECTED


  protected void allocateThreadImpl(final PrioritizedTask task)
  {
    new Thread(_tg, task, "Thread"+_counter.increment()).start();
  }

  protected int getMaxThreadCount()
  {
    return Integer.MAX_VALUE;
  }

}
