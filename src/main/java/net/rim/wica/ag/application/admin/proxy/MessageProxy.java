/*
 * Counts web-service subscriptions through static WseSubscription queries: by wiclet, by device
 * and wiclet, by device, or overall. Each count is the size of the returned list.
 * getSubscriptionCount chooses among these queries from a PIN and an application ID, resolving the
 * PIN with LifecycleProxy. LifecycleProxy in turn calls getSubscriptionsCount to fill in
 * per-wiclet counts for device detail.
 */
package net.rim.wica.ag.application.admin.proxy;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.services.connector.wse.SubscriptionAccessException;
import net.rim.wica.ag.services.connector.wse.WseSubscription;

import org.apache.commons.logging.Log;

/**
 * Implements common functionality for handling messages.
 * 
 */
public class MessageProxy {
    
    // instance to logger.
    private static Log _logger = LogFactory.getLog( MessageProxy.class ); 

    /**
     * Gets subscriptions count for a wiclet specified by wiclet Id.
     * 
     * @param wicletID The wiclet Id.
     * @return Subscriptions count for the wiclet with given Id.
     * @throws SubscriptionAccessException
     */
    public int getWicletSubscriptionsCount(long wicletID)
        throws SubscriptionAccessException
    {
        return WseSubscription.getSubscriptionsByWicletId(wicletID).size();
    }
    
    
    /**
     * Gets subscriptions count for a wiclet on a device specified by ID.
     * 
     * @param deviceID The device Id.
     * @param wicletID The wiclet Id.
     * @return Subscriptions count for a device specified by ID.
     * @throws SubscriptionAccessException
     */
    public int getSubscriptionsCount(long deviceID, long wicletID)
        throws SubscriptionAccessException
    {
        return WseSubscription.getSubscriptions(deviceID, wicletID).size();
    }
    
    
    /**
     * Gets subscriptions count for user or devices by wiclet Id.
     * 
     * @param pin Device PIN .
     * @param appID ID of wiclet.
     * @return Subscriptions count for user or devices identified by pin and wiclet id.
     * @throws AGException
     */
    public int getSubscriptionCount(String pin, long appID)
        throws AGException
    {
        LifecycleProxy devProxy = new LifecycleProxy();
        
        // A PIN is used only if its trimmed length is greater than 1; null, blank or one-character
        // PINs fall through to the counts that ignore devices.
        if ( (pin != null) && (pin.trim().length() > 1) ) {
            // An appID of -1 means all wiclets; for example, a valid PIN with appID -1 counts that
            // device's subscriptions across every wiclet.
            if (appID != -1) { // subscriptions count for a wiclet on a device
                // An unknown PIN makes getDeviceID throw DeviceNotFoundException instead of
                // returning a count.
                return getSubscriptionsCount( devProxy.getDeviceID(pin) , appID);
            }
            else { // subscription count for a device (across wiclets)
                return WseSubscription.getSubscriptionsByDeviceId( devProxy.getDeviceID(pin) ).size();
            }
        }
        else { // subscription count for a wiclet (across devices)
            // With no usable PIN and an appID of -1, every subscription is counted.
            if (appID != -1)
                return getWicletSubscriptionsCount(appID);
            else // subscription count across devices and wiclets
                return WseSubscription.getSubscriptions().size();
        }
    }
}
