/*
 * Holds the Notifiables waiting for an offline device, keyed by device id, in one shared instance.
 * MessageFlowServiceImpl adds to a device's set through checkDeviceOffline or markDeviceOffline.
 * markDeviceOnline later takes the whole set out and calls report on each entry. The periodic
 * reset timer reports every waiting entry for every device and empties the map. All methods lock
 * this instance.
 */
package net.rim.wica.ag.services.mf;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.rim.wica.ag.base.util.Notifiable;

/*
  Tracks devices whose status is offline.  Messages to these devices are
  registered via this class and resumed when the device status changes
  to online.
 */

class DeviceStatusRegistry
{
    private static DeviceStatusRegistry _self = new DeviceStatusRegistry();
    /**
     * Keys are Long objects, so lookups match by Long.equals. Each set holds distinct Notifiables
     * as decided by their own equals, so registering the same one twice stores it once.
     */
    private Map		_pendingDeviceMessages; // Device ID to set of Notifiables

    static DeviceStatusRegistry getInstance()
    {
        return _self;
    }

    private DeviceStatusRegistry()
    {
        _pendingDeviceMessages = Collections.synchronizedMap( new HashMap() );
    }

    synchronized void suspendMessagesToDevice( long deviceID, Notifiable notifiable )
    {
        Set msgSet = (Set) _pendingDeviceMessages.get( new Long( deviceID ) );
        if ( msgSet == null )
        {
            msgSet = new HashSet();
            _pendingDeviceMessages.put( new Long( deviceID ), msgSet );
        }
        msgSet.add( notifiable );
    }

    synchronized void resumeMessages( long deviceID )
    {
        // The set is removed before reporting, so each registered Notifiable is reported at most
        // once per resume. A later suspension for the device starts a new set.
        Set msgSet = (Set) _pendingDeviceMessages.remove( new Long( deviceID ) );
        if ( msgSet != null )
        {
            for ( Iterator iter = msgSet.iterator(); iter.hasNext(); )
            {
                Notifiable notifiable = (Notifiable) iter.next();
                notifiable.report();
            }
        }
    }

    synchronized void resumeAll()
    {
        for ( Iterator i = _pendingDeviceMessages.values().iterator(); i.hasNext(); )
        {
            Set msgSet = (Set) i.next();
            for ( Iterator i2 = msgSet.iterator(); i2.hasNext(); )
            {
                Notifiable notifiable = (Notifiable) i2.next();
                notifiable.report();
            }
        }
        // The map is cleared only after every set is reported, so the next suspension for any
        // device creates a fresh set.
        _pendingDeviceMessages.clear();
    }
}
