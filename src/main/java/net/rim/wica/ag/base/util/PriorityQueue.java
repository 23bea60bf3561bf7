/*
 * Queue with a fixed number of priority levels, each a FIFO LinkedList in an array indexed by
 * priority, with higher indexes served first. A running count across all levels lets size() and
 * isEmpty() answer without scanning. Every method synchronizes on the queue, so the count and the
 * lists change together.
 */
package net.rim.wica.ag.base.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Class implements a queue that has multiple priorities.
 */
public class PriorityQueue {

  /**
   * Creates a priority queue with the supplied number of priority levels.
   *
   * @param priorityCount number of priority levels
   */
  public PriorityQueue( int priorityCount ) {
    // create n priority lists, highest priority goes to the end of the array
    _queues = new List[priorityCount];
    // A negative priorityCount makes the array allocation throw NegativeArraySizeException. Zero
    // gives a queue that rejects every enqueue.
    for ( int i = priorityCount - 1; i >= 0; i-- ) {
      _queues[i] = new LinkedList();
    }
    _size = 0;
  }  // end of constructor PriorityQueue()


  /**
   * Puts an object in the queue at the supplied priority level. The
   * priority should be within the range 0...n-1 where n is the maximum
   * number of priorities defined.
   *
   * @param obj the object to be enqueued.
   * @param priority the priority of the enqueued object.
   *
   * @throws IllegalArgumentException if the priority is outside
   *   the valid range for this queue.
   */
  public synchronized void enqueue( Object obj, int priority ) {
    if ( priority < 0 || priority >= _queues.length ) {
      throw new IllegalArgumentException( "Invalid priority lvl " + priority );
    }
    // New items go to the tail of their level, so insertion order is kept within a priority.
    _queues[priority].add( obj );
    ++_size;
  }  // end of enqueue()


  /**
   * Removes the first object of the highest priority from the queue.
   *
   * @return the first object of the highest priority in the queue
   *   or <code>null</code> if the queue is empty.
   */
  public synchronized Object dequeue() {
    Object result = null;
    int priorityCount = _queues.length;

    // starting from the highest priority, return the first object found
    for ( int i = priorityCount - 1; i >= 0; i-- ) {
      // Example with three levels: enqueue A at 0, then B and C at 2. dequeue returns B, then C,
      // then A, and null once all levels are empty.
      List queue = _queues[i];
      if ( !queue.isEmpty() ) {
        // return first element from this queue
        result = queue.remove( 0 );
        // The count drops only when an element was actually removed, so dequeue on an empty queue
        // leaves size at 0.
        --_size;
        break;
      }
    }

    return result;
  }  // end of dequeue()


  /**
   * Gets the total number of entries in all priorities.
   *
   * @return total number of entries in all priorities.
   */
  public synchronized int size() {
    return _size;
  }  // end of size()


  /**
   * Returns <code>true</code> if there are no objects in the queue.
   *
   * @return <code>true</code> if there are no objects in the queue
   */
  public synchronized boolean isEmpty() {
    return _size == 0;
  }  // end of isEmpty()


  /**
   * Removes all the objects from the queue.
   */
  public synchronized void clear() {
    int priorityCount = _queues.length;
    for ( int i = priorityCount - 1; i >= 0; i-- ) {
      _queues[i].clear();
    }
    // Reset after every level is cleared, so the count matches the now-empty lists.
    _size = 0;
  }  // end of clear()


  private List[] _queues;

  private int _size;  // size of all queues

} // end of class PriorityQueue
