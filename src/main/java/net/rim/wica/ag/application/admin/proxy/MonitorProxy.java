/*
 * Adapts the admin web-service layer to the monitor service, and one MonitorService created in the
 * constructor backs every call. The start and delete calls turn an optional device PIN and an
 * application ID into one of four scopes: all traffic, one application, one device, or one device
 * and application. An application ID of -1 means no application. getAllMonitors and
 * findMonitoredMessages read the service's records and copy them into web-service types, with
 * application details and full message details looked up entry by entry. An entry whose lookup
 * throws is dropped or left partly filled rather than failing the call, and empty results come
 * back as null instead of empty arrays.
 */
package net.rim.wica.ag.application.admin.proxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
import net.rim.wica.ag.application.admin.ws.InvalidInputFault;
import net.rim.wica.ag.application.admin.ws.MonitorInfo;
import net.rim.wica.ag.application.admin.ws.MonitoredMessage;
import net.rim.wica.ag.application.admin.ws.MsgDeliveryMode;
import net.rim.wica.ag.application.admin.ws.MsgDirection;
import net.rim.wica.ag.application.admin.ws.MsgSecurityMode;
import net.rim.wica.ag.application.admin.ws.MsgType;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.lifecycle.DeviceNotFoundException;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.monitor.MonitorException;
import net.rim.wica.ag.services.monitor.MonitorService;
import net.rim.wica.ag.services.monitor.MonitorServiceFactory;
import net.rim.wica.ag.services.monitor.MonitoredMessageInfo;
import net.rim.wica.common.MessageDeliveryModes;

public class MonitorProxy
{
  /**
   * Monitor service shared by every method of this proxy; each proxy instance gets its own from
   * the factory.
   */
  private MonitorService _monService;

  public MonitorProxy()
  {
    _monService = MonitorServiceFactory.createMonitorService();
  }

  /**
   * Purge all the monitored messages.
   * 
   */
  public void purgeMonitoredMessages() throws MonitorException
  {
    // Any failure from the service reaches the caller as MonitorException.
    _monService.clearMessages();
  }

  public void stopMonitor()
  {
    _monService.stopMonitor();
  }

  /**
   * Returns null, not an empty array, when there are no monitors. Each monitor is a DeviceAddress.
   * The PIN is copied only for a non-zero device id. Name, locale and version are filled only when
   * the wiclet id is not -1 and the lookup succeeds, so a monitor on an unknown application still
   * appears with just its ID.
   */
  public MonitorInfo[] getAllMonitors()
  {
    List monitors = _monService.getMonitors();
    if(monitors.size() == 0)
    {
      return null;
    }

    MonitorInfo[] mList = new MonitorInfo[monitors.size()];
    // Created once before the loop and reused for every application lookup.
    ApplicationService wicService = ApplicationServiceFactory.createApplicationService();

    for(int i = 0; i < monitors.size(); i++)
    {
      DeviceAddress deviceAddress = (DeviceAddress)monitors.get(i);
      mList[i] = new MonitorInfo();
      // A zero device id leaves the PIN unset, so a monitor that covers all devices shows no PIN.
      if (deviceAddress.getDevice() != 0)
      {
        mList[i].setPIN(deviceAddress.getDevicePIN());
      }
      mList[i].setAppID(deviceAddress.getWiclet());

      if (mList[i].getAppID() != -1)
      {
        // Any failure here keeps the entry in the array with name, locale and version left empty.
        try
        {
          Wiclet wiclet = wicService.getWiclet(mList[i].getAppID());
          mList[i].setAppName(wiclet.getWicletName());
          mList[i].setLocale(wiclet.getLocale());
          mList[i].setVersion(wiclet.getWicletVersion());
        }
        catch(Exception e)
        {
          // ignore
        }
      }
    }

    return mList;
  }
  
  /**
   * A null or blank PIN leaves the device id at 0, and appID -1 means no application; the two
   * values pick one of four service calls. For example, pin "" with appID 42 calls
   * monitorWiclet(42), and a valid PIN with appID -1 calls monitorDevice with the resolved id.
   */
  public void startMessageMonitor(String pin, long appID) throws AGException, InvalidInputFault
  {
    long deviceID = 0;
    WicletProxy wicProxy = new WicletProxy();
    LifecycleProxy devProxy = new LifecycleProxy();

    try
    {
      // get device id
      if (pin != null && pin.trim().length() > 0)
      {
        // An unknown PIN throws DeviceNotFoundException, which the catch below turns into
        // InvalidInputFault.
        deviceID = devProxy.getDeviceID(pin);          
      }

      if (appID != -1)
      {
        // Called only to check that the application exists; the result is discarded, and an
        // unknown ID surfaces as AppNotFoundFault.
        wicProxy.getWiclet(appID);          
      }

      if (deviceID == 0)
      {
        if (appID != -1)
        {
          _monService.monitorWiclet(appID); 
        }
        else
        {
          _monService.monitor();
        }
      }
      else
      {
        if (appID != -1)
        {
          _monService.monitor(deviceID, appID); 
        }
        else
        {
          _monService.monitorDevice(deviceID);
        }
      }
    }
    catch(DeviceNotFoundException e)
    {
      // The fault message carries the PIN exactly as the caller passed it.
      throw new InvalidInputFault("Invalid Device PIN=" + pin);
    }
    catch (AppNotFoundFault e)
    {
      throw new InvalidInputFault("Invalid appID=" + appID);
    }
  }

  /**
   * Uses the same validation and four-way choice as startMessageMonitor, so passing the same PIN
   * and appID selects the same scope to delete.
   */
  public void deleteMessageMonitor(String pin, long appID) throws AGException, InvalidInputFault
  {
    WicletProxy wicProxy = new WicletProxy();
    LifecycleProxy devProxy = new LifecycleProxy();
    long deviceID = 0;
    
    try
    {
      // get device id
      if (pin != null && pin.trim().length() > 0)
      {
        // Unknown PINs fail here with DeviceNotFoundException before any monitor is touched.
        deviceID = devProxy.getDeviceID(pin);
      }

      if (appID != -1)
      {
        wicProxy.getWiclet(appID);          
      }

      if (deviceID == 0)
      {
        if (appID != -1)
        {
          _monService.deleteMonitoredWiclet(appID); 
        }
        else
        {
          _monService.deleteMonitor();
        }
      }
      else
      {
        if (appID != -1)
        {
          _monService.deleteMonitor(deviceID, appID); 
        }
        else
        {
          _monService.deleteMonitoredDevice(deviceID);
        }
      }
    }
    catch(DeviceNotFoundException e)
    {
      throw new InvalidInputFault("Invalid Device PIN=" + pin);
    }
    catch (AppNotFoundFault e)
    {
      throw new InvalidInputFault("Invalid appID=" + appID);
    }
  }

  /**
   * Validates the time window, then gathers message summaries in one of three ways: per PIN,
   * optionally crossed with every app ID; per app ID alone; or all messages in the window. Each
   * summary is then fetched in full and converted. A PIN that does not resolve, a non-numeric app
   * ID or a failing service call is skipped silently, so the result may be partial. Null is
   * returned when nothing is found.
   */
  public MonitoredMessage[] findMonitoredMessages(Calendar startTime, Calendar endTime, String[] pins,
      String[] appIDs) throws InvalidInputFault
  {    
    // Check the time period
    if(startTime == null  || startTime.getTimeInMillis() == 0 
        || endTime == null || endTime.getTimeInMillis() == 0)
    {
      // A Calendar at epoch millisecond 0 is treated as empty, the same as null.
      throw new InvalidInputFault("Empty startTime or endTime.");
    }

    // Equal start and end times pass; only a start strictly after the end is rejected.
    if(startTime.after(endTime))
    {
      throw new InvalidInputFault("The startTime should not be later than the endTime.");
    }

    // Only the start is checked against the clock; an end time in the future is allowed.
    if(startTime.getTimeInMillis() > System.currentTimeMillis())
    {
      throw new InvalidInputFault("The startTime should not be later than the current time.");
    }

    List<MonitoredMessageInfo> mInfoList = new ArrayList<MonitoredMessageInfo>();

    // PINs take precedence: when any PIN is given, app IDs only narrow each device's query and are
    // never queried on their own.
    if(pins != null && pins.length >= 1)
    {
      LifecycleProxy devProxy = new LifecycleProxy();
      for(int i = 0; i < pins.length; i++)
      {
        try
        {
          // A PIN that does not resolve skips this PIN; a failing app ID skips only that app ID.
          // With appIDs {"5","x","6"}, results for 5 and 6 are added and "x" is skipped.
          long deviceID = devProxy.getDeviceID(pins[i]);
          if(appIDs != null && appIDs.length >= 1)
          {
            for(int j = 0; j < appIDs.length; j++)
            {
              try
              {
                long appID = Long.parseLong(appIDs[j]);
                mInfoList.addAll(_monService.getMessagesInfo(deviceID, appID, startTime.getTime(), 
                      endTime.getTime()));
              }
              catch (Exception e)
              {
                // ignore
              }
            }
          }
          else
          {
            mInfoList.addAll(_monService.getMessagesInfoByDevice(deviceID, startTime.getTime(), 
                  endTime.getTime()));
          }
        }
        catch (Exception e)
        {
          // ignore
        }
      }
    }
    else if(appIDs != null && appIDs.length >= 1)
    {
      for(int i = 0; i < appIDs.length; i++)
      {
        try
        {
          // A non-numeric entry throws NumberFormatException, and only that entry is skipped.
          long appID = Long.parseLong(appIDs[i]);
          mInfoList.addAll(_monService.getMessagesInfoByWiclet(appID, startTime.getTime(), 
                endTime.getTime()));
        }
        catch (Exception e) 
        {
          // ignore
        }
      }
    }
    else
    {
      try
      {
        mInfoList.addAll(_monService.getMessagesInfo(startTime.getTime(), endTime.getTime()));
      }
      catch (MonitorException e)
      {
        // ignore
      }
    }

    // Null rather than an empty array when no summary matched.
    if(mInfoList.size() == 0)
    {
      return null;
    }

    ArrayList<MonitoredMessage> mList = new ArrayList<MonitoredMessage>();
    for(MonitoredMessageInfo mInfo : mInfoList)
    {
      try
      {
        // Each summary needs a second lookup by message id and direction to get the full message.
        // The fully qualified name keeps this type apart from the web-service MonitoredMessage.
        net.rim.wica.ag.services.monitor.MonitoredMessage msg = _monService.getMessage(
            mInfo.getMessageID(), mInfo.getDirection());      
  
        MonitoredMessage message = new MonitoredMessage();
        message.setAppID(msg.getWicletID());
        message.setAppURI(msg.getWicletURI());
        // Codes 0, 1 and 2 map to STANDARD, RELIABLE and BEST_EFFORT; any other code leaves the
        // delivery mode unset.
        switch(msg.getDeliveryMode())
        {
          case MessageDeliveryModes.DEFAULT:
            message.setDeliveryMode(MsgDeliveryMode.STANDARD);
            break;
          case MessageDeliveryModes.RELIABLE:
            message.setDeliveryMode(MsgDeliveryMode.RELIABLE);
            break;
          case MessageDeliveryModes.BEST_EFFORT:
            message.setDeliveryMode(MsgDeliveryMode.BEST_EFFORT);
            break;
        }
        message.setMsgCode(msg.getMsgCode());
        message.setMsgContent(msg.getInternalMessage());
        // The service's direction text is upper-cased and spaces become underscores to match the
        // enum constant; a value "x y" becomes "X_Y".
        message.setMsgDirection(MsgDirection.fromString(msg.getDirectionAsString().
              toUpperCase().replace(' ', '_')));
        message.setMsgID(msg.getMessageID());
        message.setMsgSource(msg.getSource());
        // For message type 0, the source just set is overwritten with the device PIN.
        if(msg.getMessageType() == 0)
        {
          message.setMsgSource(msg.getDevicePIN());
        }
        // A fresh Calendar is used per message; a null timestamp leaves the message time unset.
        Calendar calendar = Calendar.getInstance();
        if(msg.getTimeStamp() != null)
        {
          calendar.setTime(msg.getTimeStamp());
          message.setMsgTime(calendar);
        }
        // Type names are matched ignoring case: from-device maps to a request type, to-device to a
        // response type, and anything unmatched to UNKNOWN_MESSAGE_TYPE.
        String msgString = msg.getMessageTypeAsString();
        if("MESSAGE_FROM_DEVICE".equalsIgnoreCase(msgString))
        {
          message.setMsgType(MsgType.APP_MESSAGE_REQUEST);
        }
        else if("MESSAGE_TO_DEVICE".equalsIgnoreCase(msgString))
        {
          message.setMsgType(MsgType.APP_MESSAGE_RESPONSE);
        }
        else if("FAULT".equalsIgnoreCase(msgString))
        {
          message.setMsgType(MsgType.FAULT_MESSAGE_RESPONSE);
        }
        else if("ACK".equalsIgnoreCase(msgString))
        {
          message.setMsgType(MsgType.ACK_MESSAGE_REQUEST);
        }
        else if("ADMIN".equalsIgnoreCase(msgString))
        {
          message.setMsgType(MsgType.ADMIN_MESSAGE_REQUEST);
        }
        else
        {
          message.setMsgType(MsgType.UNKNOWN_MESSAGE_TYPE);
        }
        message.setPIN(msg.getDevicePIN());
        // Codes 0, 1 and 2 map to SIGNED_ONLY, ENCRYPTED_AND_SIGNED and UNSECURED; other codes
        // leave the security mode unset.
        switch(msg.getSecurityMode())
        {
          case 0:
            message.setSecurityMode(MsgSecurityMode.SIGNED_ONLY);
            break;
          case 1:
            message.setSecurityMode(MsgSecurityMode.ENCRYPTED_AND_SIGNED);
            break;
          case 2:
            message.setSecurityMode(MsgSecurityMode.UNSECURED);
            break;
        }
        message.setSecurityVer(msg.getSecurityVer());
        // A message whose lookup or conversion throws is left out of the result.
        mList.add(message);
      }
      catch(Exception e)
      {
        // ignore
      }
    }
    
    // Every full lookup may fail even when summaries were found, so emptiness is checked again
    // here.
    if(mList.size() == 0)
    {
      return null;
    }
    
    return mList.toArray(new MonitoredMessage[0]);
  }
  
}
