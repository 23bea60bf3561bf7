/*
 * Stand-in for the SQLJ runtime's sqlj.runtime.SQLNullException, which can't be had: the
 * SQLException raised when a SQL NULL is met where a value is required.
 */
package sqlj.runtime;

import java.sql.SQLException;

/**
 * A SQL NULL where a value was required.
 */
public class SQLNullException extends SQLException
{
    public SQLNullException()
    {
        super( "SQL NULL found where a value is required", "22002" );
    }
}
