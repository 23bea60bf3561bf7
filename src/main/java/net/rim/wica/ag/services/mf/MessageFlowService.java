/*
 * Declares the flow-control operations that MessageFlowServiceFactory hands out, backed by
 * MessageFlowServiceImpl. They cover client-reported flow states, offline and online handling of
 * devices, unacknowledged message counts per device and wiclet, and the suspension check that
 * senders consult. A caller that gets true from checkDeviceOffline or checkSuspended is told
 * later, through the Notifiable it passed, when sending may continue.
 */
package net.rim.wica.ag.services.mf;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.base.util.Notifiable;
import net.rim.wica.ag.services.lifecycle.DeviceNotFoundException;

/**
 *  Contains methods to control the message flow between the
 *  Access Gateway (AG) and the particular clients associated with particular
 *  WICLETs (services).
 *
 */
public interface MessageFlowService extends ManagedService
{
    /**
     * Updates the message flow control state for the specified user and WICLET
     * to be synchronized with that of the client. The message flow
     * state should correspond to the specified state.
     *
     * @param userID
     * @param wicletID
     * @param state
     */
    void updateMessageFlowControlState( long userID, long wicletID, int state );

    /**
     * Returns true if a device is offline.  If a device is offline, the notifiable
     * will be called when the device goes online.
     *
     * @param deviceId
     * @param notifiable
     * @return is device offline?
     * @throws DeviceNotFoundException
     * @throws AGException
     */
    boolean checkDeviceOffline(long deviceId, Notifiable notifiable) throws DeviceNotFoundException, AGException;

    /**
     * Marks a device offline.
     *
     * @param deviceId
     */

    void markDeviceOffline( long deviceId );

    /**
     * Marks a device offline. Also, causes all subsequent messages to
     * be suspended until <code>markDeviceOnline</code> is called.
     * The <code>notifiable</code> is called when messages are
     * resumed.
     *
     *
     * @param deviceId
     * @param notifiable
     */
    void markDeviceOffline( long deviceId, Notifiable notifiable );

    /**
     * Marks a CCD as being online and resumes suspended messages/requests for
     * the CCD.
     *
     * @param deviceId
     */

    void markDeviceOnline( long deviceId );

    /**
     * Returns the new count. In the shown implementation, reaching the send window threshold also
     * suspends that device, wiclet and direction.
     */
    int incrementUnacknowledgedMessageCount( long deviceId, long wicletId,
        boolean background, int count );

    /**
     * Returns the new count. Dropping from at or above the threshold to below it resumes the
     * direction and reports its waiting Notifiable.
     */
    int decrementUnacknowledgedMessageCount( long deviceId, long wicletId,
        boolean background, int count );

    /**
     * Returns true if the suspend flag is set for the specified device and wiclet.
     * If specified, the notifiable is called when the state flips from suspended to
     * not suspended.  The notifiable is called only once for the suspend => resummed
     * transition.
     *
     * @param deviceId
     * @param wicletId
     * @param background
     * @param notifiable
     */
    boolean checkSuspended( long deviceId, long wicletId, boolean background,
        Notifiable notifiable ) throws AGException;

    /**
     * The threshold minus the current count for the chosen direction, which can be zero or
     * negative.
     */
    int getRemainingSendCapacity( long deviceId, long wicletId, boolean background );
    /**
     * The count at which a device's flows become suspended, derived from the device's policy.
     */
    int getSendWindowThreshold( long deviceId );
}
