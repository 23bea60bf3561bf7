/*
 * Measures the time from a connection request to the successful close of that connection, in the
 * same thread. The request time is kept in a ThreadLocal, so each thread times only its own
 * borrow. A successful close turns the elapsed milliseconds into one sample for a StatSampler, and
 * print reports the sampler's figures.
 */
package net.rim.wica.ag.services.profiler.depot;

import java.io.PrintWriter;

import net.rim.wica.ag.services.statistics.StatSampler;

/**
 * Profiler that monitor the JDBC Access Latency.  The JDBC Access Latency is the
 * time for user to command to obtain a depot connection and for the depot connection
 * to be returned back to the pool.  This latency does not take into account the time
 * required to use the connection.
 * 
 */
class DepotLatencyMonitor extends AbstractDepotProfiler
{
    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////

    private StatSampler _latencyStat;
    /**
     * Holds a Long start time per thread, or null when that thread has no timed borrow open.
     */
    private ThreadLocal _borrowTime;


    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new DepotLatencyMonitor.
     */
    public DepotLatencyMonitor()
    {
        _latencyStat = new StatSampler();
        _borrowTime = new ThreadLocal();
    }

    /**
     * @see Profiler#reset
     */
    public void reset()
    {
        // ThreadLocal.set affects only the calling thread, so other threads keep any start time
        // they already hold.
        _latencyStat.reset();
        _borrowTime.set(null);
    }



    ///////////////////////////////////////////////////////////////////////////
    // JdbcProfiler Interface Implementation
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Registers an event marking the creation of a connection.
     */
    public void createConnRequest()
    {
        // A second request before a close overwrites the first time, so only the latest request is
        // timed.
        _borrowTime.set(new Long(System.currentTimeMillis()));
    }

    /**
     * @see JdbcProfiler#createConnError
     */
    public void createConnError(Throwable error)
    {
        // reset when error occurs
        _borrowTime.set(null);
    }

    /**
     * @see JdbcProfiler#closeConnSuccess
     */
    public void closeConnSuccess()
    {
        // No start time means no matching request, such as a close after a failed create or a
        // second close, so no sample is added.
        if(_borrowTime.get() == null)
        {
            return;
        }
        
        // For example, a request at 1000 ms and a close at 1250 ms give a delay of 250.
        long delay = System.currentTimeMillis() - ((Long)_borrowTime.get()).longValue();
        // Integer.MAX_VALUE ms is about 24.8 days; longer delays are dropped, not truncated, and
        // their start time is kept.
        if(delay > Integer.MAX_VALUE)
        {
            return;
        }
        
        // The cast is exact because delays past the int range were skipped above.
        _latencyStat.addSample((int)delay);
        
        // Clearing afterwards keeps a later close without a new request from adding a second
        // sample.
        _borrowTime.set(null);
    }

    /**
     * @see Profiler#print
     */
    public void print(PrintWriter out)
    {
        out.println("Depot Latency");
        // Average and Mean are separate sampler figures; the Mean uses the sample weight set
        // through the listener's setMeanSampleWeight action.
        out.println("Average (ms ): " + _latencyStat.getAverage()); 
        out.println("Mean (ms)   : " + _latencyStat.getMean());
        out.println("Min (ms)    : " + _latencyStat.getMin());
        out.println("Max (ms)    : " + _latencyStat.getMax());
        out.println("Sample count: " + _latencyStat.getCount());
    }
}
