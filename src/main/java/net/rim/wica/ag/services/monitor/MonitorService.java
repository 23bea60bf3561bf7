package net.rim.wica.ag.services.monitor;

import java.util.Date;
import java.util.List;

import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.MessageFromDevice;
import net.rim.wica.ag.services.message.MessageToDevice;

/**
 * Defines a service that supports a mechanism to observe the messages that are
 * processed by, and exchanged between, various components of the Application
 * Gateway.
 * The monitor service may be configured to observe the messages for a specified
 * set of deviceIDs, wicletIDs or for a set of specific (device, wiclet) pairs
 * (any combination of these three types of IDs). Alternatively, the monitor may
 * be configured to collect messages for all (device, wiclet) pairs.
 * As messages are received by the monitor, the monitor records them to a
 * persistent message store (the monitor depot).
 */
public interface MonitorService extends ManagedService
{
  /**
   * Starts watching the messages that are received by the Application Gateway.
   */
  public void startMonitor();

  /**
   * Starts watching the messages that are received by the Application Gateway
   * for deviceID. If messages for other deviceIDs were previously being
   * collected, the Application Gateway continues to collect messages for those
   * deviceIDs.
   * @param deviceID The deviceID to monitor.
   */
  public void monitorDevice(long deviceID);

  /**
   * Starts watching the messages that are received by the Application Gateway
   * for wicletID (collect messages for all devices that access wicletID). If
   * messages for other wicletIDs were previously being collected, the monitor
   * service continues to collect messages for those wicletIDs.
   * @param wicletID The wicletID to monitor.
   */
  public void monitorWiclet(long wicletID);

  /**
   * Begins a monitoring session that collects messages for all devices and
   * wiclets.
   * If previously configured, does not modify the devices or wiclets that the
   * Application Gateway is set up to collect messages.
   */
  public void monitor();

  /**
   * Begins collecting messages for the pair of deviceID and wicletID. If
   * messages for other pairs were previously being collected, the Application
   * Gateway continues to collect messages for those pairs.
   * @param deviceID The deviceID to monitor.
   * @param wicletID The wicletID to monitor.
   */
  public void monitor(long deviceID, long wicletID);

  /**
   * Stops watching the messages that are received by the Application Gateway.
   * Stops watching all devices and wiclets, regardless of the method previously
   * invoked to start collecting messages
   */
  public void stopMonitor();

  /**
   * Returns metadata about the messages received by the Application Gateway
   * for a particular deviceID and wicletID.
   * @param deviceID  The id of the device to get messages.
   * @param wicletID  The id of the wiclet to get messages.
   * @param startDate The Date to start looking for messages, inclusive
   *                  (make it really long ago to get all!)
   * @param endDate   The Date to stop looking for messages, inclusive (make
   *                   it really far into the future to get all!)
   * @return A List containing monitored message information.
   * @exception MonitorException
   */
  public List getMessagesInfo(long deviceID, long wicletID, Date startDate, Date endDate) throws MonitorException;

  /**
   * Returns metadata about the messages received by the Application Gateway
   * for a particular wicletID.
   * @param wicletID  The id of the wiclet to get messages.
   * @param startDate The Date to start looking for messages, inclusive
   *                  (make it really long ago to get all!)
   * @param endDate   The Date to stop looking for messages, inclusive (make
   *                   it really far into the future to get all!)
   * @return A List containing monitored message information.
   * @exception MonitorException
   */
  public List getMessagesInfoByWiclet(long wicletID, Date startDate, Date endDate) throws MonitorException;

  /**
   * Returns metadata about the messages received by the Application Gateway.
   * @param startDate The Date to start looking for messages, inclusive
   *                  (make it really long ago to get all!)
   * @param endDate   The Date to stop looking for messages, inclusive (make
   *                   it really far into the future to get all!)
   * @return A List containing monitored message information.
   * @exception MonitorException
   */
  public List getMessagesInfo(Date startDate, Date endDate) throws MonitorException;

  /**
   * Returns metadata about the messages received by the Application Gateway
   * for a particular deviceID.
   * @param deviceID  The id of the device to get messages.
   * @param startDate The Date to start looking for messages, inclusive
   *                  (make it really long ago to get all!)
   * @param endDate   The Date to stop looking for messages, inclusive (make
   *                   it really far into the future to get all!)
   * @return A List containing monitored message information.
   * @exception MonitorException
   */
  public List getMessagesInfoByDevice(long deviceID, Date startDate, Date endDate) throws MonitorException;


  /**
   * Returns the deviceID, wicletID and message.
   * @param msgID The id of the message to get information for.
   * @param msgDirection The direction of the message, either request or response.
   * @throws MonitoredMessageNotFoundException if no such message exists.
   * @throws MonitorException if the depot cannot be read.
   */
  public MonitoredMessage getMessage(long msgID, int msgDirection) throws MonitoredMessageNotFoundException, MonitorException;

  /**
   * Clears out all monitored messages from the depot.
   * @exception MonitorException
   */
  public void clearMessages() throws MonitorException;

  /**
   * Records a message received from a device, if it is being monitored.
   * @param intMessage The internal message.
   * @param extMessage The message exchanged with the device.
   */
  public void monitorMessage(InternalMessage intMessage, MessageFromDevice extMessage);

  /**
   * Records a message sent to a device, if it is being monitored.
   * @param intMessage The internal message.
   * @param extMessage The message exchanged with the device.
   */
  public void monitorMessage(InternalMessage intMessage, MessageToDevice extMessage);

  /**
   * @return True if the service is currently monitoring.
   */
  public boolean isMonitoring();

  /**
   * @return A list of DeviceAddress instances being monitored.
   */
  public List getMonitors();

  /**
   * Delete monitoring.
   */
  public void deleteMonitor();

  /**
   * Delete monitoring for a device.
   * @param deviceid
   */
  public void deleteMonitoredDevice(long deviceid);

  /**
   * Delete monitoring for a wiclet.
   * @param wicletid
   */
  public void deleteMonitoredWiclet(long wicletid);

  /**
   * Delete monitoring for a device and wiclet pair.
   * @param deviceid
   * @param wicletid
   */
  public void deleteMonitor(long deviceid, long wicletid);

}
