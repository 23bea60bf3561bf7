/*
 * Counter tied to one StatAddress, identifying the device and wiclet the count belongs to. The
 * stat type is held both in the inherited field and inside the address, and nothing here keeps the
 * two in step.
 */
package net.rim.wica.ag.services.statistics;

/**
 * Statistics counter related to a specific wiclet and device.
 **/
public class StatCounterDeviceWiclet extends StatCounter
{
  /**
   * Constructor.
   * 
   * @param statType
   *          type of statistic
   * @param value
   *          value of statistic
   * @param statAddr
   *          address of statistic
   **/
  public StatCounterDeviceWiclet(int statType, long value, StatAddress statAddr)
  {
    super(statType, value);
    _statAddr = statAddr;
  }

  /**
   * Generates a string representation of this object.
   * 
   * @return string description of this object
   **/
  public String toString()
  {
    // The address text is appended with no separator, so it runs straight on after the timestamp
    // text.
    return super.toString() + _statAddr;
  }


  /**
   * Copy constructor.
   * 
   * @param toCopy
   *          object to copy
   **/
  public StatCounterDeviceWiclet(StatCounterDeviceWiclet toCopy)
  {
    // Only type and value are copied; the copy gets a fresh timestamp from StatCounter's field
    // initializer. The value is read without taking toCopy's lock.
    super(toCopy._statType, toCopy._value);

    // The address is copied, so changing the copy's address does not affect the original; a null
    // address in toCopy throws NullPointerException here.
    _statAddr = new StatAddress(toCopy._statAddr);
  }

  /**
   * Gets statAddr.
   * 
   * @return statistic address
   **/
  public StatAddress getStatAddr()
  {
    return _statAddr;
  }

  /**
   * Set statAddr.
   * 
   * @param statAddr
   *          statistic address
   **/
  public void setStatAddr(StatAddress statAddr)
  {
    // The address is stored by reference, so later changes through the caller's reference show up
    // here.
    _statAddr = statAddr;
  }

  /**
   * Statistic address. Identifies the device, wiclet, and statistic type for which this counter collects data.
   **/
  StatAddress _statAddr;
}
