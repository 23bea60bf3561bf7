/*
 * Wraps one value read from a JDBC column together with an estimated size in bytes. Each
 * constructor fixes the size by type: fixed widths for the primitives, length in characters for a
 * String, array length for bytes, and 8 for BigDecimal and all date and time types. Time,
 * Timestamp and Date values are turned into a Calendar in the default time zone before being
 * stored.
 */
package net.rim.wica.ag.services.connector.db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Holds information for a JDBC SQL Value.
 *  
 */
public class DBValue
{
    private Object _value;
    /**
     * Estimated size of the value; it is 0 for a null String or byte array.
     */
    private int _objSize;

    public DBValue(int value)
    {
        _value = value;
        _objSize = 4;
    }

    public DBValue(long value)
    {
        _value = value;
        _objSize = 8;
    }

    public DBValue(byte value)
    {
        _value = new Byte(value);
        _objSize = 1;
    }

    public DBValue(short value)
    {
        _value = value;
        _objSize = 2;
    }

    public DBValue(double value)
    {
        _value = value;
        _objSize = 8;
    }

    public DBValue(float value)
    {
        _value = value;
        _objSize = 4;
    }

    public DBValue(BigDecimal value)
    {
        _value = value;
        _objSize = 8;
    }

    public DBValue(String value)
    {
        _value = value;
        _objSize = value == null ? 0 : value.length();
    }

    public DBValue(byte[] value)
    {
        _value = value;
        _objSize = value == null ? 0 : value.length;
    }

    public DBValue(boolean value)
    {
        _value = value;
        _objSize = 4;
    }

    /**
     * A null argument leaves the value null but still reports size 8; the Timestamp and Date
     * constructors behave the same way.
     */
    public DBValue(Time value)
    {
        Calendar cal = Calendar.getInstance();
        if(value != null)
        {
            cal.setTimeInMillis(value.getTime());
            _value = cal;
        }
        _objSize = 8;
    }

    public DBValue(Timestamp value)
    {
        // Only millisecond precision passes through getTime into the Calendar.
        Calendar cal = Calendar.getInstance();
        if(value != null)
        {
            cal.setTimeInMillis(value.getTime());
            _value = cal;
        }
        _objSize = 8;
    }

    public DBValue(Date value)
    {
        Calendar cal = Calendar.getInstance();
        if(value != null)
        {
            cal.setTime(value);
            _value = cal;
        }

        _objSize = 8;
    }

    public Object getValue()
    {
        return _value;
    }

    public int getSize()
    {
        return _objSize;
    }
}
