/*
 * An unbounded Channel that holds one FIFO list per priority level, with a semaphore counting the
 * items stored across all lists. put adds to the list matching the task's priority and releases a
 * permit. take and poll acquire a permit first, so the scan that follows always finds an item, and
 * that scan serves the highest priority index first. peek borrows a permit only to check that
 * something is present.
 */
package net.rim.wica.ag.base.thread;

import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import java.util.LinkedList;
import java.util.List;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.error.ErrorManager;

public class PriorityChannel implements Channel
{
  private final List[] _channels;
  private final Semaphore _sizeSem = new Semaphore(0);
  
  
  // INIT
  
  
  public PriorityChannel(final int priorityCount)
  {
    _channels = new List[priorityCount];
    for (int i = 0; i < priorityCount; i++)
      _channels[i] = new LinkedList();
  }

    
  // PUBLIC
  
  
  public void put(final Object obj)
  {
    // Every object put here must implement PrioritizedTask, or the cast throws.
    int priority = ((PrioritizedTask)obj).getPriority();
    // Out-of-range priorities are rejected before anything is stored or counted.
    if (priority < 0 || priority >= _channels.length) {       
      throw new IllegalArgumentException(
        ErrorManager.getInstance().getError(ErrorCode.THREAD_INVALID_PRIORITY)+priority);
    }
    
    List c = _channels[priority];
    synchronized(c) { c.add(obj); }
    _sizeSem.release();
  }

  public boolean offer(final Object obj, final long msecs)
  {
    put(obj);
    return true;
  }

  public Object take() throws InterruptedException
  {
    _sizeSem.acquire();
    return removeNext(_channels);
  }
  
  public Object poll(final long msecs) throws InterruptedException
  {
    if (!_sizeSem.attempt(msecs)) {
      return null;
    }
    return removeNext(_channels);
  }

  public Object peek()
  {
    try {
      // Zero wait, so peek never blocks; the permit is given back in the finally block whatever
      // happens.
      if (!_sizeSem.attempt(0)) {
        return null;
      }
    } catch (InterruptedException e) {
      return null;
    }

    try {
      return peekNext(_channels);
    } finally {
      _sizeSem.release();
    }
  }

  
  // PRIVATE
  
  
  // Higher priority values are served first
  private static final Object removeNext(final List[] channels)
  { 
    Object result = null;
    
    // For example, after putting A at priority 0 and then B and C at priority 1, successive takes
    // return B, C, A.
    int i = channels.length - 1;
    for (; i >= 0; --i) {
      List c = channels[i];
      synchronized(c) {
        if (c.size() > 0) {
          result = c.remove(0);
          break;
        }
      }
    }
    
    return result;
  }

  private static final Object peekNext(final List[] channels)
  { 
    Object result = null;
    
    int i = channels.length - 1;
    for (; i >= 0; --i) {
      List c = channels[i];
      synchronized(c) {
        if (c.size() > 0) {
          result = c.get(0);
          break;
        }
      }
    }
    
    return result;
  }
  
}
