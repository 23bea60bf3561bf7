/*
 * Serializable record of one stored WS-Eventing subscription: the publisher's and the device's
 * subscription IDs, the owning device and wiclet IDs, the management endpoint and credentials, an
 * external ID, an expiry, flags, a cancelled marker and a suspended-notification count. Every
 * accessor stores or returns its field directly, with no check. The constructor and the
 * subscription ID getter are package-private, so only code in this package can create instances or
 * read that ID.
 */
package net.rim.wica.ag.services.connector.wse;

import java.io.Serializable;
import java.util.Date;

/**
 * This class is a serializable bean which represents a WSE subscription.
 */
public class WseSubscriptionData implements Serializable
{
  /**
   * ID given by the publisher; its getter is package-private while its setter is public.
   */
  private String _subscriptionId;
  /**
   * ID given by the gateway, separate from the publisher's ID.
   */
  private String _deviceSubscriptionId;
  /**
   * Along with the device ID, this matches the key that WseConnector uses to look up a principal's
   * subscriptions.
   */
  private long _wicletId;
  private long _deviceId;
  private String _mgmtUrl;
  private String _mgmtSoapAction;
  private String _mgmtUsername;
  private String _mgmtPassword;
  private String _externalId;
  /**
   * The setter keeps the Date object passed in, and the getter returns that same object, so a
   * change made by the caller also changes this record.
   */
  private Date _expiry;
  /**
   * Kept as a plain int; this class gives its bits no meaning.
   */
  private int _flags;
  /**
   * False by default; cancelled records stay stored so that they can be reactivated.
   */
  private boolean _isCancelled;
  /**
   * Zero by default; the setter accepts any int, negative values included.
   */
  private int _suspendedNotificationsCount;

  /**
   * Constructs a WSE subscription instance.
   */
  WseSubscriptionData()
  {
  }

  /**
   * Returns the subscription ID for the WSE subscription.
   * <p/>
   * Note: This will be a unique ID provided by the publisher.
   *
   * @return The subscription ID for the WSE subscription.
   */
  String getSubscriptionId()
  {
    return _subscriptionId;
  }

  /**
   * Sets the subscription ID for the WSE subscription.
   * <p/>
   * Note: This will be a unique ID provided by the publisher.
   *
   * @param subscriptionId The subscription ID for the WSE subscription.
   */
  public void setSubscriptionId( String subscriptionId )
  {
    _subscriptionId = subscriptionId;
  }

  /**
   * Returns the device subscription ID for the WSE subscription.
   * <p/>
   * Note: This will be a unique ID provided by the AG.
   *
   * @return The device subscription ID for the WSE subscription.
   */
  public String getDeviceSubscriptionId()
  {
    return _deviceSubscriptionId;
  }

  /**
   * Sets the device subscription ID for the WSE subscription.
   * <p/>
   * Note: This will be a unique ID provided by the AG.
   *
   * @param deviceSubscriptionId The device subscription ID for the WSE subscription.
   */
  public void setDeviceSubscriptionId( String deviceSubscriptionId )
  {
    _deviceSubscriptionId = deviceSubscriptionId;
  }

  /**
   * Returns the Wiclet ID for the WSE subscription.
   *
   * @return The Wiclet ID for the WSE subscription.
   */
  public long getWicletId()
  {
    return _wicletId;
  }

  /**
   * Sets the Wiclet ID for the WSE subscription.
   *
   * @param wicletId The Wiclet ID for the WSE subscription.
   */
  public void setWicletId( long wicletId )
  {
    _wicletId = wicletId;
  }

  /**
   * Returns the device ID for the WSE subscription.
   *
   * @return The device ID for the WSE subscription.
   */
  public long getDeviceId()
  {
    return _deviceId;
  }

  /**
   * Sets the device ID for the WSE subscription.
   *
   * @param deviceId The device ID for the WSE subscription.
   */
  public void setDeviceId( long deviceId )
  {
    _deviceId = deviceId;
  }

  /**
   * Returns the management URL for the WSE subscription.
   *
   * @return The management URL for the WSE subscription.
   */
  public String getMgmtUrl()
  {
    return _mgmtUrl;
  }

  /**
   * Sets the management URL for the WSE subscription.
   *
   * @param mgmtUrl The management URL for the WSE subscription.
   */
  public void setMgmtUrl( String mgmtUrl )
  {
    _mgmtUrl = mgmtUrl;
  }

  /**
   * Returns the management SOAP action for the WSE subscription.
   *
   * @return The management SOAP action for the WSE subscription.
   */
  public String getMgmtSoapAction()
  {
    return _mgmtSoapAction;
  }

  /**
   * Sets the management SOAP action for the WSE subscription.
   *
   * @param mgmtSoapAction The management SOAP action for the WSE subscription.
   */
  public void setMgmtSoapAction( String mgmtSoapAction )
  {
    _mgmtSoapAction = mgmtSoapAction;
  }

  /**
   * Returns the management username for the WSE subscription.
   *
   * @return The management username for the WSE subscription.
   */
  public String getMgmtUsername()
  {
    return _mgmtUsername;
  }

  /**
   * Sets the management username for the WSE subscription.
   *
   * @param mgmtUsername The management username for the WSE subscription.
   */
  public void setMgmtUsername( String mgmtUsername )
  {
    _mgmtUsername = mgmtUsername;
  }

  /**
   * Returns the management password for the WSE subscription.
   *
   * @return The management password for the WSE subscription.
   */
  public String getMgmtPassword()
  {
    return _mgmtPassword;
  }

  /**
   * Sets the management password for the WSE subscription.
   *
   * @param mgmtPassword The management password for the WSE subscription.
   */
  public void setMgmtPassword( String mgmtPassword )
  {
    _mgmtPassword = mgmtPassword;
  }

  /**
   * Returns the external ID for the WSE subscription.
   *
   * @return The external ID for the WSE subscription.
   */
  public String getExternalId()
  {
    return _externalId;
  }

  /**
   * Sets the external ID for the WSE subscription.
   *
   * @param externalId The external ID for the WSE subscription.
   */
  public void setExternalId( String externalId )
  {
    _externalId = externalId;
  }

  /**
   * Returns the expiry date for this subscription. The expiry date represents the date and time when
   * the WSE subscription expires.
   *
   * @return The expiry date.
   */
  public Date getExpiry()
  {
    return _expiry;
  }

  /**
   * Sets the expiry date for this subscription. The expiry date represents the date and time when
   * the WSE subscription expires.
   *
   * @param expires The expiry date.
   */
  public void setExpiry( Date expires )
  {
    // Stores the reference without copying it.
    _expiry = expires;
  }

  /**
   * Returns the flags value for this subscription.
   *
   * @return The flags value for this subscription.
   */
  public int getFlags()
  {
    return _flags;
  }

  /**
   * Sets the flags value for this subscription.
   *
   * @param flags The flags value for this subscription.
   */
  public void setFlags( int flags )
  {
    _flags = flags;
  }

  /**
   * Indicates whether this subscription has been cancelled. This attribute is necessary in order to
   * support the suspend / resume, and destroy operations for WS-Eventing subscriptions. Cancelled
   * subscriptions are not subscriptions that have expired, but are instead still persisted and
   * ready to be reactivated.
   *
   * @return True if this subscription has been cancelled, false otherwise.
   */
  public boolean isCancelled()
  {
    return _isCancelled;
  }

  /**
   * Sets the boolean value indicating whether this subscription has been cancelled.
   *
   * @param isCancelled True if this subscription has been cancelled, false otherwise.
   */
  public void setCancelled( boolean isCancelled )
  {
    // Only the flag changes here; cancelling the subscription with the publisher happens
    // elsewhere.
    _isCancelled = isCancelled;
  }

  /**
   * Returns the count of suspended notifications for this WSE subscription.
   *
   * @return The count of suspended notifications for this WSE subscription.
   */
  public int getSuspendedNotificationsCount()
  {
    return _suspendedNotificationsCount;
  }

  /**
   * Sets the count of suspended notifications for this WSE subscription.
   *
   * @param suspendedNotificationsCount The count of suspended notifications for this WSE
   * subscription.
   */
  public void setSuspendedNotificationsCount( int suspendedNotificationsCount )
  {
    // No bound is enforced here; comparing the count with the configured threshold happens outside
    // this class.
    _suspendedNotificationsCount = suspendedNotificationsCount;
  }
}
