/*
 * Counts the events seen within the last averaging interval by keeping one node per event in a
 * singly linked list, with the newest at the head. registerEvent pushes a node stamped with its
 * expiry time. readEventRate and isAtZero share that list and prune it lazily, so memory is given
 * back only when one of them runs. Every node gets the same interval added to its arrival time, so
 * expiry times fall from head to tail, and both readers can stop at the first expired node.
 */
package net.rim.wica.ag.base.ratemeter;

/**
 * Implements an <code>EventRateMeter</code> using a linked-list.  This
 * implementation is preferable when the averaging time interval is relatively
 * short. When the time interval gets very large, it may be preferrable to not
 * save each event. The <code>DiscreteEventRateMeter</code> should be used
 * for these cases.
 */
public class ContinuousLinkedListEventRateMeter
    implements EventRateMeter
{
  /**
   * Added to the current time to give each event's expiry, in milliseconds because
   * System.currentTimeMillis is the clock.
   */
  private long _averagingTimeInterval;
  /**
   * Newest event in the list; null when nothing has been recorded, after reset, or after every
   * event has expired.
   */
  private TimedEvent _head;

  // INIT
  
  /**
   * Create a <code>ContinuousLinkedListEventRateMeter</code> for a particular
   * averaging time interval.
   */
  public ContinuousLinkedListEventRateMeter(long averagingTimeInterval)
  {
    _averagingTimeInterval = averagingTimeInterval;
  }
  
  // ACCESSORS
  
  /**
   * <p>Register an event occurence.</p>
   */
  public synchronized void registerEvent()
  {
    long expiryTime = System.currentTimeMillis() + _averagingTimeInterval;
    TimedEvent event = new TimedEvent(expiryTime);
    event.setNext(_head);
    _head = event;
  }

  /**
   * <p>Returns true if no unexpired event remains.</p>
   * 
   * @return true if the event rate is zero.
   */
  public synchronized boolean isAtZero()
  {
    long currentTime = System.currentTimeMillis();
    
    /* Check the head of the event list */
    if (_head == null) {
      /* No events recorded */
      return true;
    } else if (_head.expired(currentTime)) {
      /* The head is the newest event; if it is expired, all events are expired */
      _head = null;
      return true;
    } else {
      return false;
    }
  }

  /**
   * <p>Read the current event occurrence rate.</p>
   * 
   * @return the number of unexpired events.
   */
  public synchronized int readEventRate()
  {
    int count = 0;
    long currentTime = System.currentTimeMillis();
    
    /* Check the head of the event list */
    if (_head == null) {
      /* No events recorded */
    } else if (_head.expired(currentTime)) {
      /* The head is the newest event; if it is expired, all events are expired */
      _head = null;
    } else {
      /* The head is not expired. Find the last unexpired event, cut the list there and count the events */
      count = 1;
      TimedEvent event = _head;
      // The walk goes on while the next node is still live. For example, arrivals at 0, 100 and
      // 200 with an interval of 1000 give expiries 1200, 1100, 1000 from the head; at time 1050
      // the walk counts 1200 and 1100, stops before 1000, and returns 2.
      while (event.getNext() != null && !event.getNext().expired(currentTime)) {
        event = event.getNext();
        count++;
      }
      // Cutting after the last live node drops all the older, expired nodes at once, so later
      // reads don't walk them again.
      event.setNext(null);
    }
    
    /* Return the rate */
    return count;
  }
  
  /**
   * <p>Reset the event rate.</p>
   */
  public synchronized void reset()
  {
    _head = null;
  }
  
  // INNER CLASSES
  
  /**
   * <p>This data structure represents an event with an expiration
   * time.</p>
   */
  private class TimedEvent
  {
    private long _expiryTime;
    private TimedEvent _nextEvent;

    // INIT
    
    private TimedEvent(long expiryTime)
    {
      _expiryTime = expiryTime;
    }
    
    // ACCESSORS
    
    private boolean expired(long currentTime)
    {
      // The comparison is strictly greater, so an event is still counted at exactly its expiry
      // millisecond.
      return currentTime > _expiryTime;
    }
    
    /**
     * <p>Returns the value of
     * <code>nextEvent</code>.</p>
     * 
     * @return the value of
     * <code>nextEvent</code>.
     */
    private TimedEvent getNext()
    {
      return _nextEvent;
    }

    /**
     * <p>Sets the value of
     * <code>next</code>.</p>
     * 
     * @param next the new value of
     * <code>next</code>.
     */
    private void setNext(TimedEvent next)
    {
      _nextEvent = next;
    }
  }
}
