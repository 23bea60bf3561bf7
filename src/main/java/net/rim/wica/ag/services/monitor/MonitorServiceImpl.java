/*
 * Decides which gateway messages to record and writes matching ones to a MonitorDepot; query
 * methods read records back and add the device PIN and wiclet URI before returning them. The
 * monitoring configuration is held in static fields, so every instance shares it, while each
 * instance has its own depot object. The filter collections exist only between handleStart and
 * handleStop, so configuration calls and recording rely on the service having been started.
 * _isMonitoring gates all recording, and _monitorAll, when set, makes every message match and
 * stops new device, wiclet or pair filters from being stored.
 */
package net.rim.wica.ag.services.monitor;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.DeviceMessage;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageFromDevice;
import net.rim.wica.ag.services.message.MessageToDevice;
import net.rim.wica.ag.services.monitor.depot.MonitorDepot;

import org.apache.commons.logging.Log;

public class MonitorServiceImpl extends AbstractManagedService
  implements MonitorService
{
  /**
   * Name returned by getServiceName.
   */
  private static final String SERVICE_NAME = "MonitorService";

  /**
   * Turned on by startMonitor and by every monitor* call, turned off by stopMonitor and
   * handleStop; deleteMonitor leaves it alone.
   */
  private static boolean _isMonitoring = false;
  /**
   * Set only by monitor(); cleared by deleteMonitor and stopMonitor but not by handleStop, so it
   * survives a stop and restart.
   */
  private static boolean _monitorAll = false;
  /**
   * Holds Long device IDs; a message matches when its device ID is here, whatever its wiclet.
   */
  private static Set _monitoredDevices;
  /**
   * Holds Long wiclet IDs; a message matches when its wiclet ID is here, whatever its device.
   */
  private static Set _monitoredWiclets;
  /**
   * A List rather than a Set, so monitor(long, long) checks contains before adding; lookup and
   * removal rely on DeviceAddress equality.
   */
  private static List _monitoredDeviceWiclets;	// of DeviceAddress

  private MonitorDepot _persistency = new MonitorDepot();
  private Log _logger = LogFactory.getLog(MonitorServiceImpl.class);

  /**
   * Defines all of the custom processing to occur when the Monitor service
   * starts.
   */
  protected void handleStart() throws AGException
  {
    // Collections are created only when missing, so starting again without a stop keeps the
    // existing filters.
    if (_monitoredDevices == null)
      _monitoredDevices = new HashSet();

    if (_monitoredWiclets == null)
      _monitoredWiclets = new HashSet();

    if (_monitoredDeviceWiclets == null)
      _monitoredDeviceWiclets = new ArrayList();

  }

  /**
   * Defines all of the custom processing to occur when the Monitor service
   * stops.
   */
  protected void handleStop() throws AGException
  {
    // _monitorAll is not reset here, so after a restart a single monitor* call turns recording
    // back on for every message.
    _monitoredDevices = null;
    _monitoredWiclets = null;
    _monitoredDeviceWiclets = null;
    _isMonitoring = false;
  }

  /**
   * Returns the name of the Monitor service.
   */
  protected String getServiceName()
  {
    return SERVICE_NAME;
  }

  /**
   * Starts watching the messages that are received by the Application Gateway.
   */
  public void startMonitor()
  {
    // Only opens the gate; with no filters and _monitorAll false, nothing matches and nothing is
    // recorded.
    _isMonitoring = true;

    _logger.info("Started monitoring messages");
  }

  /**
   * Stops watching the messages that are received by the Application Gateway.
   */
  public void stopMonitor()
  {
    _isMonitoring = false;
    _monitorAll = false;

    // Cleared rather than set to null, so the configuration methods keep working after a stop.
    _monitoredDevices.clear();
    _monitoredWiclets.clear();
    _monitoredDeviceWiclets.clear();

    _logger.info("Stopped monitoring messages");
  }

  /**
   * Shared worker for both public overloads; direction is MSG_REQUEST for messages from the device
   * and MSG_RESPONSE for messages to it. Device, wiclet, ID and type come from the internal
   * message when present, otherwise from the external one.
   */
  protected void monitorMessage(Message intMessage, DeviceMessage extMessage, int direction)
  {
    // Fall back to the external message when there is no internal message
    Message msg = (intMessage != null) ? intMessage : extMessage;

    // Callers must supply at least one non-null message; this is only checked when assertions are
    // enabled.
    assert msg != null;

    if (!_isMonitoring)
      return;

    // Any one of four rules selects the message. Example: with device 5 in _monitoredDevices, a
    // message for device 5 and wiclet 9 is recorded even though wiclet 9 has no filter. IDs are
    // boxed to Long to match what the sets hold.
    if (_monitorAll ||
        _monitoredDevices.contains(new Long(msg.getDeviceAddress().getDevice())) ||
        _monitoredWiclets.contains(new Long(msg.getDeviceAddress().getWiclet())) ||
        _monitoredDeviceWiclets.contains(msg.getDeviceAddress()))
    {
      try
      {
        // Message ID and direction are both kept, the pair getMessage later uses to look the
        // record up.
        MonitoredMessage monMsg = new MonitoredMessage(msg.getMessageID(),
          msg.getDeviceAddress().getDevice(), msg.getDeviceAddress().getWiclet(), msg.getType(), direction);

        // Records when the gateway observed the message, not when the message was created.
        monMsg.setTimeStamp(new Timestamp(System.currentTimeMillis()));

        // Only the internal message's toString text is stored; the compact byte form is never set
        // here.
        if (intMessage != null)
            monMsg.setInternalMessage(intMessage.toString());

        // The operation mapping is only available from the internal message
        if (extMessage != null && intMessage != null)
        {
          OperationMapping opMap = intMessage.getMapping();
          // Delivery mode is taken for both directions; message code and security mode come from
          // the side of the mapping matching the direction.
          monMsg.setDeliveryMode(opMap.getDeliveryMode());

          // A direction other than the two constants leaves message code and security mode at
          // their default of 0.
          switch (direction)
          {
            case MonitoredMessageInfo.MSG_REQUEST:
              monMsg.setMsgCode(opMap.getRequestMessageCode());
              monMsg.setSecurityMode(opMap.getRequestSecurityMode());
              break;

            case MonitoredMessageInfo.MSG_RESPONSE:
              monMsg.setMsgCode(opMap.getResponseMessageCode());
              monMsg.setSecurityMode(opMap.getResponseSecurityMode());
              break;
          }
        }

        // XXX We don't know a priori this info.
        String msgSource = "";

        monMsg.setSource(msgSource);

        // A SQLException is logged and dropped, so a depot failure never interrupts message
        // handling; other exceptions still propagate.
        _persistency.createMessage(monMsg);
      }
      catch (SQLException e)
      {
        _logger.warn("Failed to persist monitored message: " + intMessage, e);
        // Swallow.
      }
    }
  }

  /**
   * Persist a message received from the device if we care about it.
   * @param intMessage Internal message object created
   * @param extMessage Actual message exchanged with the device
   */
  public void monitorMessage(InternalMessage intMessage,
	  MessageFromDevice extMessage)
  {
    monitorMessage(intMessage, extMessage, MonitoredMessageInfo.MSG_REQUEST);
  }

  /**
   * Persist a message sent to the device if we care about it.
   * @param intMessage Internal message object created
   * @param extMessage Actual message exchanged with the device
   */
  public void monitorMessage(InternalMessage intMessage,
	  MessageToDevice extMessage)
  {
    monitorMessage(intMessage, extMessage, MonitoredMessageInfo.MSG_RESPONSE);
  }

  /**
   * Returns metadata about the messages received by the Application Gateway
   * for a particular deviceID and wicletID.
   * @param deviceID The id of the device to get messages.
   * @param wicletID The id of the wiclet to get messages.
   * @return A List containing monitored message information.
   * @exception MonitorException
   */
  public List getMessagesInfo(long deviceID, long wicletID, Date start, Date end)
    throws MonitorException
  {
    // Both bounds go straight to the depot; the null checks only run when assertions are enabled.
    assert start != null;
    assert end != null;

    try
    {
      // The depot's rows pass through fillMsgInfo for PIN and URI; a SQLException is logged, then
      // rethrown as a MonitorException with MONITOR_PERSISTENCY_ERROR, as in the other query
      // methods.
      return fillMsgInfo(_persistency.findMessagesByDeviceAndWiclet(deviceID,
          wicletID, start, end));
    }
    catch (SQLException e)
    {
      _logger.warn("Got SQL exception while searching for messages for device="
                   + deviceID + " wiclet=" + wicletID, e);
      throw new MonitorException(ErrorCode.MONITOR_PERSISTENCY_ERROR, e);
    }
  }

  /**
   * Returns metadata about the messages received by the Application Gateway
   * for a particular wicletID.
   * @param wicletID The id of the wiclet to get messages.
   * @return A List containing monitored message information.
   * @exception MonitorException
   */
  public List getMessagesInfoByWiclet(long wicletID, Date start, Date end)
    throws MonitorException
  {
    assert start != null;
    assert end != null;

    try
    {
      return fillMsgInfo(_persistency.findMessagesByWiclet(wicletID, start, end));
    }
    catch (SQLException e)
    {
      _logger.warn("Got SQL exception while searching for messages for wiclet="
                   + wicletID, e);
      throw new MonitorException(ErrorCode.MONITOR_PERSISTENCY_ERROR, e);
    }
  }

  /**
   * Returns metadata about the messages received by the Application Gateway.
   * @return A List containing monitored message information.
   * @exception MonitorException
   */
  public List getMessagesInfo(Date start, Date end) throws MonitorException
  {
    assert start != null;
    assert end != null;

    try
    {
      return fillMsgInfo(_persistency.findAllMessages(start, end));
    }
    catch (SQLException e)
    {
      _logger.warn("Got SQL exception while searching for all messages", e);
      throw new MonitorException(ErrorCode.MONITOR_PERSISTENCY_ERROR, e);
    }
  }

  /**
   * Returns metadata about the messages received by the Application Gateway
   * for a particular deviceID.
   * @param deviceID The id of the device to get messages.
   * @return A List containing monitored message information.
   * @exception MonitorException
   */
  public List getMessagesInfoByDevice(long deviceID, Date start, Date end)
    throws MonitorException
  {
    assert start != null;
    assert end != null;

    try
    {
      return fillMsgInfo(_persistency.findMessagesByDevice(deviceID, start, end));
    }
    catch (SQLException e)
    {
      _logger.warn("Got SQL exception while searching for messages for device="
                   + deviceID, e);
      throw new MonitorException(ErrorCode.MONITOR_PERSISTENCY_ERROR, e);
    }
  }

  /**
   * Returns the deviceID, wicletID and message.
   * @param msgID The id of the message to get information for.
   * @throws MonitoredMessageNotFoundException if no such message exists.
   * @throws MonitorException if the depot cannot be read.
   */
  public MonitoredMessage getMessage(long msgID, int msgDirection)
    throws MonitoredMessageNotFoundException, MonitorException
  {
    try
    {

      // The single-record fillMsgInfo returns the object it was given, so the cast back to
      // MonitoredMessage holds for whatever the depot returned.
      return (MonitoredMessage)fillMsgInfo(_persistency.findMessage(msgID,
          msgDirection));
    }
    catch (SQLException e)
    {
      _logger.warn("Got SQL exception while looking for monitored message id: "
                    + msgID, e);
      throw new MonitorException(ErrorCode.MONITOR_PERSISTENCY_ERROR, e);
    }
  }

  /**
   * Clears out all monitored messages from the depot.
   * @exception MonitorException
   */
  public void clearMessages() throws MonitorException
  {
    try
    {
      _logger.info("Clearing message monitor history.");
      // Removes stored history only; filters and the monitoring flags are left unchanged.
      _persistency.deleteMessages();
    }
    catch (SQLException e)
    {
      _logger.warn("Got SQL exception while deleting messages", e);
      throw new MonitorException(ErrorCode.MONITOR_PERSISTENCY_ERROR, e);
    }
  }

  public boolean isMonitoring()
  {
    return _isMonitoring;
  }

  /**
   * Clears only the monitor-all flag; _isMonitoring and the stored filters stay, so recording
   * continues for any device, wiclet or pair filters still present.
   */
  public void deleteMonitor()
  {
    _monitorAll = false;
  }

  public void monitorDevice(long deviceID)
  {
    _isMonitoring = true;

    // While monitoring everything the ID is not stored, so once deleteMonitor clears the flag this
    // device is not watched unless added again.
    if (_monitorAll)
      return;

    // The set ignores a device that is already present.
    _monitoredDevices.add(new Long(deviceID));
  }

  public void monitorWiclet(long wicletID)
  {
    _isMonitoring = true;

    if (_monitorAll)
      return;

    _monitoredWiclets.add(new Long(wicletID));
  }

  public void monitor()
  {
    _isMonitoring = true;

    // Stored filters are kept, and they govern matching again once deleteMonitor clears this flag.
    _monitorAll = true;
  }

  public void monitor(long deviceID, long wicletID)
  {
    _isMonitoring = true;

    if (_monitorAll)
      return;

    DeviceAddress dw = new DeviceAddress(deviceID, wicletID);

    // Prevents duplicate pairs in the list, which would otherwise need one deleteMonitor call
    // each.
    if (!_monitoredDeviceWiclets.contains(dw))
      _monitoredDeviceWiclets.add(dw);
  }

  public void deleteMonitoredDevice(long deviceID)
  {
    // Removing an ID that is not present does nothing; the monitoring flag is not changed even
    // when the last filter goes.
    _monitoredDevices.remove(new Long(deviceID));
  }

  public void deleteMonitoredWiclet(long wicletID)
  {
    _monitoredWiclets.remove(new Long(wicletID));
  }

  public void deleteMonitor(long deviceID, long wicletID)
  {
    DeviceAddress dw = new DeviceAddress();

    dw.setDevice(deviceID);
    dw.setWiclet(wicletID);

    // Matches by DeviceAddress equality; since duplicates are never added, one removal drops the
    // pair entirely.
    _monitoredDeviceWiclets.remove(dw);
  }

  /**
   * Wildcards are encoded in DeviceAddress form: device 0 means any device and wiclet -1 means any
   * wiclet. Example: devices {7}, wiclets {3} and pair (7,3) give [(7,3), (7,-1), (0,3)]: pairs
   * first, then devices, then wiclets, in set iteration order within each group.
   */
  public List getMonitors()
  {
    ArrayList monitors = new ArrayList();

    // Monitor-all is reported as the single entry (0,-1), hiding any stored filters.
    if (_monitorAll)
    {
      // This means *, *
      DeviceAddress dw = new DeviceAddress();

      dw.setDevice(0);
      dw.setWiclet(-1);

      monitors.add(dw);
    }
    else
    {
      monitors.addAll(_monitoredDeviceWiclets);

      Iterator iter = _monitoredDevices.iterator();

      // This means deviceID, *
      while (iter.hasNext())
      {
        long id = ((Long)iter.next()).longValue();

        DeviceAddress dw = new DeviceAddress();

        dw.setDevice(id);
        dw.setWiclet(-1);

        monitors.add(dw);
      }

      iter = _monitoredWiclets.iterator();

      // This means *, wicletID
      while (iter.hasNext())
      {
        long id = ((Long)iter.next()).longValue();

        DeviceAddress dw = new DeviceAddress();

        dw.setDevice(0);
        dw.setWiclet(id);

        monitors.add(dw);
      }

    }

    return monitors;
  }

  /**
   * Mutates and returns the same object. Any URI containing "Invalid application" is shown as
   * "UNKNOWN APPLICATION" instead.
   */
  private MonitoredMessageInfo fillMsgInfo(MonitoredMessageInfo msg)
  {
    msg.setDevicePIN(LifecycleUtil.getDevicePIN(msg.getDeviceID()));

    String uri = LifecycleUtil.getWicletURI(msg.getWicletID());

    if (uri.indexOf("Invalid application") >= 0)
      uri = "UNKNOWN APPLICATION";

    msg.setWicletURI(uri);

    return msg;
  }

  private List fillMsgInfo(List msgList)
  {
    // A null or empty list is returned unchanged; otherwise each element is enriched in place and
    // the same list is returned.
    if (msgList != null && msgList.size() > 0)
    {
      for (int i = 0; i < msgList.size(); i++)
      {
        fillMsgInfo((MonitoredMessageInfo)msgList.get(i));
      }
    }

    return msgList;
  }

}
