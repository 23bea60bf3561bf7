/*
 * Sends device-bound messages to connection services as reliable PAP pushes, and receives
 * device-originated traffic through two listener paths registered when the service starts. init
 * must supply the handler before start, because start hands it to the compact listener. Each
 * outgoing message is wrapped in a push message whose ack and nack are relayed back to the
 * original, with a bounded retry when the transport reports a duplicate push id. Each message's
 * target address is turned into an HTTP push URL ending in the pap path.
 */
package net.rim.wica.ag.services.device.connector.mdscs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.base.pap.DuplicateIdException;
import net.rim.wica.ag.base.pap.PapException;
import net.rim.wica.ag.base.pap.PapPushMessage;
import net.rim.wica.ag.base.pap.PapTransport;
import net.rim.wica.ag.base.pap.PapTransportConfiguration;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.cluster.ClusterConfig;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.connector.ConnectorException;
import net.rim.wica.ag.services.connector.browserPush.PapIdProviderImpl;
import net.rim.wica.ag.services.device.connector.DeviceConnector;
import net.rim.wica.ag.services.device.connector.DeviceConnectorHandler;
import net.rim.wica.ag.services.device.connector.DeviceConnectorMessage;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;
import net.rim.wica.ag.services.statistics.Stat;
import net.rim.wica.ag.services.statistics.StatisticsService;
import net.rim.wica.ag.services.statistics.StatisticsServiceFactory;

import org.apache.commons.logging.Log;

/**
 * A class for connecting the agent gateway to the CS device server.
 */
public class CSConnector extends AbstractManagedService implements DeviceConnector
{
  /**
   * Time to live in milliseconds given to every push, read once when the class loads, with a
   * default of 300000.
   */
  private static final int DEFAULT_TIME_TO_LIVE = ConfigManagerUtil.getPropertyAsInt(CSConnector.class, "default_time_to_live",
                                                      300000, Integer.MIN_VALUE, Integer.MAX_VALUE);
  private static final String HTTP                             = "http";
  private static final String URL_PATH_SEPARATOR               = "/";
  private static final String PAP_NOTIFICATION_LISTENER_PATH   = "/mds/MDSListener";
  private static final String COMPACT_LISTENER_PATH            = "/mds/CompactListener";
  private static final String MDS_PAP_URI                      = "pap";

  public static final byte APPLICATION_ACK_METHOD              = 1;

  private static final Log LOGGER                              = LogFactory.getLog(CSConnector.class);
  
  private PapTransport _papTransport;
  private DeviceConnectorHandler _dch;

  @Override
  public void handleStart() throws Exception
  {
    PapTransportConfiguration papTransportConfig = new PapTransportConfiguration();
    papTransportConfig.setPapValidation(false);
    
    // The transport gets up to 5000 ms to finish pending work when it is stopped.
    papTransportConfig.setTransportShutdownTimeout(5000L);

    ClusterConfig cfg = ClusterServiceFactory.createClusterService().getConfig();
    papTransportConfig.setPapListenerURL(cfg.getMessagingProtocol() + "://" + cfg.getHostIP() + ":" + cfg.getMessagingPort() + PAP_NOTIFICATION_LISTENER_PATH);
    
    _papTransport = new PapTransport(PapIdProviderImpl.getInstance(), papTransportConfig);

    try
    {
      // If start fails, the error is rethrown and neither listener is registered.
      _papTransport.start();
    }
    catch(PapException e)
    {
      throw new ConnectorException(ErrorCode.CONNECTOR_MDS_INIT_ERROR, e);
    }
    
    // Create servlets to listen for notifications.
    ListenerService ls = ListenerServiceFactory.getListenerService();
    // Compact device traffic goes to the handler given to init, while PAP notifications go to the
    // transport's own listener.
    ls.registerListener(ListenerType.SERVER, COMPACT_LISTENER_PATH, new CompactListener(_dch));
    ls.registerListener(ListenerType.SERVER, PAP_NOTIFICATION_LISTENER_PATH, _papTransport.getListener());
  }

  @Override
  public void handleStop() throws Exception
  {
    try
    {
      _papTransport.stop();
    }
    catch(PapException e)
    {
      throw new ConnectorException(ErrorCode.CONNECTOR_MDS_INIT_ERROR, e);
    }
  }

  @Override
  public String getServiceName()
  {
    return "CS Connector";
  }

  public void sendMessage(DeviceConnectorMessage msg)
  {
    CsPushMessage pushMessage = new CsPushMessage(msg);
    try
    {
      // Any failure before the transport accepts the push is reported by nacking the original
      // message. Acknowledgement of a successful delivery arrives later through the wrapper's ack.
      doPush(pushMessage);
    }
    catch(PapException e)
    {
      msg.nack(e);
    }
    catch(ConnectorException e)
    {
      msg.nack(e);
    }
  }

  private void doPush(CsPushMessage pushMessage) throws ConnectorException, PapException
  {
    // Throws for a missing or unusable target address before anything is logged or pushed.
    URL targetUrl = getTarget(pushMessage.getDeviceConnectorMessage().getTargetAddress());
    List<URL> destinations = new ArrayList<URL>();
    destinations.add(targetUrl);
    logCsPush(targetUrl, LifecycleUtil.getDevicePIN(pushMessage.getDeviceConnectorMessage().getDeviceID()));
    // Each push has exactly one destination. The wrapper itself is passed in, so the transport's
    // ack and nack calls reach it.
    _papTransport.pushMessage(pushMessage, destinations, PapTransport.Mode.RELIABLE);
    
    StatisticsService statsService = StatisticsServiceFactory.createStatisticsService();
    // Counted on every push the transport accepts, including retries after a duplicate id.
    statsService.incrementCounter(Stat.OUTBOUND_MSGS_COUNT);
  }
  
  public void init(DeviceConnectorHandler dch)
  {
    _dch = dch;
  }

  private class CsPushMessage implements PapPushMessage
  {
    /**
     * Allows up to two re-pushes after a duplicate id, so a message is pushed at most three times.
     */
    private static final int MAX_RETRY_ON_RECOVERABLE_ERR = 2;
    private static final int DEFAULT_DEVICE_PORT = 1942;
    public static final String DEFAULT_PAYLOAD_CONTENT_TYPE = "application/octet-stream";
    
    private DeviceConnectorMessage _msg;
    /**
     * Keeps its value across retries because the same wrapper is pushed again.
     */
    private int _attemptCount;
    
    private CsPushMessage(DeviceConnectorMessage msg)
    {
      _msg = msg;
    }
    
    public DeviceConnectorMessage getDeviceConnectorMessage()
    {
      return _msg;
    }
    
    @Override
    public String getDestinationAddress()
    {
      // The device PIN obtained from the message's device ID serves as the PAP address.
      return LifecycleUtil.getDevicePIN(_msg.getDeviceID());
    }

    @Override
    public String getPushProxyAddress()
    {
      return _msg.getTargetAddress();
    }

    @Override
    public String getPushInitiatorUsername()
    {
      return _msg.getUsername();
    }

    @Override
    public String getPushInitiatorPassword()
    {
      return _msg.getPassword();
    }

    @Override
    public int getDevicePort()
    {
      return DEFAULT_DEVICE_PORT;
    }

    @Override
    public String getPayloadContentType()
    {
      return DEFAULT_PAYLOAD_CONTENT_TYPE;
    }

    @Override
    public Map<String, String> getHeaders()
    {
      return null;
    }

    @Override
    public byte[] getPayload()
    {
      return _msg.getPayload();
    }

    @Override
    public long getPapTimeToLive()
    {
      return DEFAULT_TIME_TO_LIVE;
    }

    @Override
    public void ack()
    {
      _msg.ack();
    }

    @Override
    public void nack(Throwable t)
    {
      // Duplicate push ids are retried a limited number of times before failing.
      if(t instanceof DuplicateIdException && _attemptCount < MAX_RETRY_ON_RECOVERABLE_ERR)
      {
        try
        {
          // Incremented before the re-push: with counts 0 and 1 a retry happens, and at 2 the next
          // duplicate id falls through to a final nack.
          _attemptCount++;
          doPush(this);
        }
        catch(ConnectorException e)
        {
          _msg.nack(e);
        }
        catch(PapException e)
        {
          _msg.nack(e);
        }
        // Returns here so the original is not also nacked; the result of the re-push comes back
        // through this wrapper again.
        return;
      }
      _msg.nack(t);
    }
  }
  
  private URL getTarget(String mdsUrl) throws ConnectorException
  {
    if(mdsUrl == null)
    {
      throw new ConnectorException(ErrorCode.CONNECTOR_MDS_MALFORMED_MDS_URL);
    }
    
    String csHost = null;
    int csPort = -1;
    String csPath = null;
    
    // verify this url is corrected formated and contains the host name.    
    try
    {
      // A full URL must carry an explicit port, because getPort returns -1 without one and the
      // check below rejects that.
      URL u = new URL(mdsUrl);
      csHost = u.getHost();
      csPort = u.getPort();
      csPath = u.getPath();
    }
    catch(MalformedURLException mue)
    {
      // If the MDS (from CS) passes in a result in the host:port notation then we
      // need to treat it this way.
      String[] parts = mdsUrl.split(":");
      // A value such as host:8080 fails URL parsing because host is read as an unknown protocol,
      // so it is split into host and port. Any other shape leaves the host null and is rejected.
      if(parts != null && parts.length == 2)
      {
        csHost = parts[0];
        try
        {
          // A non-numeric port leaves csPort at -1, so the check below rejects the address.
          csPort = Integer.parseInt(parts[1]);
        }
        catch(NumberFormatException nfe)
        {
          // do nothing here.
        }
      }
    }
    
    if(csHost == null || csHost.length() == 0 || csPort <= 0)
    {
      throw new ConnectorException(ErrorCode.CONNECTOR_MDS_MALFORMED_MDS_URL);
    }
      
    // Only the host:port form leaves the path null.
    if(csPath == null)
    {
      csPath = "";
    }
    
    String targetPath;
    // For example, a path of /x/ gives /x/pap, while an empty path gives /pap.
    if(csPath.endsWith(URL_PATH_SEPARATOR))
    {
      targetPath = csPath + MDS_PAP_URI;
    }
    else
    {
      targetPath = csPath + URL_PATH_SEPARATOR + MDS_PAP_URI;
    }
      
    // Valid URL for pushing. 
    try
    {
      // The push URL is always plain http, whatever scheme the target address used.
      return new URL(HTTP, csHost, csPort, targetPath);
    }
    catch(MalformedURLException e)
    {
      throw new ConnectorException(ErrorCode.CONNECTOR_MDS_MALFORMED_MDS_URL, e);
    }
  }
  
  private void logCsPush(URL targetUrl, String devicePIN)
  {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_MDS_SERVICE_NAME, ErrorCode.CONNECTOR_MDS_PUSHING_TO_CS);
    logMsg.addParm(ErrorCode.PARM_URL, targetUrl);
    logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, devicePIN);
    
    LOGGER.debug(logMsg);
  }
}
