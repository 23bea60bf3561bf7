/*
 * Stand-in for the device API's net.rim.device.api.util.ToIntHashtable, which can't be had: a hash
 * table from keys to int values.
 */
package net.rim.device.api.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps keys to ints.
 */
public class ToIntHashtable
{
    private final Map<Object, Integer> _table;

    public ToIntHashtable( int initialCapacity )
    {
        _table = new HashMap<Object, Integer>( initialCapacity );
    }

    public void put( Object key, int value )
    {
        _table.put( key, value );
    }

    /**
     * @return the value stored for the key, or -1 when there is none
     */
    public int get( Object key )
    {
        Integer value = _table.get( key );
        return value == null ? -1 : value;
    }

    public boolean containsKey( Object key )
    {
        return _table.containsKey( key );
    }
}
