/*
 * Counts events over a sliding averaging interval without storing each one. The interval is split
 * into equal sample intervals, each with a counter in a circular array, and a running total holds
 * their sum. Before every register or read, validateTimePeriodExpirationTime works out from the
 * clock how many sample intervals have passed since _startTime. It then zeroes and subtracts the
 * buckets that have left the window and moves the cursor to the bucket for the current sample
 * interval. The window slides in whole sample intervals, so the rate drops in steps rather than
 * event by event.
 */
package net.rim.wica.ag.base.ratemeter;

import java.util.Arrays;

/**
 * Implements an <code>EventRateMeter</code> using a discrete-bucket technique. This
 * implementation is preferable when the averaging time interval is long such that
 * it becomes undesirable to record each event.
 */
public class DiscreteEventRateMeter implements EventRateMeter
{
  /**
   * Running sum of all bucket counts, kept so that reading the rate needs no loop over the
   * buckets.
   */
  private int _rate;
  private int[] _buckets;   // A FIFO of registered event counts - one bucket per sample interval
  private int _cursor;      // Points to the current end of the FIFO - the current sample interval bucket
  private long _startTime;  // The start time of the averaging time interval
  
  private long _sampleInterval;       // The amount of time between samples
  private long _averagingTimeInterval; // The length of time over which to average
  
  // INIT
  
  /**
   * Create a <code>DiscreteEventRateMeter</code> for a particular
   * averaging time interval. This constructor sets the sample interval
   * to the averaging time, using a single bucket.
   */
  public DiscreteEventRateMeter(long averagingTimeInterval)
  {
    this(averagingTimeInterval, 1);
  }
  
  /**
   * <p>Create a <code>DiscreteEventRateMeter</code> for a particular
   * averaging time interval and number of buckets.</p>
   * 
   * @param averagingTimeInterval
   * @param bucketCount
   */
  public DiscreteEventRateMeter(long averagingTimeInterval, int bucketCount)
  {
    _averagingTimeInterval  = averagingTimeInterval;
    // Integer division: 60000 ms with 4 buckets gives 15000 ms per bucket, and any remainder is
    // dropped.
    _sampleInterval = averagingTimeInterval / bucketCount;
    _buckets = new int[bucketCount];
    // _buckets and _averagingTimeInterval must be set first, because reset fills the array and
    // backdates _startTime from the interval.
    reset();
  }
  
  // ACCESSORS
  
  /**
   * <p>Register an event occurence.</p>
   */
  public synchronized void registerEvent()
  {
    /* Update the rate */
    validateTimePeriodExpirationTime();
    
    /* Register the actual event */
    _buckets[_cursor] ++;
    _rate ++;
  }
  
  /**
   * <p>Returns true if the event rate is zero.</p>
   * 
   * @return true if the event rate is zero.
   */
  public boolean isAtZero()
  {
    return readEventRate() == 0;
  }
  
  /**
   * <p>Read the current event occurrence rate.</p>
   * 
   * @return the number of events in the averaging time interval.
   */
  public synchronized int readEventRate()
  {
    /* Update the rate */
    validateTimePeriodExpirationTime();
    
    /* Return the rate */
    return _rate;
  }
  
  /**
   * <p>Reset the event rate and clear the buckets.</p>
   */
  public synchronized void reset()
  {
    /* Reset the rate and the buckets */
    _rate = 0;
    Arrays.fill(_buckets, 0);
    
    /* Initialize the cursor to the first bucket and set the
     * start time to one averaging time interval ago.
     */
    _cursor = 0;
    // Backdating by a full interval puts the cursor bucket at the newest sample position. Right
    // after reset, (now - _startTime) / _sampleInterval equals the bucket count, so no bucket
    // counts as expired.
    _startTime = System.currentTimeMillis() - _averagingTimeInterval;
  }
  
  // PRIVATE METHODS
  
  private void validateTimePeriodExpirationTime()
  {
    long currentTime = System.currentTimeMillis();

    int bucketCount = _buckets.length;
    // The number of sample intervals that have passed since _startTime
    int numOfBucketsSinceStart = (int)((currentTime - _startTime) / _sampleInterval);

    // The number of buckets that are older than the averaging time interval
    // (result == 0 means no bucket is out of date)
    // (result >= bucketCount means all buckets are out of date)
    int numOfExpiredBuckets = numOfBucketsSinceStart - bucketCount;
    
    // Zero means the clock is still inside the cursor's sample interval, so nothing moves.
    if(numOfExpiredBuckets != 0) {
      // With 4 buckets of 250 ms reset at time 10000, _startTime is 9000. At 10300 the quotient is
      // 5 and one bucket has expired: bucket 1 is emptied and subtracted, _startTime becomes 9250,
      // and the cursor moves to 1.
      if(numOfExpiredBuckets < bucketCount) {
        // Update the rate by subtracting out of date counts from the event rate
        // new buckets are set to 0 so they will not contribute to the rate

        // Starting with the first (oldest) bucket, iterate through all "dated" buckets
        // Subtract any value that is out of date from the event rate _rate
        int index = nextIndex(_cursor, 1);
        for(int i = 0; i < numOfExpiredBuckets; i++){
          // subtract value from rate
          _rate -= _buckets[index];
          // reset value
          _buckets[index] = 0;
          index = nextIndex(index, 1);
        }
        
        // Advance the _startTime to the first bucket
        _startTime += numOfExpiredBuckets * _sampleInterval;
        // Advance the _cursor a count equal to the number of expired buckets
        _cursor = nextIndex(_cursor, numOfExpiredBuckets);
      } else {
        // All buckets are out of date, so no information is lost by resetting
        reset();
      }
    }
  }

  private int nextIndex(int fromIndex, int stepSize)
  {
     // Wraps around the array. A step of bucketCount or more would lap it, which the caller avoids
     // by calling reset instead.
     return (fromIndex + stepSize) % _buckets.length;
  }

}
