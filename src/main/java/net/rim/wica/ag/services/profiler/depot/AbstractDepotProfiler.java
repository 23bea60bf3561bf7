/*
 * Provides a depot profiler whose JDBC event hooks and Profiler methods all do nothing. Subclasses
 * override only the events they care about and inherit silent no-ops for the rest. As a result
 * every subclass can be called for every event, and print writes nothing unless it is overridden.
 */
package net.rim.wica.ag.services.profiler.depot;

import java.io.PrintWriter;
import java.sql.Connection;

import net.rim.wica.ag.base.jdbc.JdbcProfiler;
import net.rim.wica.ag.services.profiler.Profiler;

/**
 * This implements all the JDBC operations for JDBC profilers.  This
 * implements an empty profiler that can be used as a base class for
 * different profilers.
 *
 */
public class AbstractDepotProfiler implements JdbcProfiler, Profiler
{
    /**
     * Holds no state, so construction does nothing.
     */
    public AbstractDepotProfiler()
    {
    }
    
    /**
     * @see Profiler#enable
     */
    public void enable()
    {
    }
    
    /**
     * @see Profiler#disable
     */
    public void disable()
    {
    }
    
    /**
     * @see Profiler#reset
     */
    public void reset()
    {
    }
    
    /**
     * @see JdbcProfiler#createConnRequest
     */
    public void createConnRequest()
    {
    }
    
    /**
     * @see JdbcProfiler#createConnSuccess
     */
    public void createConnSuccess(Connection conn)
    {
    }

    /**
     * @see JdbcProfiler#createConnError
     */
    public void createConnError(Throwable err)
    {
    }

    /**
     * @see JdbcProfiler#closeConnRequest
     */
    public void closeConnRequest(Connection conn)
    {
    }
    
    /**
     * @see JdbcProfiler#closeConnSuccess
     */
    public void closeConnSuccess()
    {
    }
    
    /**
     * @see JdbcProfiler#executeDBTransaction
     */
    public void executeDBTransaction()
    {
    }
    
    /**
     * @see Profiler#print
     */
    public void print(PrintWriter out)
    {
    }
}
