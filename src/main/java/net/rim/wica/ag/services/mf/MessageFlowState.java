/*
 * Keeps a suspension flag per device and wiclet, separately for foreground and background traffic.
 * The flag is the presence of a SuspendedState entry in the matching map. suspend adds an entry,
 * and checkSuspended reports whether one exists and attaches the caller's Notifiable.
 * resumeMessages and resumeAll remove entries and call report on any attached Notifiable.
 * MessageFlowServiceImpl drives these calls from its counter threshold, from client-reported
 * states and from its reset timer. Every method locks this single shared instance.
 */
package net.rim.wica.ag.services.mf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.rim.wica.ag.base.util.Notifiable;

/*
  Tracks messages passed between devices and WICLETs in order to keep the
  number of outstanding (non-acknowledged) messages within a threshold.
 */

class MessageFlowState
{
    private static MessageFlowState _self = new MessageFlowState();
    /**
     * The presence of a key means suspended; the value only carries the Notifiable to report on
     * resume.
     */
    private Map _pendingForegroundMessages; // DeviceWIcletKey to SuspendedState
    private Map _pendingBackgroundMessages; // DeviceWIcletKey to SuspendedState

    private MessageFlowState()
    {
        _pendingForegroundMessages = Collections.synchronizedMap( new HashMap() );
        _pendingBackgroundMessages = Collections.synchronizedMap( new HashMap() );
    }

    static MessageFlowState getInstance()
    {
        return _self;
    }

    /**
     * An existing entry is kept, so the Notifiable already attached to it survives repeated
     * suspends.
     */
    synchronized void suspend( long deviceID, long wicletID, boolean background )
    {
        Map map;
        if ( background )
        {
            map = _pendingBackgroundMessages;
        }
        else
        {
            map = _pendingForegroundMessages;
        }
        DeviceWicletKey key = new DeviceWicletKey( deviceID, wicletID );
        SuspendedState sm = (SuspendedState) map.get( key );
        if ( sm == null )
        {
            sm = new SuspendedState();
            map.put( key, sm );
        }
    }

    /**
     * Resumes background first, then foreground, and each direction reports its own Notifiable.
     */
    synchronized void resumeAll( long deviceID, long wicletID )
    {
        resumeMessages( deviceID, wicletID, true );
        resumeMessages( deviceID, wicletID, false );
    }

    /**
     * Each map is reported and then cleared while this object's lock is held. Entries without a
     * Notifiable are dropped without any report.
     */
    synchronized void resumeAll()
    {
        for ( Iterator i = _pendingBackgroundMessages.values().iterator(); i.hasNext(); )
        {
            SuspendedState state = (SuspendedState) i.next();
            Notifiable notifiable = state.getNotifiable();
            if ( notifiable != null )
            {
                notifiable.report();
            }
        }
        _pendingBackgroundMessages.clear();
        for ( Iterator i = _pendingForegroundMessages.values().iterator(); i.hasNext(); )
        {
            SuspendedState state = (SuspendedState) i.next();
            Notifiable notifiable = state.getNotifiable();
            if ( notifiable != null )
            {
                notifiable.report();
            }
        }
        _pendingForegroundMessages.clear();
    }

    /**
     * An entry holds only one Notifiable, so a later call replaces an earlier one. Example:
     * callers A then B check the same suspended key, and only B is reported on resume.
     */
    synchronized boolean checkSuspended( long deviceID, long wicletID, boolean background, Notifiable notifiable )
    {
        Map map;
        if ( background )
        {
            map = _pendingBackgroundMessages;
        }
        else
        {
            map = _pendingForegroundMessages;
        }
        SuspendedState ss = (SuspendedState) map.get( new DeviceWicletKey( deviceID, wicletID ) );
        if ( ss == null )
        {
            return false;
        }
        else
        {
            ss.setNotifiable( notifiable );
            return true;
        }
    }

    /**
     * The entry is removed before reporting, so a second resume for the same key finds nothing and
     * each suspension yields at most one report.
     */
    synchronized void resumeMessages( long deviceID, long wicletID, boolean background )
    {
        Map map;
        if ( background )
        {
            map = _pendingBackgroundMessages;
        }
        else
        {
            map = _pendingForegroundMessages;
        }
        DeviceWicletKey key = new DeviceWicletKey( deviceID, wicletID );
        SuspendedState ss = (SuspendedState) map.remove( key );
        if ( ss != null )
        {
            Notifiable notifiable = ss.getNotifiable();
            if ( notifiable != null )
            {
                notifiable.report();
            }
        }
    }

    // ------------------------------
    // Private inner classes
    // ------------------------------

    private static class SuspendedState
    {
        /**
         * Null until checkSuspended sets it. The private getter is still reachable from
         * MessageFlowState because an enclosing class can use its nested class's private members.
         */
        private Notifiable _notifiable;

        private Notifiable getNotifiable()
        {
            return _notifiable;
        }

        void setNotifiable( Notifiable notifiable )
        {
            _notifiable = notifiable;
        }
    }
}
