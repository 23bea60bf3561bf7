/*
 * Fills an HttpConfiguration from config-manager properties. The constructor stores a
 * configuration name and calls reload(). reload() reads every timeout, buffer, connection and
 * thread-pool setting under keys scoped to that name, falling back to a built-in default for each
 * one. Calling reload() again re-reads the properties and overwrites all eleven settings on the
 * same instance.
 */
package net.rim.wica.ag.base.util;

import net.rim.firefly.http.HttpConfiguration;
import net.rim.wica.ag.base.config.ConfigManagerUtil;

/**
 * Reads a set of preferences from the config manager and configures accordingly.
 */
public class FileHttpConfiguration extends HttpConfiguration {
  // Constants

  // parameter names
  private static final String PARAM_PREFIX = "net.rim.wica.ag.base.transport.TransportConfiguration";
  /**
   * Used twice per key: between the prefix and the name, and between the name and the parameter.
   */
  private static final String PARAM_PART_DELIM = ".";

  private static final String PARAM_CONNECTION_TIMEOUT =  "connectionTimeout";           // long parameter
  private static final String PARAM_IO_TIMEOUT = "ioTimeout";                            // long parameter
  private static final String PARAM_SCHEDULER_TICK_DELAY = "schedulerTickDelay";         // long parameter
  private static final String PARAM_IN_BUFFER_SIZE = "inBufferSize";                     // int parameter
  private static final String PARAM_OUT_BUFFER_SIZE = "outBufferSize";                   // int parameter
  private static final String PARAM_MAX_NUM_CONN = "maxNumConn";                         // int parameter
  private static final String PARAM_CC_DROP_TO_NUM_CONN = "ccDropToNumConn";             // int parameter
  private static final String PARAM_SS_BACKLOG = "ssBacklog";                            // int parameter
  private static final String PARAM_THREAD_POOL_SIZE = "threadPoolSize";                 // int parameter
  private static final String PARAM_THREAD_POOL_BACKLOG = "threadPoolBacklog";           // int parameter
  private static final String PARAM_MAX_HTTP_MESSAGE_SIZE = "maxHttpMessageSize";        // int parameter


  // Methods

  /**
   * Constructor.
   *
   * @param confName the configuration name.  Each unique configuration
   *   has its own parameter set.
   */
  public FileHttpConfiguration(String confName) {
    // The name becomes part of every property key, so it is checked before reload() builds any
    // key.
    if (confName == null) {
      throw new IllegalArgumentException("Configuration name canonot be null");
    }

    // save configuration name
    _confName = confName;

    // read out parameters
    reload();
  }  // end of constructor FileHttpConfiguration()


  /**
   * Reads configuration parameters and refreshes settings for this instance
   */
  public void reload() {
    // set the configuration settings for each parameter
    setConnectionTimeout( loadLongParam( PARAM_CONNECTION_TIMEOUT, 10000L ) );
    setIoTimeout( loadLongParam( PARAM_IO_TIMEOUT, 10000L ) );
    setSchedulerTickDelay( loadLongParam( PARAM_SCHEDULER_TICK_DELAY, 5000L ) );
    // Both buffer sizes default to 2 * 1024 = 2048.
    setInputBufferSize( loadIntParam( PARAM_IN_BUFFER_SIZE, 2 * 1024 ) );
    setOutputBufferSize( loadIntParam( PARAM_OUT_BUFFER_SIZE, 2 * 1024 ) );
    setMaxNumberConnections( loadIntParam( PARAM_MAX_NUM_CONN, 4096 ) );
    // The default drop-to count is 4096 / 2 - 2 = 2046, below the default maximum of 4096.
    setCcDropToNumberConnections( loadIntParam( PARAM_CC_DROP_TO_NUM_CONN, 4096 / 2 - 2 ) );
    setServerSocketBacklog( loadIntParam( PARAM_SS_BACKLOG, 360 ) );
    setDefaultThreadPoolNumThreads( loadIntParam( PARAM_THREAD_POOL_SIZE, 8 ) );
    setDefaultThreadPoolTaskQueueSize( loadIntParam( PARAM_THREAD_POOL_BACKLOG, 1024 ) );
    // Defaults to 4 * 1024 * 1024 = 4194304.
    setMaxHttpMessageSize( loadIntParam( PARAM_MAX_HTTP_MESSAGE_SIZE, 4 * 1024 * 1024 ) );
  }  // end of reload()


  private int loadIntParam( final String paramName, final int defaultVal ) {
    // The key is the prefix, name and parameter joined by dots; e.g. confName "x" with ioTimeout
    // gives net.rim.wica.ag.base.transport.TransportConfiguration.x.ioTimeout. 0 and
    // Integer.MAX_VALUE are passed as the bounds, and defaultVal as the fallback.
    return ConfigManagerUtil.getPropertyAsInt(
      PARAM_PREFIX + PARAM_PART_DELIM +
      _confName + PARAM_PART_DELIM +
      paramName,
      defaultVal,
      0,
      Integer.MAX_VALUE
    );
  }  // end of loadIntParam()


  private long loadLongParam( final String paramName, final long defaultVal ) {
    // Same key scheme as loadIntParam, with long bounds of 0 to Long.MAX_VALUE, used for the three
    // timing settings.
    return ConfigManagerUtil.getPropertyAsLong(
      PARAM_PREFIX + PARAM_PART_DELIM +
      _confName + PARAM_PART_DELIM +
      paramName,
      defaultVal,
      0,
      Long.MAX_VALUE
    );
  }  // end of loadLongParam()


  // instance variable
  private String _confName;  ///< name of Transport Configuration
} // end of class FileHttpConfiguration
