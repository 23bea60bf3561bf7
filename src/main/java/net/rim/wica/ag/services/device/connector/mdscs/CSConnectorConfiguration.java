/*
 * Holds two settings for a connection services PAP transport: a shutdown timeout read from a
 * property under its fully qualified key, and an HTTP configuration loaded under the name
 * csconnector. Both are resolved when an instance is constructed, and the getters only return them
 * afterwards.
 */
package net.rim.wica.ag.services.device.connector.mdscs;

import net.rim.firefly.http.HttpConfiguration;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.util.FileHttpConfiguration;

/**
 * The CSConnectorConfiguration object that holds the configuration parameters
 * for the CS connector object and, in particular, the underlying Papaya CS
 * transport instance.
 */
public class CSConnectorConfiguration
{
  private static final String CS_TRANSPORT_CONF_NAME = "csconnector";

  // The maximum time in milliseconds waiting for pending notifications sent
  // to CS.
  private static final String PARAM_TRANSPORT_SHUTDOWN_TIMEOUT = "net.rim.wica.ag.services.device.connector.mdscs.CSConnector.transportShutdownTimeout";
  private static final long MIN_TRANSPORT_SHUTDOWN_TIMEOUT     = 1;
  private static final long MAX_TRANSPORT_SHUTDOWN_TIMEOUT     = Long.MAX_VALUE;
  /**
   * Defaults to 40000 ms, and the configured value is bounded below at 1 ms, so a zero or negative
   * timeout falls outside the range.
   */
  private static final long DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT = 40000;
  
  private long                 _transportShutdownTimeout       = ConfigManagerUtil
      .getPropertyAsLong(PARAM_TRANSPORT_SHUTDOWN_TIMEOUT, DEFAULT_TRANSPORT_SHUTDOWN_TIMEOUT,
                         MIN_TRANSPORT_SHUTDOWN_TIMEOUT, MAX_TRANSPORT_SHUTDOWN_TIMEOUT);
  
  /**
   * Each instance builds its own file-backed HTTP configuration.
   */
  private HttpConfiguration _httpConfiguration = new FileHttpConfiguration(CS_TRANSPORT_CONF_NAME);
  
  /**
   * The transport shutdown timeout value.
   * 
   * @return The timeout value.
   */
  public long getTransportShutdownTimeout()
  {
    return _transportShutdownTimeout;
  }

  /**
   * Returns the _HttpConfiguration object to be used to configure the HTTP
   * classes.
   * 
   * @return The HTTP configuration.
   */
  public HttpConfiguration getHttpConfiguration()
  {
    return _httpConfiguration;
  }
}
