/*
 * Base statistic holding an integer type code that indexes a fixed table of names. The constants
 * define codes 0 through 4, and toString maps a code to its name, falling back to a marker for
 * codes outside the table. _statType is package-visible, so subclasses such as the copy
 * constructor in StatCounterDeviceWiclet read it directly.
 */
package net.rim.wica.ag.services.statistics;

/**
 * Root class to represent statistics data
 **/
public class Stat
{
  /**
   * Constructor.
   * 
   * @param statType
   *          type of the statistic
   **/
  public Stat(int statType)
  {
    // No range check is made here; any int is accepted, and toString handles codes without a name.
    _statType = statType;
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
   * Gets the total number of stat types.
   * 
   * @return number of stat types
   **/
  public static int getStatTypeCount()
  {
    // Derived from the name table, currently 5, so adding a type also needs a name at the matching
    // index.
    return _statTypeNames.length;
  }

  /**
   * Gets the total number of static stat types. Static stat types are those that are collected and maintained on a
   * global, system-wide basis. See StatAddress for non-static stat types.
   * 
   * @return number of static stat types
   **/
  public static int getStaticStatTypeCount()
  {
    // Hard-coded rather than derived, so it must be kept equal to SIMPLE_STAT_COUNT and the name
    // table length by hand.
    return 5;
  }

  /**
   * Set statType.
   * 
   * @param statisticType
   *          statistic type
   **/
  public void setStatType(int statisticType)
  {
    _statType = statisticType;
  }


  /**
   * Generates a string representation of the statistic.
   * 
   * @return string representation
   **/
  public String toString()
  {
    String stat = "Type=";

    // For example, type 2 gives "Type=NOTIFICATION_MSGS_COUNT", while -1 or 5 gives "Type=UNKNOWN
    // STAT TYPE".
    if (_statType >= 0 && _statType < _statTypeNames.length)
    {
      stat += _statTypeNames[_statType];
    }
    else
    {
      stat += "UNKNOWN STAT TYPE";
    }

    return stat;
  }


  /**
   * Total number of messages received by the AG during its lifetime.
   **/
  public static final int INBOUND_MSGS_COUNT = 0;

  /**
   * Total number of messages sent by the AG during its lifetime.
   **/
  public static final int OUTBOUND_MSGS_COUNT = 1;

  /**
   * Total number of notification messages sent by the AG during its lifetime.
   **/
  public static final int NOTIFICATION_MSGS_COUNT = 2;

  /**
   * Number of Pending messages for the device.
   **/
  public static final int PENDING_MSGS_COUNT = 3;

  /**
   * Number of Pending messages in transmission.
   **/
  public static final int PENDING_MSG_TX_COUNT = 4;

  /**
   * Number of simple (as opposed to composite) stat types. Note that the IDs of the simple stat types must appear
   * first and therefore be assigned sequentially starting with 0.
   **/
  public final static int SIMPLE_STAT_COUNT = 5;


  /**
   * Descriptive names associated with the statistic types.
   **/
  private static final String[] _statTypeNames = { "INBOUND_MSGS_COUNT", "OUTBOUND_MSGS_COUNT",
      "NOTIFICATION_MSGS_COUNT", "PENDING_MSGS_COUNT", "PENDING_MSG_TX_COUNT" };


  /**
   * Indicates the type of statistic.
   **/
  int _statType;
}
