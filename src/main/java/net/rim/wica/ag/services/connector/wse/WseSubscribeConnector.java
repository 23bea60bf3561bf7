/*
 * Creates WS-Eventing subscriptions and sets up the listeners that receive publisher callbacks.
 * handleStart reads WseConnectorConfiguration and builds one NotificationFilterManager for the
 * notification and subscription-end handlers. It then caches the four callback URLs and registers
 * the two listener servlets for both plain and secure notification traffic. sendMessage chooses
 * plain or secure callback URLs from the mapping's subscribe target and runs a SubscribeInvocation
 * with the message and the init handler. handleStart must run before sendMessage, because the URL
 * fields stay null until then.
 */
package net.rim.wica.ag.services.connector.wse;

import java.net.URL;

import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;

/**
 * This class is the WICA WS-Eventing subscribe connector. The WS-Eventing subscribe connector is
 * responsible for creating subscriptions on behalf of Wiclets. As well, this connector registers
 * the listeners for incoming notification and subscription end messages from publishers.
 * Additionally, this connector performs shutdown operations for the subscriptions of a principal
 * when receiving a destroy method call.
 */
public class WseSubscribeConnector extends WseConnector
{
  /**
   * Null until handleStart has run; read without locking by sendMessage.
   */
  private URL _notifyToUrl;
  private URL _notifyToSecureUrl;
  private URL _endToUrl;
  private URL _endToSecureUrl;

  public void sendMessage( ServerPrincipal principal, ConnectorMessage m )
  {
    URL notifyURL;
    URL endToURL;

    // This method first does some setup based on whether we are using HTTP or HTTPS. 

    WseSubscribeConnectorMapping cm = (WseSubscribeConnectorMapping)
        m.getMessage().getConnectorMapping();

    if( cm.getSubscribeTarget().toLowerCase().startsWith( "https" ) )
    {
      notifyURL = _notifyToSecureUrl;
      endToURL = _endToSecureUrl;
    }
    else
    {
      notifyURL = _notifyToUrl;
      endToURL = _endToUrl;
    }

    // This method then creates the subscription invocation responsible for establishing a
    // subscription with the target publisher. The message, carrying its ACK / NACK callbacks, is
    // passed through to the invocation so that they can be called as appropriate.

    SubscribeInvocation invocation = new SubscribeInvocation( principal, m, _ch, notifyURL, endToURL );

    // The message goes to the invocation with its ack and nack callbacks, so this method reports
    // nothing itself.
    invocation.execute();
  }

  /**
   * The handler argument is ignored; the handler stored by init is always used.
   */
  public void sendMessage( ServerPrincipal principal, ConnectorMessage m, ConnectorHandler ch )
  {
    sendMessage( principal, m );
  }

  /**
   * If the configuration constructor throws, nothing after it runs: no handler is initialized, no
   * URL is cached and no listener is registered.
   */
  protected synchronized void handleStart()
      throws AGException
  {
    // Establish the local configuration state.  If we are unable to get any of these settings an
    // exception will be thrown and this service will not start.
    WseConnectorConfiguration configuration = new WseConnectorConfiguration();

    // Determine whether notification traffic logging is enabled.

    boolean notifTrafficLoggingEnabled = configuration.isNotificationTrafficLoggingEnabled();

    // Determine the number of notifications that the AG should retain in subscription quarantine.

    int supsendedNotifThreshold = configuration.getSuspendedNotificationThreshold();

    // Retrieve the notification filter limits from the connector configuration.

    int maxNotifications = configuration.getMaxNotifications();
    long maxNotificationsTimePeriod = configuration.getMaxNotificationsTimeInterval();
    int notificationsDailyLimit = configuration.getNotificationsDailyLimit();

    // Create the notification filters, initialize them with the limits obtained from the configuration provider.
    NotificationFilterManager nfm = new NotificationFilterManager( maxNotifications, maxNotificationsTimePeriod, notificationsDailyLimit );

    // Initialize the notification and subscription end handlers; both share the same filter
    // manager.
    NotificationHandler.getInstance().init( _ch, nfm, notifTrafficLoggingEnabled,
        supsendedNotifThreshold );

    // Receives the same filter, logging flag and threshold as the notification handler.
    SubscriptionEndHandler.getInstance().init( _ch, nfm, notifTrafficLoggingEnabled,
        supsendedNotifThreshold );

    // Cache the notification and subscription end URLs for later use as part of generating a
    // subscription request.

    _notifyToUrl = configuration.getNotifyToUrl();
    _endToUrl = configuration.getEndToUrl();

    // Cache the secure notification and subscription end URLs for later use as part of generating a
    // subscription request.

    _notifyToSecureUrl = configuration.getNotifyToSecureUrl();
    _endToSecureUrl = configuration.getEndToSecureUrl();

    // Register the notification and secure notification listeners with the listener service.  A
    // single servlet handles all notification requests; a single servlet also handles all
    // subscription end requests.  The same servlet instances are registered for both regular and
    // secure notification.

    HttpServlet notificationListener = NotificationListener.getInstance();
    HttpServlet subscriptionEndListener = SubscriptionEndListener.getInstance();

    ListenerService listenerService = ListenerServiceFactory.getListenerService();

    // These paths must equal the paths that WseConnectorConfiguration puts into the callback URLs,
    // or publisher callbacks arrive at paths with no listener.
    listenerService.registerListener( ListenerType.NOTIFICATION, "/mds/NotificationListener",
        notificationListener );

    listenerService.registerListener( ListenerType.NOTIFICATION, "/mds/SubscriptionEndListener",
        subscriptionEndListener );

    // The secure registrations reuse the same servlet instances, so plain and secure callbacks go
    // through the same handlers.
    listenerService.registerListener( ListenerType.SECURE_NOTIFICATION, "/mds/NotificationListener",
        notificationListener );

    listenerService.registerListener( ListenerType.SECURE_NOTIFICATION,
        "/mds/SubscriptionEndListener", subscriptionEndListener );
  }

  /**
   * Nothing registered or initialized in handleStart is undone here.
   */
  protected synchronized void handleStop()
      throws AGException
  {
  }

  protected String getServiceName()
  {
    return "WSE Subscribe Connector";
  }
}
