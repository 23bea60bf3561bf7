/*
 * Mutable value key combining a device ID, a wiclet ID and a stat type, with equals and hashCode
 * over all three fields so instances can serve as hash keys. The setters change both equality and
 * hash code. Changing a field while an instance is a key in a hash-based collection therefore
 * leaves it in the wrong bucket, and lookups no longer find it.
 */
package net.rim.wica.ag.services.statistics;

import net.rim.wica.ag.services.lifecycle.LifecycleUtil;

/**
 * Statistic address. This object uniquely addresses statistics for a particular stat type, device, and WICLET.
 **/
public class StatAddress
{
  /**
   * Constructor.
   * 
   * @param deviceID
   *          device ID
   * @param wicletID
   *          WICLET ID
   * @param statType
   *          type of statistic
   **/
  public StatAddress(long deviceID, long wicletID, int statType)
  {
    _deviceID = deviceID;
    _wicletID = wicletID;
    _statType = statType;
  }

  /**
   * Copy constructor.
   * 
   * @param toCopy
   *          object to copy
   **/
  public StatAddress(StatAddress toCopy)
  {
    // All fields are primitives, so the copy shares nothing with the original;
    // StatCounterDeviceWiclet's copy constructor relies on this.
    _deviceID = toCopy._deviceID;
    _wicletID = toCopy._wicletID;
    _statType = toCopy._statType;
  }


  /**
   * Get statType.
   * 
   * @return statistic type
   **/
  public int getStatType()
  {
    return _statType;
  }

  /**
   * Set statType.
   * 
   * @param statType
   *          statistic type
   **/
  public void setStatType(int statType)
  {
    // This and the other setters change equals and hashCode results.
    _statType = statType;
  }

  /**
   * Gets wicletID.
   * 
   * @return WICLET ID
   **/
  public long getWicletID()
  {
    return _wicletID;
  }


  /**
   * Determines the equality of this object with another object.
   * 
   * @param obj
   *          object to compare
   * 
   * @return true if they are equal or false otherwise
   **/
  public boolean equals(Object obj)
  {
    boolean equal = false;

    if (obj instanceof StatAddress)
    {
      StatAddress other = (StatAddress) obj;

      // Two addresses are equal only when all three fields match.
      equal = other._deviceID == _deviceID && other._wicletID == _wicletID && other._statType == _statType;
    }
    else
    {
      // Any other argument, including null, falls to Object.equals; it cannot be this object
      // there, so the result is always false.
      equal = super.equals(obj);
    }

    return equal;
  }

  /**
   * Generates a hash code for this object.
   * 
   * @return hash code for this object
   **/
  public int hashCode()
  {
    // The long sum keeps only its low 32 bits; for example device 10, wiclet 5 and type 2 hash to
    // 17, and distinct addresses with the same sum collide but are still told apart by equals.
    return (int) (_wicletID + _deviceID + _statType);
  }

  /**
   * Generates a string representation of this object.
   * 
   * @return string description of this object
   **/
  public String toString()
  {
    // Device and wiclet IDs are rendered through LifecycleUtil, while the stat type is printed as
    // its raw number, not its name.
    return new StringBuffer().append("device id=").append(LifecycleUtil.getDevicePIN(_deviceID)).append(
      ", wiclet id=").append(LifecycleUtil.getWicletName(_wicletID)).append(", stat type=").append(_statType).toString();
  }

  /**
   * Set wicletID.
   * 
   * @param wicletID
   *          WICLET ID
   **/
  public void setWicletID(long wicletID)
  {
    _wicletID = wicletID;
  }

  /**
   * Gets deviceID.
   * 
   * @return device ID
   **/
  public long getDeviceID()
  {
    return _deviceID;
  }

  /**
   * Set deviceID.
   * 
   * @param deviceID
   *          device ID
   **/
  public void setDeviceID(long deviceID)
  {
    _deviceID = deviceID;
  }


  /**
   * Device identifier.
   **/
  private long _deviceID;

  /**
   * WICLET identifier.
   **/
  private long _wicletID;

  /**
   * Type of statistic.
   **/
  private int _statType;
}
