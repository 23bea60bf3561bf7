/*
 * Accepts compact messages POSTed by connection services, screens each request, and hands valid
 * payloads to the device connector handler as messages that own the HTTP response. A request that
 * fails a check gets an error status at once. An accepted request stays open until the handler
 * acks or nacks the message, which then writes and completes the response. The device ID is parsed
 * from the payload up front, so a malformed payload is refused before the handler sees it.
 */
package net.rim.wica.ag.services.device.connector.mdscs;

import java.net.InetAddress;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.device.DeviceFilter;
import net.rim.wica.ag.services.device.connector.DeviceConnectorHandler;
import net.rim.wica.ag.services.device.connector.DeviceConnectorMessage;
import net.rim.wica.ag.services.message.MessageException;
import net.rim.wica.ag.services.message.MessageFactory;

import org.apache.commons.logging.Log;

/**
 * The CompactListener object listens for compact response notifications and
 * sends them for processing to a DeviceConnectorHandler
 * 
 */
public class CompactListener implements HttpServlet
{

  private static final String HTML_CONTENT_TYPE = "text/html";
  private static final Log LOGGER               = LogFactory.getLog(CompactListener.class);

  private DeviceConnectorHandler _dch;

  public CompactListener(DeviceConnectorHandler dch)
  {
    _dch = dch;
  }

  public void onError(Throwable t)
  {

  }

  @Override
  public void receive(HttpRequest httpRequest, HttpResponse httpResponse)
  {

    // Checks run in this order: method, server running, peer allowed, non-empty body, parsable
    // payload. Each failure completes the response immediately.
    if(httpRequest.getMethod() != HttpMethod.POST)
    {
      httpResponse.setStatusCode(400);
      httpResponse.setStatusDescription("Bad Request");
      httpResponse.complete();
    }
    else if(!ServerMgr.getInstance().isRunning())
    {
      httpResponse.setStatusCode(503);
      httpResponse.setStatusDescription("Service Not Available");
      httpResponse.complete();
    }
    else if(DeviceFilter.getInstance().reject(httpRequest.getRemoteAddress()))
    {
      // A 403 covers both a peer that configuration disallows and any error during that lookup,
      // since the filter rejects on failure.
      httpResponse.setStatusCode(403);
      httpResponse.setStatusDescription("Forbidden");
      httpResponse.complete();
    }
    else
    {
      byte payload[] = httpRequest.getBody();
      // An empty body is logged and refused without a message being created.
      if(payload.length == 0)
      {
        LogMessage msg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_MDS_SERVICE_NAME, ErrorCode.CONNECTOR_MDS_COMPACT_MSG_READ_ERROR); 
        LOGGER.error(msg);
        httpResponse.setStatusCode(400);
        httpResponse.setStatusDescription("Bad Request");
        httpResponse.complete();
      }
      else
      {
        InetAddress remoteAddress = httpRequest.getRemoteAddress();
        try
        {
          DeviceConnectorMessage dcm = new CSConnectorMessage(payload, remoteAddress, httpResponse);
          // The response is not completed here; the handler must eventually ack or nack, or the
          // request is left open.
          _dch.receiveMessage(dcm);
        }
        catch(MessageException e)
        {
          // The payload could not be parsed, so the request is rejected.
          httpResponse.setStatusCode(400);
          httpResponse.setStatusDescription("Bad Request");
          httpResponse.complete();
        }
      }

    }

  }
  
  private static class CSConnectorMessage implements DeviceConnectorMessage
  {

    private long _deviceID;
    private byte[] _payload;
    private InetAddress _remoteInetAddress;
    private HttpResponse _httpResponse;

    public CSConnectorMessage(byte[] payload, InetAddress remoteInetAddress, HttpResponse httpResponse) throws MessageException
    {
      _payload = payload;
      _remoteInetAddress = remoteInetAddress;
      _httpResponse = httpResponse;
      // Throws MessageException when no device ID can be found, which the listener turns into a
      // 400.
      _deviceID = MessageFactory.lookupDeviceID(_payload);
    }

    @Override
    public long getDeviceID()
    {
      return _deviceID;
    }

    @Override
    public byte[] getPayload()
    {
      return _payload;
    }

    @Override
    public String getTargetAddress()
    {
      // Resolves the sender's canonical host name, which may involve a reverse DNS lookup on each
      // call.
      return _remoteInetAddress.getCanonicalHostName();
    }

    @Override
    public String getUsername()
    {
      return null;                                    // message originated on
                                                      // the device
    }

    @Override
    public String getPassword()
    {
      return null;                                    // message originated on
                                                      // the device
    }

    @Override
    public void ack()
    {
      // Success is a 200 status with an HTML content type and no body set here.
      _httpResponse.setContentType(HTML_CONTENT_TYPE);
      _httpResponse.setStatusCode(200);
      _httpResponse.setStatusDescription("Ok");
      _httpResponse.complete();

    }

    @Override
    public void nack(Throwable t)
    {
      // Payload errors map to 400 and any other failure maps to 500.
      if(t instanceof MessageException)
      {
        _httpResponse.setStatusCode(400);
        _httpResponse.setStatusDescription("Bad Request");
      }
      else
      {
        _httpResponse.setStatusCode(500);
        _httpResponse.setStatusDescription("Internal Server Error");
      }
      _httpResponse.complete();

    }

    public int getTimeToLive()
    {
      return 0;                                       // Request/response has
                                                      // no defined lifetime.
    }

    public void expire()
    {
      // Do nothing - request/response has no defined lifetime.
    }
  }
}
