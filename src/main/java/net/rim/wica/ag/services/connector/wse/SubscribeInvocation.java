/*
 * Creates a WSE event subscription for a device and reports the result to the requesting handler.
 * execute parses the device's filter message, creates or replaces the local WseSubscription, and
 * sends a SOAP subscribe request through the HTTP connector with this object as callback. response
 * then completes the local record from the reply and acknowledges the original request. If a
 * persisted subscription with the same identifiers already existed, response then cancels it
 * silently. When response hits a failure it returns an error to the handler and rolls back: a
 * subscription the server accepted but that could not be recorded is cancelled, otherwise the
 * local record is removed.
 */
package net.rim.wica.ag.services.connector.wse;

import java.net.URL;
import java.util.Date;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.message.ConnectorErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;

import org.apache.commons.logging.Log;

public class SubscribeInvocation extends WseInvocation
{
  /**
   * Sent to the handler as a fault whenever subscribing fails locally or the reply is unusable;
   * SOAP faults from the server are forwarded instead.
   */
  public static final ConnectorErrorMessage SUBSCRIBE_ERROR = new ConnectorErrorMessage( 300,
                                                                                         "WSESubscriptionError",
                                                                                         "Failed to subscribe." );

  private static final Log LOGGER = LogFactory.getLog( WseConnector.class );

  private final ConnectorMessage _wseRequest;
  private final ConnectorHandler _wseHandler;

  private final URL _notifyToUrl;
  private final URL _endToUrl;

  private final InternalMessage _filter;
  private final WseSubscribeConnectorMapping _cm;

  /**
   * Set only when a persisted subscription with the same identifiers already exists; response
   * cancels it after the new one succeeds.
   */
  private WseSubscription _oldSubscription;
  /**
   * Either the fresh subscription or a copy of the existing one; this is what gets sent, completed
   * or rolled back.
   */
  private WseSubscription _newSubscription;

  public SubscribeInvocation( ServerPrincipal principal, ConnectorMessage wseRequest,
                              ConnectorHandler wseHandler, URL notifyToUrl, URL endToUrl )
  {
    super( principal );

    _wseRequest = wseRequest;
    _wseHandler = wseHandler;
    _notifyToUrl = notifyToUrl;
    _endToUrl = endToUrl;

    _filter = _wseRequest.getMessage();
    // The cast assumes the request's connector mapping is a WseSubscribeConnectorMapping; any
    // other type makes the constructor throw ClassCastException.
    _cm = (WseSubscribeConnectorMapping) _filter.getConnectorMapping();
  }

  /**
   * Execute the wse invocation.
   */
  public void execute()
  {
    // Failures here are reported to the handler as SUBSCRIBE_ERROR and logged; no request is sent,
    // so response is never called.
    try
    {
      subscribe();
    }
    catch( SubscriptionAccessException e )
    {
      returnErrorMessage( SUBSCRIBE_ERROR );
      logSubscribeFailedSubscriptionAccessError( e );
    }
    catch( FilterParserException e )
    {
      returnErrorMessage( SUBSCRIBE_ERROR );
      logSubscribeFailedFilterError( e );
    }
  }

  private void subscribe() throws SubscriptionAccessException, FilterParserException
  {
    long deviceId = _principal.getDeviceId();
    long wicletId = _principal.getWicletId();
    String filterPattern = _cm.getFilterPattern();
    String mgmtUrl = _cm.getMgmtTarget();
    String mgmtSoapAction = _cm.getMgmtSOAPAction();
    String mgmtUsername = _cm.getMgmtUsername();
    String mgmtPassword = _cm.getMgmtPassword();

    FilterParser filterParser = new FilterParser( _filter );
    String deviceSubscriptionId = filterParser.getId();
    String filterInstance = filterParser.getFilterInstance( filterPattern );
    Date expiry = filterParser.getExpiry();

    WseSubscription subscription = new WseSubscription( deviceSubscriptionId, deviceId, wicletId );
    // Replacing an existing subscription works on a copy, so the old record stays intact until the
    // new one is confirmed and can then be cancelled.
    if ( subscription.isPersisted() )
    {
      _oldSubscription = subscription;
      _newSubscription = subscription.copy();
    }
    else
    {
      _newSubscription = subscription;
    }

    // The local record is created before the request goes out, so its subscription id exists for
    // building the callback URLs in sendSubscription.
    _newSubscription.create( filterInstance, mgmtUrl, mgmtSoapAction, mgmtUsername, mgmtPassword,
                             expiry );
    sendSubscription();
  }

  private void sendSubscription()
  {
    String subscriptionId = _newSubscription.getSubscriptionId();
    String filterInstance = _newSubscription.getFilterInstance();

    String subscribeTarget = _cm.getSubscribeTarget();
    String subscribeSoapAction = _cm.getSubscribeSOAPAction();
    String subscribeUsername = _cm.getSubscribeUsername();
    String subscribePassword = _cm.getSubscribePassword();

    Date expiry = _newSubscription.getExpiry();

    // The subscription id is made path-safe by swapping '/', '+' and '=' for '_', '-' and '.';
    // e.g. "ab/c+d==" becomes "ab_c-d..", which then forms the last path segment of both callback
    // URLs.
    String encodedSubscriptionId = subscriptionId;
    encodedSubscriptionId = encodedSubscriptionId.replace( '/', '_' );
    encodedSubscriptionId = encodedSubscriptionId.replace( '+', '-' );
    encodedSubscriptionId = encodedSubscriptionId.replace( '=', '.' );

    String notifyToUrl = _notifyToUrl.toString() + '/' + encodedSubscriptionId;
    String endToUrl = _endToUrl.toString() + '/' + encodedSubscriptionId;

    SubscribeRequest sr = new SubscribeRequest( encodedSubscriptionId, notifyToUrl, endToUrl,
                                                expiry, filterInstance );
    sr.setTargetInfo( subscribeTarget, subscribeSoapAction, subscribeUsername, subscribePassword );
    sr.setDeviceAddress( _principal );

    InternalMessage im = sr.getInternalMessage();

    ConnectorMessage soapConnectorRequest = new HttpConnectorRequest( im, _wseRequest );
    _httpConnector.sendMessage( _principal, soapConnectorRequest, this );
  }

  /**
   * Receives the HTTP/SOAP response to the WSE request.
   */
  public void response( ServerPrincipal principal, ConnectorMessage m )
  {
    m.ack();

    // subscribed records that the server accepted the subscription (it returned a non-empty
    // external id), and completedSubscription that the local record was also updated; together
    // they pick the rollback at the end.
    boolean subscribed = false;
    boolean completedSubscription = false;

    if ( m.getMessage().isFault() )
    {
      // A SOAP fault is forwarded to the handler as received rather than replaced by
      // SUBSCRIBE_ERROR; subscribed stays false, so the local record is removed below.
      ConnectorMessage wseResponse = new WseConnectorResponse( m.getMessage(), _wseRequest );
      _wseHandler.response( principal, wseResponse );
      logSubscribeFailedSoapError();
    }
    else
    {
      SubscribeResponse sr = new SubscribeResponse( m.getMessage() );
      String externalId = sr.getExternalId();
      String managementUrl = sr.getManagementUrl();
      Date expires = sr.getExpiry();
      // A reply whose external id is null or empty counts as not subscribed, since nothing
      // identifies the subscription on the server.
      if ( ( externalId != null ) && ( externalId.length() > 0 ) )
      {
        subscribed = true;
        try
        {
          // The reply's management URL is stored only when it is present and differs from the
          // subscribe target; otherwise the two-argument complete is used.
          if ( ( managementUrl != null ) && !( managementUrl.equals( _cm.getSubscribeTarget() ) ) )
            _newSubscription.complete( externalId, managementUrl, expires );
          else
            _newSubscription.complete( externalId, expires );
          completedSubscription = true;

          // The device request is acknowledged only after the local record is complete, and the
          // old subscription is cancelled only after that, so a failed completion leaves the old
          // one in place.
          _wseRequest.ack();
          logSubscribed();

          if ( _oldSubscription != null )
          {
            SilentUnsubscribeInvocation silentUnsubscribe = new SilentUnsubscribeInvocation( _principal,
                                                                                             _oldSubscription );
            silentUnsubscribe.execute();
          }
        }
        catch( SubscriptionAccessException e )
        {
          returnErrorMessage( SUBSCRIBE_ERROR );
          logSubscribeFailedSubscriptionAccessError( e );
        }
      }
      else
      {
        returnErrorMessage( SUBSCRIBE_ERROR );
        logSubscribeFailedInvalidResponse();
      }
    }

    // Rollback example: accepted remotely but complete threw gives subscribed true and completed
    // false, so the server-side subscription is cancelled and the silent unsubscribe also removes
    // the local record; a fault or missing external id gives subscribed false, so only the local
    // record is removed.
    if ( !subscribed || !completedSubscription )
    {
      if ( subscribed )
      {
        SilentUnsubscribeInvocation silentUnsubscribe = new SilentUnsubscribeInvocation( _principal,
                                                                                         _newSubscription );
        silentUnsubscribe.execute();
      }
      else
      {
        try
        {
          _newSubscription.remove();
        }
        catch( SubscriptionAccessException e )
        {
          logSubscriptionRollbackFailure( e );
        }
      }
    }
  }

  private void logSubscribed()
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                                                  ErrorCode.CONNECTOR_WSE_SUBSCRIBED );
    setLogMsg( logMsg );
    LOGGER.info( logMsg );
  }

  private void logSubscribeFailedSoapError()
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                                                  ErrorCode.CONNECTOR_WSE_SUBSCRIBE_FAILED_HTTP_ERROR );
    setLogMsg( logMsg );
    LOGGER.warn( logMsg );
  }

  private void logSubscribeFailedInvalidResponse()
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                                                  ErrorCode.CONNECTOR_WSE_SUBSCRIBE_FAILED_INVALID_RESPONSE );
    setLogMsg( logMsg );
    LOGGER.warn( logMsg );
  }

  private void logSubscribeFailedSubscriptionAccessError( Exception e )
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                                                  ErrorCode.CONNECTOR_WSE_SUBSCRIBE_FAILED );
    setLogMsg( logMsg );
    logMsg.addException( e );
    LOGGER.error( logMsg, e );
  }

  private void logSubscribeFailedFilterError( Exception e )
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                                                  ErrorCode.CONNECTOR_WSE_SUBSCRIBE_FAILED_FILTER_ERROR );
    setLogMsg( logMsg );
    logMsg.addException( e );
    LOGGER.warn( logMsg, e );
  }

  private void logSubscriptionRollbackFailure( Exception e )
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                                                  ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_ROLLBACK_FAILED );
    setLogMsg( logMsg );
    logMsg.addException( e );
    LOGGER.warn( logMsg, e );
  }

  /**
   * Same log parameters as the silent unsubscribe, but taken from _newSubscription, which is still
   * null if execute failed before setting it.
   */
  private void setLogMsg( LogMessage logMsg )
  {
    if ( _principal != null )
    {
      logMsg.addParm( ErrorCode.PARM_DEVICE_ID, _principal.getDeviceId() );
      logMsg.addParm( ErrorCode.PARM_WICLET_ID, _principal.getWicletId() );
    }
    if ( _newSubscription != null )
    {
      logMsg.addParm( ErrorCode.PARM_DEVICE_SUBSCR_ID, _newSubscription.getDeviceSubscriptionId() );
      logMsg.addParm( ErrorCode.PARM_SUBSCR_ID, _newSubscription.getSubscriptionId() );
      logMsg.addParm( ErrorCode.PARM_SUBSCR_EXTERNAL_ID, _newSubscription.getExternalId() );
    }
  }

  /**
   * Sets the fault on the original request's own message and sends it back to the handler as the
   * response to that request.
   */
  private void returnErrorMessage( ConnectorErrorMessage cem )
  {
    InternalMessage requestInternalMsg = _wseRequest.getMessage();
    requestInternalMsg.setFaultMessage( cem );
    ConnectorMessage wseResponse = new WseConnectorResponse( requestInternalMsg, _wseRequest );
    _wseHandler.response( _principal, wseResponse );
  }

}
