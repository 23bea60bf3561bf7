/*
 * Counter statistic that adds a long value and a timestamp to Stat. getValue reads the value and
 * can reset it in one step, while the increment, decrement and reset methods are package-private,
 * so only classes in this package change the value. All value methods lock the instance. The
 * timestamp starts at creation time and changes only through setTimeStamp, never as a side effect
 * of value changes.
 */
package net.rim.wica.ag.services.statistics;

import java.util.Date;

/**
 * Statistic counter. Counter statistics represent built-in AG statistics. An example of such a statistic is the
 * number of WICLET messages arriving asynchronously at the AG. These statistics represent aggregate information
 * rather than information specific to a device, WICLET, or even both.
 **/
public class StatCounter extends Stat
{
  /**
   * Constructor.
   * 
   * @param statType
   *          type of statistic
   **/
  public StatCounter(int statType)
  {
    super(statType);
    // Do nothing
  }

  /**
   * Constructor.
   * 
   * @param statType
   *          type of statistic
   * @param value
   *          value of the stat
   **/
  public StatCounter(int statType, long value)
  {
    super(statType);
    _value = value;
  }

  /**
   * Gets the current value of the statistic.
   * 
   * @param reset
   *          indicates whether to reset the value after obtaining it
   * 
   * @return current accumulated value
   **/
  public synchronized long getValue(boolean reset)
  {
    // Reading and resetting under one lock means no increment can land between the read and the
    // reset and be lost.
    long value = _value;

    // Reset value if requested.
    if (reset)
    {
      _value = 0;
    }

    return value;
  }


  /**
   * Local usage Methods. Classes within the statistics package use the following methods to manage the copy of the
   * global statistics repository.
   **/

  /**
   * Increments the accumulated value by one.
   **/
  synchronized void incrementValue()
  {
    // At Long.MAX_VALUE the next increment restarts at 1 rather than wrapping to a negative
    // number.
    if (_value < Long.MAX_VALUE)
    {
      _value = _value + 1;
    }
    else
    {
      _value = 1;
    }
  }

  /**
   * Increments the accumulated value.
   * 
   * @param increment
   *          value to increment by
   **/
  synchronized void incrementValue(long increment)
  {
    // An oversized sum wraps negative. When assertions are enabled (-ea), a sum that wraps
    // throws AssertionError before the recovery below runs.
    long sum = _value + increment;
    boolean wrapped = ((_value ^ sum) & (increment ^ sum)) < 0;
    _value = sum;
    // This assertion indicates that our simple-minded technique to prevent overflow
    // didn't work.
    assert !wrapped;
    if (wrapped)
    {
      // Recovery restarts the count from the increment alone; for example Long.MAX_VALUE - 1 plus
      // 5 wraps negative and becomes 5.
      _value = increment;
    }
  }

  /**
   * Decrements the accumulated value by one.
   **/
  synchronized void decrementValue()
  {
    // No lower bound is enforced, so the value can go below zero.
    _value = _value - 1;
  }

  /**
   * Resets the accumulated value to zero.
   **/
  synchronized void resetValue()
  {
    _value = 0;
  }


	/**
	 * Gets the timestamp for the statistic.
	 * 
	 * @return timestamp
	 **/
	public Date getTimeStamp() {
		// Unlike the value methods, the timestamp accessors do not take the instance lock.
		return _timeStamp;
	}

  /**
   * Sets the timestamp.
   * 
   * @param timeStamp
   *          timestamp for statistic
   **/
  public void setTimeStamp(Date timeStamp)
  {
    _timeStamp = timeStamp;
  }

  /**
   * Generates a string representation of this object.
   * 
   * @return string description of this object
   **/
  public String toString()
  {
    // With assertions enabled, a null timestamp fails here; otherwise it prints as "null".
    assert _timeStamp != null;

    // Produces Stat's text followed by ", value=" and the number, then ", timestamp=" and the
    // Date's own string form.
    return new StringBuffer().append(super.toString()).append(", value=").append(_value).append(", timestamp=").append(
      _timeStamp).toString();
  }


  /**
   * Accumulated value of the statistic.
   **/
  protected long _value = 0;

  /**
   * Timestamp of last update to the statistic.
   **/
  protected Date _timeStamp = new Date();
}
