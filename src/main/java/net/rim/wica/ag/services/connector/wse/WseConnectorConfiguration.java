/*
 * Reads the WS-Eventing connector settings once, when the object is built, into final fields that
 * the getters return unchanged. Five tuning values come from ConfigManagerUtil by property name,
 * each with a default and a pair of bounds. The four callback URLs are built from the admin
 * service's server host and its plain and secure notification ports. A missing host, a port that
 * is not positive, an AdminException or a MalformedURLException each end in
 * WseConnectorConfigurationException, so a caller gets either a fully filled instance or no
 * instance at all.
 */
package net.rim.wica.ag.services.connector.wse;

import java.net.MalformedURLException;
import java.net.URL;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;

/**
 * Container for WS-Eventing connector specific configuration settings.  These configuration settings
 * include:
 *
 * <table>
 *   <tr>
 *     <th>Parameter</th>
 *     <th>Description</th>
 *   </tr>
 *   <tr>
 *     <td>net.rim.wica.ag.services.connector.wse.WseConnector.notificationTrafficLoggingEnabled</td>
 *     <td>Enables/disables logging all subscription SOAP traffic by the WSE connector.</td>
 *   </tr>
 *   <tr>
 *     <td>net.rim.wica.ag.services.connector.wse.WseConnector.max_notifs</td>
 *     <td>The max number of notifications to be received for the configured period of time.</td>
 *   </tr>
 *   <tr>
 *     <td>net.rim.wica.ag.services.connector.wse.WseConnector.max_notifs_time_period</td>
 *     <td>The period of time during which notifications are counted for filtering purposes.</td>
 *   </tr>
 *   <tr>
 *     <td>net.rim.wica.ag.services.connector.wse.WseConnector.notif_daily_limit</td>
 *     <td>The maximum number of notifications per day.</td>
 *   </tr>
 *   <tr>
 *     <td>net.rim.wica.ag.services.connector.wse.WseConnector.notificationThreshold</td>
 *     <td>The setting governing the number of notifications a suspended subscription can collect.  A
 *         value of zero indicates a single notification is allowed; a positive number forms an upper
 *         bound for the number of notifications a suspended subscription can collect; while a
 *         negative value imposes no limit.</td>
 *   </tr>
 * </table>
 */
public class WseConnectorConfiguration
{
  /**
   * Property keys looked up in ConfigManagerUtil; they must match the configured names exactly,
   * and the class doc lists the same five keys.
   */
  private static final String PARAM_SUSPENDED_NOTIF_THRESHOLD =
      "net.rim.wica.ag.services.connector.wse.WseConnector.notificationThreshold";

  private static final String PARAM_NOTIF_TRAFFIC_LOGGING_ENABLED =
      "net.rim.wica.ag.services.connector.wse.WseConnector.notificationTrafficLoggingEnabled";

  private static final String PARAM_MAX_NOTIFICATIONS =
      "net.rim.wica.ag.services.connector.wse.WseConnector.max_notifs";

  private static final String PARAM_MAX_NOTIFICATIONS_TIME_INTERVAL =
      "net.rim.wica.ag.services.connector.wse.WseConnector.max_notifs_time_period";

  private static final String PARAM_NOTIFICATIONS_DAILY_LIMIT =
      "net.rim.wica.ag.services.connector.wse.WseConnector.notif_daily_limit";

  /**
   * Default threshold, used when the property is absent; the class doc treats zero as allowing one
   * retained notification.
   */
  private static final int DEFAULT_QUARANTINED_NOTIF_THRESHOLD = 0;
  private static final boolean DEFAULT_NOTIFICATION_LOGGING_ENABLED = false;

  /**
   * Filter defaults: with no overrides, 800 notifications per counting interval of 60000 and 2000
   * per day.
   */
  private static final int DEFAULT_MAX_NOTIFICATIONS = 800;
  private static final long DEFAULT_MAX_NOTIFICATIONS_TIME_INTERVAL = 60000L;
  private static final int DEFAULT_NOTIFICATIONS_DAILY_LIMIT = 2000;

  /**
   * Field initializers run before the constructor body, so these five property reads happen even
   * when the constructor throws later.
   */
  private final boolean _notificationTrafficLoggingEnabled =
      ConfigManagerUtil.getPropertyAsBoolean( PARAM_NOTIF_TRAFFIC_LOGGING_ENABLED, false );

  /**
   * The default and the bounds Integer.MIN_VALUE and Integer.MAX_VALUE are passed to
   * ConfigManagerUtil, which decides how a value outside them is handled.
   */
  private final int _suspendedNotificationThreshold =
      ConfigManagerUtil.getPropertyAsInt( PARAM_SUSPENDED_NOTIF_THRESHOLD,
          DEFAULT_QUARANTINED_NOTIF_THRESHOLD, Integer.MIN_VALUE, Integer.MAX_VALUE );

  /**
   * The count, the interval and the daily limit all pass 1 as their lower bound, unlike the
   * threshold, which passes Integer.MIN_VALUE.
   */
  private final int _maxNotifications =
      ConfigManagerUtil.getPropertyAsInt( PARAM_MAX_NOTIFICATIONS,
          DEFAULT_MAX_NOTIFICATIONS, 1, Integer.MAX_VALUE );

  private final long _maxNotificationsTimeInterval =
      ConfigManagerUtil.getPropertyAsLong( PARAM_MAX_NOTIFICATIONS_TIME_INTERVAL,
          DEFAULT_MAX_NOTIFICATIONS_TIME_INTERVAL, 1, Long.MAX_VALUE );

  private final int _notificationsDailyLimit =
      ConfigManagerUtil.getPropertyAsInt( PARAM_NOTIFICATIONS_DAILY_LIMIT,
          DEFAULT_NOTIFICATIONS_DAILY_LIMIT, 1, Integer.MAX_VALUE );


  /**
   * Assigned only inside the constructor's try block; every path that skips the assignments
   * throws, so no instance exists with these fields unset.
   */
  private final URL _notifyToUrl;
  private final URL _notifyToSecureUrl;
  private final URL _endToUrl;
  private final URL _endToSecureUrl;

  /**
   * Creates a {@link WseConnectorConfiguration} instance.
   *
   * @throws WseConnectorConfigurationException If an error occurs processing connector
   * configuration information.
   */
  public WseConnectorConfiguration()
      throws WseConnectorConfigurationException
  {
    // Created outside the try, so a failure here is not wrapped into
    // WseConnectorConfigurationException by the catches below.
    AdminService adminService = AdminServiceFactory.createAdminService();

    try
    {
      ServerSettings serverSettings = adminService.getServerSettings();

      // Use the WICA server host name and notification ports to initialize the notify to and
      // end to URL values.

      String host = serverSettings.getServerHost();

      // A port of zero or less counts as unset; for example, a secure port of 0 triggers the
      // exception before any URL is built.
      int port = serverSettings.getNotificationPort();
      int securePort = serverSettings.getSecureNotificationPort();

      // We should have valid host and port values by this point. If not this is a
      // configuration error and should be treated as such.

      if( ( host == null ) || ( port <= 0 ) || ( securePort <= 0 ) )
      {
        // Thrown with no cause, which tells a missing host or bad port apart from the wrapped
        // admin and URL failures.
        throw new WseConnectorConfigurationException();
      }

      // Format the notify to and end to URL values.

      _notifyToUrl = new URL( "http", host, port, "/mds/NotificationListener" );
      // Same host and path as the plain URL, but with the https scheme and the secure port.
      _notifyToSecureUrl = new URL( "https", host, securePort, "/mds/NotificationListener" );

      // End-to URLs differ from notify-to URLs only in their path; WseSubscribeConnector registers
      // listeners on exactly these two paths.
      _endToUrl = new URL( "http", host, port, "/mds/SubscriptionEndListener" );
      _endToSecureUrl = new URL( "https", host, securePort, "/mds/SubscriptionEndListener" );
    }
    catch( AdminException e )
    {
      // Throw a connector configuration exception back to the connector so that it can shutdown.
      throw new WseConnectorConfigurationException( e );
    }
    catch( MalformedURLException e )
    {
      // Throw a connector configuration exception back to the connector so that it can shutdown.
      throw new WseConnectorConfigurationException( e );
    }
  }

  /**
   * Returns the suspended notification threshold configuration setting. This setting governs the
   * number of notifications a suspended subscription can collect. A value of zero indicates a single
   * notification may be retained by the AG; a positive value imposes an upper bound on the number of
   * retained notifications; a negative value imposes no limit.
   *
   * @return The suspended notification threshold value.
   */
  public int getSuspendedNotificationThreshold()
  {
    // Fixed at construction; to pick up a changed property, a new instance must be built.
    return _suspendedNotificationThreshold;
  }

  /**
   * Returns the boolean value indicating whether notification traffic is logged. True indicates
   * notification logging is enabled, false otherwise.
   *
   * @return True if notification traffic logging is enabled, false otherwise.
   */
  public boolean isNotificationTrafficLoggingEnabled()
  {
    return _notificationTrafficLoggingEnabled;
  }

  /**
   * Returns the end to URL that the WS-Eventing connector uses when creating a subscription.
   *
   * @return The end to URL that the WS-Eventing connector uses when creating a subscription.
   */
  public URL getEndToUrl()
  {
    return _endToUrl;
  }

  /**
   * Returns the end to secure URL that the WS-Eventing connector uses when creating a subscription.
   *
   * @return The end to secure URL that the WS-Eventing connector uses when creating a subscription.
   */
  public URL getEndToSecureUrl()
  {
    return _endToSecureUrl;
  }

  /**
   * Returns the notify to URL that the WS-Eventing connector uses when creating a subscription.
   *
   * @return The notify to URL that the WS-Eventing connector uses when creating a subscription.
   */
  public URL getNotifyToUrl()
  {
    return _notifyToUrl;
  }

  /**
   * Returns the notify to secure URL that the WS-Eventing connector uses when creating a
   * subscription.
   *
   * @return The notify to secure URL that the WS-Eventing connector uses when creating a
   * subscription.
   */
  public URL getNotifyToSecureUrl()
  {
    return _notifyToSecureUrl;
  }

  /**
   * Gets the max number of notifications for the configured period of time.
   *
   * @return The max number of notifications for the configured period of time.
   */
  public int getMaxNotifications()
  {
    return _maxNotifications;
  }

  /** Gets the max time interval for which notifications will be counted in the filter.
   *
   * @return The max time interval for which notifications will be counted in the filter.
   */
  public long getMaxNotificationsTimeInterval()
  {
    // Returned as the long read from configuration; the value is passed on as is, with no unit
    // conversion.
    return _maxNotificationsTimeInterval;
  }

  /** Gets the number of maximum number of notifications allowed per day.
  *
  * @return The number of maximum number of notifications allowed per day.
  */
  public int getNotificationsDailyLimit()
  {
    // Unlike the per-interval count, this limit has no interval setting of its own.
    return _notificationsDailyLimit;
  }
}
