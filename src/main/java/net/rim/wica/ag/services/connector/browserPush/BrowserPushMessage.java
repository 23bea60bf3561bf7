/*
 * Carries one push to a device through the push proxy. The application id, connector mapping,
 * payload and trigger HTTP headers come in through the constructor, while the target device, proxy
 * address, credentials, content type and hash are filled in later by setters. Callers read the
 * message through its getters and report the outcome through ack or nack. On ack, the handler
 * given to setPushStatus is told to record the target and hash set earlier. So
 * setDestinationAddress, setHash and setPushStatus must all be called before the push completes
 * for that update to carry real values.
 */
package net.rim.wica.ag.services.connector.browserPush;

import java.util.Map;

import net.rim.wica.ag.base.pap.PapPushMessage;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.connector.ConnectorMessage;

import org.apache.commons.logging.Log;

/**
 * Push message that will be sent to Push Proxy. 
 */
public class BrowserPushMessage extends ConnectorMessage implements PapPushMessage
{
    /**
     * Read once, when the class loads, from the default_time_to_live property, falling back to
     * 300000. The bounds passed span the whole int range.
     */
    private static final int DEFAULT_TIME_TO_LIVE = ConfigManagerUtil.getPropertyAsInt(
      BrowserPushMessage.class,
      "default_time_to_live",
      300000,
      Integer.MIN_VALUE,
      Integer.MAX_VALUE);
    
    private static final Log _logger = LogFactory.getLog(BrowserPushMessage.class);
    /**
     * Stays null until setDestinationAddress runs; ack passes it to the handler as it is.
     */
    private String _target;
    private long _appId;
    private BrowserPushConnectorMapping _conMap;
    private byte[] _payload;
    private int _devicePort;
    private String _payloadContentType;
    private String _username;
    private String _password;
    private String _cs;
    /**
     * Set only through setHash and handed to the handler, together with _target, on ack; stays 0
     * if never set.
     */
    private long _newHash;
    private Map<String, String> _httpHeaders;
    /**
     * Null unless setPushStatus is called, in which case ack does nothing.
     */
    private BrowserPushConnectorHandler _connectorHandler;

    /**
     * Constructor for BrowserPushMessage. Values for target and cs can be set
     * using setter methods.
     * @param appId application id
     * @param conMap BrowserPushConnectorMapping for this service
     * @param payload payload that will contain the link to resource to be hit
     * to get data from application server.
     * @param headers HTTP headers of the triggered push message
     */
    public BrowserPushMessage(long appId, ConnectorMapping conMap,
        byte[] payload, Map<String,String> headers)
    {
        super(null);
        _appId = appId;
        // Throws ClassCastException if the mapping is not a BrowserPushConnectorMapping, and no
        // message is built.
        BrowserPushConnectorMapping pcm = (BrowserPushConnectorMapping) conMap;
        _conMap = pcm;
        // The payload and headers keep the caller's references rather than copies, so later
        // changes by the caller show through the getters.
        _payload = payload;
        // The mapping holds the port as text: "7874" gives 7874, while a null or non-numeric value
        // makes Integer.parseInt throw NumberFormatException.
        _devicePort = Integer.parseInt(pcm.getPort());
        _httpHeaders = headers;
    }

    /**
     * Set destination address
     * @param target target to receive this message
     */
    public void setDestinationAddress(String target)
    {
        _target = target;
    }
    
    /**
     * Get destination address
     * @return address of the destination device
     */
    public String getDestinationAddress()
    {
        return _target;
    }
    
    /**
     * Get push proxy address
     * @return address of the push proxy
     */
    public String getPushProxyAddress()
    {
        return _cs;
    }

    /**
     * Set push proxy address
     * @param cs push proxy address to be used for this message
     */
    public void setPushProxyAddress(String cs)
    {
        _cs = cs;
    }

    /**
     * Get application id
     * @return application id in long
     */
    public long getApplicationId()
    {
        return _appId;
    }

    /**
     * @param id set app id
     */
    public void setApplicationId(long id)
    {
        _appId = id;
    }

    /**
     * Get push initiator user
     * @return a string which represent push initiator user
     */
    public String getPushInitiatorUsername()
    {
        return _username;
    }

    public void setPushInitiatorUsername(String username)
    {
        _username = username;
    }

    /**
     * Get push initiator password
     * @return a string which contain push initiator password
     */
    public String getPushInitiatorPassword()
    {
        return _password;
    }

    public void setPushInitiatorPassword(String password)
    {
        _password = password;
    }

    /**
     * @return device port
     */
    public int getDevicePort()
    {
        return _devicePort;
    }

    public void setDevicePort(int devicePort)
    {
        _devicePort = devicePort;
    }

    /**
     * @return string representing the content type
     */
    public String getPayloadContentType()
    {
        return _payloadContentType;
    }

    public void setPayloadContentType(String ct)
    {
        _payloadContentType = ct;
    }

    /**
     * @return connector mapping for this message
     */
    public BrowserPushConnectorMapping getConnectorMapping()
    {
        return _conMap;
    }

    /**
     * @return push HTTP headers
     */
    public Map<String,String> getHeaders()
    {
        return _httpHeaders;
    }

    /**
     * @param httpHeaders give push HTTP headers
     */
    public void setHeaders(Map<String,String> httpHeaders)
    {
        _httpHeaders = httpHeaders;
    }
    
    /**
     * @return payload for this message
     */
    public byte[] getPayload()
    {
        return _payload;
    }

    /**
     * @return the time to live for this message
     */
    public long getPapTimeToLive()
    {
        // Always the class-wide configured value, since no setter exists to change it per message.
        return DEFAULT_TIME_TO_LIVE;
    }

    /**
     * @param ch handler whose device status is updated when the push is acknowledged
     */
    public void setPushStatus(BrowserPushConnectorHandler ch)
    {
        _connectorHandler = ch;
    }

	public void setHash(long newHash)
	{
		_newHash = newHash;    	
	}

	/**
	 * Push messages will be sent only once.
	 */
	public int getTimeToLive()
	{
		// Fixed at zero whatever DEFAULT_TIME_TO_LIVE is; the two time-to-live getters never share
		// a value.
		return 0;
	}
	
	/**
	 * Nothing to do
	 */
	public void expire()
	{
	}
	
	/**
	 * Post success back if the BrowserPushConnectorHandler is set
	 */
	public void ack()
	{
		if (_connectorHandler != null)
		{
			try
			{
				// Passes the values from setDestinationAddress and setHash, or null and 0 if they
				// were never called.
				_connectorHandler.updateDeviceStatus(_target, _newHash);
			}
			catch (BrowserPushException ex)
			{
				// A failed status update is logged at error level and swallowed, so ack never
				// passes BrowserPushException to its caller.
				LogMessage logMsg = LogUtil.createLogMessage(
					ErrorCode.CONNECTOR_BROWSERPUSH_SERVICE_NAME,
					ErrorCode.CONNECTOR_BROWSERPUSH_INTERNAL_ERROR);
				logMsg.addException(ex);
				
				_logger.error(logMsg, ex);
			}
		}
	}
	
	/**
	 * Log the failed push message at debug level.
	 */
	public void nack(Throwable error)
	{
		// Only logs, at debug level; no handler call is made, unlike ack.
		LogMessage logMsg = LogUtil.createLogMessage(
			ErrorCode.CONNECTOR_BROWSERPUSH_SERVICE_NAME,
			ErrorCode.CONNECTOR_BROWSERPUSH_RECEIVED_NACK);
		logMsg.addException(error);
		
		_logger.debug(logMsg, error);
	}
}
