/*
 * Describes how one application's backend is polled over HTTP. The data source URL and polling
 * interval come from the application's deployment bundle. Requests are plain GETs with fixed
 * headers, no credentials and an empty body, and the response bytes are stored unchanged in the
 * internal message. The mapping serves as its own serializer and deserializer. The interval is
 * adjusted so it is never below the configured minimum and is a whole multiple of it, which lets
 * the engine's tick counter land on it exactly.
 */
package net.rim.wica.ag.services.connector.polling;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.DeploymentConfig;
import net.rim.wica.ag.services.application.parser.DeploymentConfigLoadException;
import net.rim.wica.ag.services.application.parser.ParserUtil;
import net.rim.wica.ag.services.connector.http.HttpConnectorMapping;
import net.rim.wica.ag.services.message.ErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;
import net.rim.wica.ag.services.transformer.serializer.SerializationException;
import net.rim.wica.ag.services.transformer.serializer.Serializer;

import org.apache.commons.logging.Log;

public class PollingConnectorMapping extends HttpConnectorMapping implements Serializer, Deserializer {

  private static final transient Log _logger = LogFactory.getLog(PollingConnectorMapping.class);
  
  /**
   * Data source URL from the deployment config; when the property is absent it stays null and this
   * is only logged.
   */
  private String _target;
  /**
   * Polling interval in seconds, kept as a decimal string; the engine parses it with Long.valueOf
   * on every tick.
   */
  private String _interval;

  /**
   * Transient and rebuilt by init in both constructors, so the headers never travel with a
   * serialized mapping.
   */
  private transient Map<String, String> _httpHeaders;

  
  public PollingConnectorMapping() {
    init();
  }
  
  public PollingConnectorMapping(byte[] bundle) {
    init();
    DeploymentConfig dpConfig = null;
    try {
      dpConfig = ParserUtil.getDeploymentConfig(bundle);
    }
    catch (DeploymentConfigLoadException ex) {
      _logger.error("Couldn't parse DeploymentConfig.", ex);
    }
    if (dpConfig == null) {
      _logger.error("No deployment config found.");
    }

    // Read directly from the configuration rather than through PollingConnectorConfiguration, with
    // the same key, default and range.
    long minPollingFrequency = ConfigManagerUtil.getPropertyAsLong(PollingConnector.class,
        PollingConnectorConfiguration.PARAM_MIN_POLLING_FREQUENCY,
        PollingConnectorConfiguration.DEFAULT_MIN_POLLING_FREQUENCY_VALUE,
        0L,
        Long.MAX_VALUE);

    // Both values come from the value attribute of properties on the BrowserPushApp port of the
    // deployment config.
    String time_interval = dpConfig == null ? null : dpConfig.getPortPropertyAttributeValue(
        "BrowserPushApp", "timeInterval", "value");

    _target = dpConfig == null ? null : dpConfig.getPortPropertyAttributeValue(
        "BrowserPushApp", "datasourceUrl", "value");
    if (_target == null) {
      _logger.debug("No data source url found in deployment config: Please set data source");
    }

    if (time_interval != null) {
      try {
        Duration duration = DatatypeFactory.newInstance()
                                     .newDuration(time_interval);
        // The duration is resolved against the current date, which matters only for month or year
        // parts; the division truncates to whole seconds.
        long interval = duration.getTimeInMillis(new Date())/1000;
        // Example with the default minimum of 1800: PT10M gives 600 seconds, which is below the
        // minimum, so 1800 is used.
        if (interval < minPollingFrequency) {
          _logger.warn("Polling interval less than minPollingFrequency, using default: "
              + minPollingFrequency);
          _interval = String.valueOf(minPollingFrequency);
        } else {
          // Example with a minimum of 1800: PT50M gives 3000, and 3000 % 1800 = 1200, so the
          // interval becomes 1800 * 1 + 1800 = 3600. PT1H gives 3600 with remainder 0 and is kept
          // as it is.
          long val = minPollingFrequency == 0 ? 0 : interval % minPollingFrequency;
          if (val != 0) {
            // round up to the next multiple of minPollingFrequency
            long newInterval = minPollingFrequency *
                (interval / minPollingFrequency) + minPollingFrequency;
            _interval = String.valueOf(newInterval);
            _logger.warn("Polling interval should be multiple of minPollingFrequency, "
                + "calculated new value: " + _interval);
          } else {
            _interval = String.valueOf(interval);
          }
        }
      } catch (DatatypeConfigurationException ex) {
        // Only a failure to create the datatype factory lands here, and the minimum is then used
        // as the interval.
        _logger.warn("Couldn't parse the time interval, using default polling time: "
            + minPollingFrequency);
        _interval = String.valueOf(minPollingFrequency);
      } catch (IllegalArgumentException ex) {
        _logger.warn("Couldn't parse the time interval, using default polling time: "
            + minPollingFrequency);
        _interval = String.valueOf(minPollingFrequency);
      }
    } else {
      // Without a timeInterval property the application is polled at the minimum frequency.
      _interval = String.valueOf(minPollingFrequency);
    }
  }
  
  private void init() {
    _httpHeaders = new HashMap<String, String>();
    _httpHeaders.put("User-Agent",
        "BlackBerry8310/4.5.0.7 Profile/MIDP-2.0 Configuration/CLDC-1.1");
    _httpHeaders.put("profile",
        "http://www.blackberry.net/go/mobile/profiles/uaprof/8310/4.5.0.rdf");
  }

  public void setTarget(String target) {
    _target = target;
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.http.HttpConnectorMapping#getTarget()
   */
  @Override 
  public String getTarget() {
    return _target;
  }
 
  /**
   * @return the polling interval in seconds
   */
  public String getInterval() {
    return _interval;
  }

  public void setInterval(String interval) {
    _interval = interval;
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.http.HttpConnectorMapping#getHttpHeaders()
   */
  @Override
  public Map<String, String> getHttpHeaders() {
    return _httpHeaders;
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.http.HttpConnectorMapping#getTarget(
   * net.rim.wica.ag.services.message.InternalMessage)
   */
  @Override
  public String getTarget(InternalMessage message) {
    return _target;
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.http.HttpConnectorMapping#getSerializer()
   */
  @Override
  public Serializer getSerializer() {
    return this;
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.http.HttpConnectorMapping#getDeserializer()
   */
  @Override
  public Deserializer getDeserializer() {
    return this;
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.http.HttpConnectorMapping#getHttpMethod()
   */
  @Override
  public String getHttpMethod() {
    return "GET";
  }
  
  /* 
   * @see net.rim.wica.ag.services.connector.http.HttpConnectorMapping#getUsername()
   */
  @Override
  public String getUsername() {
    return null;
  }

  /* 
   * @see net.rim.wica.ag.services.connector.http.HttpConnectorMapping#getPassword()
   */
  @Override
  public String getPassword() {
    return null;
  }
  
  /*
   * @see net.rim.wica.ag.services.connector.http.HttpConnectorMapping#getContentType()
   */
  @Override
  public String getContentType() {
    return "text/html";
  }
  
  /**
   * @return HttpConnector
   */
  @Override
  public Integer getConnectorType() {
    return Constants.HTTP_CONNECTOR;
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.transformer.serializer.Serializer#serialize(
   * net.rim.wica.ag.services.message.InternalMessage)
   */
  @Override
  public byte[] serialize(InternalMessage message) throws SerializationException {
    // Polling requests are GETs, so no body is produced for the outgoing message.
    return new byte[0];   
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.transformer.serializer.Deserializer#deserialize(
   * byte[], net.rim.wica.ag.services.message.InternalMessage)
   */
  @Override
  public InternalMessage deserialize(byte[] content, InternalMessage message)
    throws DeserializationException {
    // Stores the raw response body under the value key without parsing it.
    message.setType(Message.WICLET_MESSAGE_RESPONSE);
    message.setValue("value", content);
    return message;
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.transformer.serializer.Deserializer#deserialize(
   * byte[], long)
   */
  @Override
  public InternalMessage deserialize(byte[] content, long wid) 
    throws DeserializationException {
    // Only the overload that fills an existing message is supported.
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.transformer.serializer.Deserializer#deserializeError(
   * byte[], net.rim.wica.ag.services.message.ErrorMessage,
   * net.rim.wica.ag.services.message.InternalMessage)
   */
  @Override
  public InternalMessage deserializeError(byte[] content, ErrorMessage errorMessage,
    InternalMessage message) throws DeserializationException {
    message.setType(Message.WICLET_MESSAGE_RESPONSE);
    // On an error response the same message shape is returned, with a null value in place of the
    // body.
    message.setValue("value", null);
    return message;
  }
}
