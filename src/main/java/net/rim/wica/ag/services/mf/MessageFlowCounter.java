/*
 * Keeps two maps from DeviceWicletKey to an Integer count of unacknowledged messages, one for
 * foreground and one for background traffic. Increment and decrement read the current value, add
 * or subtract, and store the result while holding this object's lock, so concurrent updates to the
 * same key are not lost. A missing key reads as zero, and reset drops the key from both maps.
 */
package net.rim.wica.ag.services.mf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts the number of outstanding messages sent to a device for a wiclet.
 */

class MessageFlowCounter
{
    private static MessageFlowCounter _self = new MessageFlowCounter();
    private Map _fgMessages;
    private Map _bgMessages;

    private MessageFlowCounter()
    {
        _fgMessages = Collections.synchronizedMap( new HashMap() );
        _bgMessages = Collections.synchronizedMap( new HashMap() );
    }

    static MessageFlowCounter getInstance()
    {
        return _self;
    }

    /**
     * Example: a stored 5 with count 3 gives 8, which is stored and returned. A key never seen
     * before starts from 0.
     */
    synchronized int incrementUnacknowledgedMessageCount( long deviceId, long wicletId,
                                                     boolean background, int count )
    {
        DeviceWicletKey key = new DeviceWicletKey( deviceId, wicletId );
        int oldCount = getUnacknowledgedMessageCount( background, key );
        int newCount = oldCount + count;
        setUnacknowledgedMessageCount( background, key, newCount );
        return newCount;
    }

    /**
     * Example: a stored 8 with count 3 stores and returns 5. MessageFlowServiceImpl recovers the
     * prior value by adding count back to the result.
     */
    synchronized int decrementUnacknowledgedMessageCount( long deviceId, long wicletId,
                                                     boolean background, int count )
    {
        DeviceWicletKey key = new DeviceWicletKey( deviceId, wicletId );
        int oldCount = getUnacknowledgedMessageCount( background, key );
        int newCount = oldCount - count;
        setUnacknowledgedMessageCount( background, key, newCount );
        return newCount;
    }

    /**
     * Reading never inserts, so an absent key stays absent and reads as 0.
     */
    synchronized int getUnacknowledgedMessageCount( boolean background, DeviceWicletKey key )
    {
        Map map;
        if ( background )
        {
            map = _bgMessages;
        }
        else
        {
            map = _fgMessages;
        }
        Integer msgCount = (Integer) map.get( key );
        if ( msgCount == null )
        {
            msgCount = new Integer (0);
        }
        return msgCount.intValue();
    }

    /**
     * Both directions are cleared together, and later reads return 0 until the next increment.
     */
    synchronized void reset( long deviceId, long wicletId )
    {
        DeviceWicletKey key = new DeviceWicletKey( deviceId, wicletId );
        _bgMessages.remove( key );
        _fgMessages.remove( key );
    }

    private void setUnacknowledgedMessageCount( boolean background, DeviceWicletKey key, int count )
    {
        Map map;
        if ( background )
        {
            map = _bgMessages;
        }
        else
        {
            map = _fgMessages;
        }
        map.put( key, new Integer( count ) );
    }
}
