/*
 * Asks a WSE management endpoint to cancel a stored subscription without telling the device, then
 * drops the local subscription record. execute builds an unsubscribe SOAP request from the
 * subscription's external id and its stored management target and credentials. It hands the
 * request to the HTTP connector with this object as callback. The connector later calls response,
 * which acknowledges the reply, logs the outcome and removes the record. The principal and
 * subscription given at construction serve both calls.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.message.InternalMessage;

import org.apache.commons.logging.Log;

public class SilentUnsubscribeInvocation extends WseInvocation
{
  /**
   * Logs under the WseConnector category so these entries appear alongside the connector's own.
   */
  private static final Log _logger = LogFactory.getLog( WseConnector.class );

  private WseSubscription _subscription;

  public SilentUnsubscribeInvocation( ServerPrincipal principal, WseSubscription subscription )
  {
    super( principal );

    _subscription = subscription;
  }

  /**
   * Execute the wse invocation.
   */
  public void execute()
  {
    String externalId = _subscription.getExternalId();
    String mgmtUrl = _subscription.getMgmtUrl();
    String mgmtSoapAction = _subscription.getMgmtSoapAction();
    String mgmtUsername = _subscription.getMgmtUsername();
    String mgmtPassword = _subscription.getMgmtPassword();

    UnsubscribeRequest ur = new UnsubscribeRequest( externalId );
    ur.setTargetInfo( mgmtUrl, mgmtSoapAction, mgmtUsername, mgmtPassword );
    ur.setDeviceAddress( _principal );
    InternalMessage im = ur.getInternalMessage();
    ConnectorMessage soapConnectorRequest = new HttpConnectorRequest( im );
    // Passing this makes this invocation's response method the receiver of the reply.
    _httpConnector.sendMessage( _principal, soapConnectorRequest, this );
  }

  /**
   * Receives the HTTP/SOAP response to the WSE request.
   */
  public void response( ServerPrincipal principal, ConnectorMessage m )
  {
    // The reply is acknowledged before inspection, so it is consumed whether or not it carries a
    // fault.
    m.ack();

    if ( m.getMessage().isFault() )
    {
      logInternalUnsubscribeFailed();
    }
    else
    {
      logInternalUnsubscribed();
    }
    // The local record is removed even when the remote unsubscribe faulted, so a failed cancel
    // leaves nothing here to retry; a removal failure is only logged.
    try
    {
      _subscription.remove();
    }
    catch( SubscriptionAccessException e )
    {
      logRemoveSubscriptionFailed( e );
    }
  }

  private void logInternalUnsubscribed()
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                                                  ErrorCode.CONNECTOR_WSE_INTERNAL_UNSUBSCRIBED );
    setLogMsg( logMsg );
    _logger.info( logMsg );
  }

  private void logInternalUnsubscribeFailed()
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                                                  ErrorCode.CONNECTOR_WSE_INTERNAL_UNSUBSCRIBE_FAILED );
    setLogMsg( logMsg );
    _logger.warn( logMsg );
  }

  private void logRemoveSubscriptionFailed( Exception e )
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
                                                  ErrorCode.CONNECTOR_WSE_REMOVE_SUBSCRIPTION_FAILED );
    setLogMsg( logMsg );
    logMsg.addException( e );
    _logger.warn( logMsg, e );
  }

  /**
   * Adds device, wiclet and subscription identifiers to each log entry, skipping either group when
   * its source is null.
   */
  private void setLogMsg( LogMessage logMsg )
  {
    if ( _principal != null )
    {
      logMsg.addParm( ErrorCode.PARM_DEVICE_ID, _principal.getDeviceId() );
      logMsg.addParm( ErrorCode.PARM_WICLET_ID, _principal.getWicletId() );
    }
    if ( _subscription != null )
    {
      logMsg.addParm( ErrorCode.PARM_DEVICE_SUBSCR_ID, _subscription.getDeviceSubscriptionId() );
      logMsg.addParm( ErrorCode.PARM_SUBSCR_ID, _subscription.getSubscriptionId() );
      logMsg.addParm( ErrorCode.PARM_SUBSCR_EXTERNAL_ID, _subscription.getExternalId() );
    }
  }

}
