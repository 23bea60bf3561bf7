/*
 * Runs a background condition container that periodically checks whether registered server URLs
 * can be connected to, pairing each URL with a callback supplied by the caller. The poll interval
 * is read from configuration when the service starts. Conditions are keyed by the URL string, so
 * adding, cancelling and testing a monitor all go through that same string.
 */
package net.rim.wica.ag.services.device.connector;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.thread.Callback;
import net.rim.wica.ag.base.thread.Condition;
import net.rim.wica.ag.base.thread.ConditionContainer;
import net.rim.wica.ag.base.thread.ConditionContainerConf;
import net.rim.wica.ag.base.util.AbstractManagedService;

/**
 * Periodically polls monitored servers by connecting to their URLs and
 * notifies the registered callbacks.
 */
public class ServerHealthMonitor extends AbstractManagedService
{
  private static final String SERVICE_NAME       = "Connection Services Health Monitor";
  private static final String PARM_POLL_DELAY    = "serverPollDelay";
  private static final int DEFAULT_POLL_DELAY    = 300000;
  private static final int MIN_POLL_DELAY        = 10000;
  private static final int MAX_POLL_DELAY        = Integer.MAX_VALUE;

  private final ConditionContainer _statusMonitor = new ConditionContainer("Connection Services Health Monitor Task");

  @Override
  protected void handleStart() throws AGException
  {
    // Poll interval in milliseconds: the default is 300000 (five minutes) and the lower bound is
    // 10000, so a server is checked at most every ten seconds.
    int pollDelay = ConfigManagerUtil.getPropertyAsInt(ServerHealthMonitor.class, PARM_POLL_DELAY, DEFAULT_POLL_DELAY, MIN_POLL_DELAY, MAX_POLL_DELAY);
    _statusMonitor.start(new ConditionContainerConf(pollDelay));
  }

  @Override
  protected void handleStop() throws AGException
  {
    _statusMonitor.stop();
  }

  @Override
  protected String getServiceName()
  {

    return SERVICE_NAME;
  }

  public void addServerMonitor(String serverUrl, Callback callback)
  {
    _statusMonitor.addCondition(new MonitoredServer(serverUrl), callback);
  }

  public void cancelServerMonitor(String serverUrl)
  {
    _statusMonitor.removeCondition(serverUrl);
  }

  public boolean isServerMonitored(String serverUrl)
  {
    return _statusMonitor.hasCondition(serverUrl);
  }

  private static class MonitoredServer implements Condition
  {

    private String _url;

    public MonitoredServer(String url)
    {
      _url = url;
    }

    @Override
    public boolean isSatisfied()
    {
      try
      {
        // A server counts as healthy when a connection can be opened. Any IOException, including a
        // malformed URL, reports it as down. HTTP connections are disconnected at once because
        // only reachability is tested, and the status code is not read.
        URLConnection urlConn = new URL(_url).openConnection();
        urlConn.connect();
        if(urlConn instanceof HttpURLConnection)
        {
          ((HttpURLConnection)urlConn).disconnect();
        }
        return true;
      }
      catch(IOException e)
      {
        return false;
      }
    }

    @Override
    public String getID()
    {

      // The URL string is the key that removeCondition and hasCondition look up.
      return _url;
    }
  }
}
