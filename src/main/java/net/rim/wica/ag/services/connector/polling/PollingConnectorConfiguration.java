/*
 * Reads the polling settings once, at construction, from the configuration properties registered
 * under PollingConnector, and carries the HTTP connector the engine will poll through.
 */
package net.rim.wica.ag.services.connector.polling;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.services.connector.http.HttpConnector;

/**
 * Configuration values for the {@link PollingConnector}.
 *
 */
public class PollingConnectorConfiguration {

  /**
   * Minimum time in seconds between two subsequent polls to the datasource
   * for a particular app id.
   */
  private long _minimumPollingFrequency;

  /**
   * The parameter used for the minimum polltime between each polling
   * to the backend for a particular app id.
   */
  public static final String PARAM_MIN_POLLING_FREQUENCY = "min_polling_interval";

  /**
   * The parameter used for storing how much buffer time we give before actually
   * polling the backend.
   */
  public static final String PARAM_POLLING_INTERVAL_BUFFER = "polling_interval_buffer";

  /**
   * The default value in seconds used for the minimum polling frequency
   */
  public static final long DEFAULT_MIN_POLLING_FREQUENCY_VALUE = 1800;
  
  /**
   * The default value used for the polling interval buffer
   */
  public static final int DEFAULT_POLLING_INTERVAL_BUFFER = 5;

  /** 
   * The http connector used for polling.
   */
  private HttpConnector _httpConnector;

  /**
   * The buffer, in percent of the minimum polling frequency, by which polling
   * may happen before the real polling time.
   */
  private int _pollingIntervalBuffer;
  
  /*
   * Initialize polling values.
   */
  public PollingConnectorConfiguration() {
    // Properties are looked up under the PollingConnector class, the same key
    // PollingConnectorMapping uses, so both see the same minimum frequency.
    Class<PollingConnector> cls = PollingConnector.class;
    // The accepted range is 0 to Long.MAX_VALUE seconds; with the default the engine wakes every
    // 1800 seconds.
    _minimumPollingFrequency = 
      ConfigManagerUtil.getPropertyAsLong(cls,
                                          PARAM_MIN_POLLING_FREQUENCY, 
                                          DEFAULT_MIN_POLLING_FREQUENCY_VALUE, 
                                          0L, 
                                          Long.MAX_VALUE);

    // Limited to 0 through 100 percent; with the defaults the engine may poll up to 1800 * 5 / 100
    // = 90 seconds before the stored next polling time.
    _pollingIntervalBuffer = 
      ConfigManagerUtil.getPropertyAsInt(cls,
                                         PARAM_POLLING_INTERVAL_BUFFER,
                                         DEFAULT_POLLING_INTERVAL_BUFFER,
                                         0,
                                         100);
  }

  /**
   * @return the minimum frequency at which backend is polled
   */
  public long getMinimumPollingFrequency() {
    return _minimumPollingFrequency;
  }

  /**
   * Null until setHttpConnector is called; PollingConnector.handleStart passes whatever is set
   * here to the engine.
   */
  public HttpConnector getHttpConnector() {
    return _httpConnector;
  }

  /**
   * @param connector the httpconnector to set
   */
  public void setHttpConnector(HttpConnector connector) {
    _httpConnector = connector;
  }

  /**
   * @return the pollingIntervalBuffer
   */
  public int getPollingIntervalBuffer() {
    return _pollingIntervalBuffer;
  }
}
