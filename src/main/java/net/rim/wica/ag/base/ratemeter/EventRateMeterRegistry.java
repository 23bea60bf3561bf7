/*
 * Hands out one meter per event id, creating it on first request and keeping it in a map, so later
 * calls for the same id share it. Every lookup first runs cleanUp, which acts only once more than
 * NUMBER_OF_ACCESSES_BEFORE_CLEAN_UP meters have been created since the last clean-up. The
 * averaging interval, fixed for the whole registry, picks the meter type: a per-event linked list
 * up to fifteen minutes, and a single-bucket discrete meter beyond that.
 */
package net.rim.wica.ag.base.ratemeter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Maps an id to rate meters.  After a number of new meters have been created, the
 * <code>cleanUp</code> method removes meters at zero.  If the map has grown beyond its maximum
 * size, it is reset instead.  Removing meters at zero prevents unlimited growth in the common
 * case that all id's return to a rate of zero, while the size limit keeps the total number of
 * id's under control in the worst case.
 */
public class EventRateMeterRegistry
{
  private Map _eventRateMeters;

  private long _averagingTimeInterval;
  /**
   * Counts meters created, not lookups, so repeated calls for ids already in the map never trigger
   * a clean-up.
   */
  private int _accessCounter;

  private static final int MAX_MAP_SIZE = 25000;
  private static final int NUMBER_OF_ACCESSES_BEFORE_CLEAN_UP = 1000;
  /**
   * Fifteen minutes in milliseconds.
   */
  private static final long CONT_RATE_METER_AVE_TIME_INTERVAL_LIMIT = 15L * 60L * 1000L;
  
  // INIT
  
  /**
   * Create an <code>EventRateMeterRegistry</code> for a particular
   * averaging time interval.
   */
  public EventRateMeterRegistry(long averagingTimeInterval)
  {
    _eventRateMeters = new HashMap();

    _averagingTimeInterval = averagingTimeInterval;
    _accessCounter = 0;
  }
  
  // ACCESSORS
  
  /**
   * <p>Returns the event rate meter associated with a particular
   * event identifier.</p>
   * 
   * @param eventId an event identifier. 
   * @return such an event rate meter.
   */
  public synchronized EventRateMeter getEventRateMeter(String eventId)
  {
    cleanUp();
    
    EventRateMeter erMeter = (EventRateMeter)_eventRateMeters.get(eventId);
    if (erMeter == null) {
      // An interval of exactly fifteen minutes still gets the linked-list meter.
      if (_averagingTimeInterval > CONT_RATE_METER_AVE_TIME_INTERVAL_LIMIT) {
        // Long intervals: the samples are kept in constant time buckets
        erMeter = new DiscreteEventRateMeter(_averagingTimeInterval);
      } else {
        erMeter = new ContinuousLinkedListEventRateMeter(_averagingTimeInterval);
      }
      _eventRateMeters.put(eventId, erMeter);
      _accessCounter++;
    }

    return erMeter;
  }
  
  // PRIVATE METHODS
  
  private void cleanUp()
  {
    if (_accessCounter > NUMBER_OF_ACCESSES_BEFORE_CLEAN_UP) {
      // reset the counter
      _accessCounter = 0;

      if (_eventRateMeters.size() > MAX_MAP_SIZE) {
        // Replacing the map drops every meter. Callers holding a reference keep using their meter,
        // but the next lookup for that id gets a fresh meter at zero.
        _eventRateMeters = new HashMap();
      } else {
        // collect a list of the id's who are at zero
        Set eventIdsToRemove = new HashSet();
        Iterator i = _eventRateMeters.keySet().iterator();
        while (i.hasNext()) {
          String eventId = (String)i.next();
          EventRateMeter meter = (EventRateMeter)_eventRateMeters.get(eventId);
          // For the linked-list meter, isAtZero also discards the expired list as a side effect.
          if (meter.isAtZero()) eventIdsToRemove.add(eventId);
        }
  
        // now go back through the list and remove the meters
        i = eventIdsToRemove.iterator();
        while (i.hasNext()) {
          String eventId = (String)i.next();
          _eventRateMeters.remove(eventId);
        }
      }
    }
  }

}
