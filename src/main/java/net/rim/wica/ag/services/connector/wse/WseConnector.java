/*
 * Suspends, resumes and destroys a principal's WS-Eventing subscriptions, which are looked up by
 * the device and wiclet IDs taken from a ServerPrincipal. Suspend and resume each make one static
 * WseSubscription call, then ack on success or nack with the SubscriptionAccessException. Destroy
 * first silently unsubscribes every stored subscription of the principal, then passes the same
 * Acknowledgable to the HTTP connector's destroy so that its session data is removed as well. init
 * stores the handler that subclasses hand to their invocations.
 */
package net.rim.wica.ag.services.connector.wse;

import java.util.Set;

import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.connector.Acknowledgable;
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorFactory;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.connector.http.HttpConnector;

/**
 * This abstract class implements common destroy, resume, and suspend functionality among the
 * WS-Eventing subscribe and unsubscribe connectors.
 */
public abstract class WseConnector extends AbstractManagedService implements Connector
{
  /**
   * Set by init and read by subclasses when they build invocations, so init must run before any
   * sendMessage call.
   */
  protected ConnectorHandler _ch;

  /**
   * On success this method never calls ack itself; the HTTP connector's destroy receives the
   * acknowledgable. If reading the subscriptions throws, the HTTP cleanup is skipped and nack is
   * called instead.
   */
  public void destroy( ServerPrincipal principal, Acknowledgable acknowledgable )
  {
    long deviceId = principal.getDeviceId();
    long wicletId = principal.getWicletId();

    try
    {
      Set<WseSubscription> subscriptions = WseSubscription.getSubscriptions( deviceId, wicletId );

      for( WseSubscription subscription : subscriptions )
      {
        // Subscriptions are unsubscribed one at a time in the set's iteration order; an empty set
        // skips the loop, and only the HTTP cleanup runs.
        SilentUnsubscribeInvocation silentUnsubscribe = new SilentUnsubscribeInvocation( principal, subscription );

        silentUnsubscribe.execute();
      }

      // Delete all of the connector session information for this principal.
      ConnectorFactory connectorFactory = ConnectorFactory.getInstance();
      HttpConnector httpConnector = (HttpConnector)connectorFactory.
          createConnector( Constants.HTTP_CONNECTOR );

      httpConnector.destroy( principal, acknowledgable );
    }
    catch( SubscriptionAccessException e )
    {
      acknowledgable.nack( e );
    }
  }

  /**
   * Resume later selects subscriptions by the same device and wiclet IDs.
   */
  public void suspend( ServerPrincipal principal, Acknowledgable acknowledgable )
  {
    long deviceId = principal.getDeviceId();
    long wicletId = principal.getWicletId();

    try
    {
      WseSubscription.cancelSubscriptions( deviceId, wicletId );
      acknowledgable.ack();
    }
    catch( SubscriptionAccessException e )
    {
      acknowledgable.nack( e );
    }
  }

  public void resume( ServerPrincipal principal, Acknowledgable acknowledgable )
  {
    long deviceId = principal.getDeviceId();
    long wicletId = principal.getWicletId();

    try
    {
      WseSubscription.resumeSubscriptions( deviceId, wicletId );
      acknowledgable.ack();
    }
    catch( SubscriptionAccessException e )
    {
      acknowledgable.nack( e );
    }
  }

  /**
   * Stores the handler without a null check; a null handler is passed on unchanged to every
   * invocation built later.
   */
  public void init( ConnectorHandler ch )
  {
    _ch = ch;
  }
}
