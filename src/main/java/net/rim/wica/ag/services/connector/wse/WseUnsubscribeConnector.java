/*
 * Unsubscribe connector whose only work is in sendMessage: each call builds an
 * UnsubscribeInvocation from the principal, the message and the handler from init, then executes
 * it. Start and stop do nothing, and destroy, suspend and resume come from WseConnector.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;

/**
 * This class is the WICA WS-Eventing unsubscribe connector. The WS-Eventing unsubscribe connector
 * is responsible for performing subscription unsubscribe operations on behalf of Wiclets.
 * Additionally, this connector performs shutdown operations for the subscriptions of a principal
 * when receiving a destroy method call.
 */
public class WseUnsubscribeConnector extends WseConnector
{
  protected void handleStart()
    throws AGException
  {
  }

  protected void handleStop()
      throws AGException
  {
  }

  protected String getServiceName()
  {
    return "WSE Unsubscribe Connector";
  }

  public void sendMessage( ServerPrincipal principal, ConnectorMessage m )
  {
    // The invocation gets the message so that it can call the message's ack or nack.
    UnsubscribeInvocation invocation = new UnsubscribeInvocation( principal, m, _ch );

    invocation.execute();
  }

  /**
   * The handler argument is ignored; the handler stored by init is always used.
   */
  public void sendMessage( ServerPrincipal principal, ConnectorMessage m, ConnectorHandler ch )
  {
    sendMessage( principal, m );
  }
}
