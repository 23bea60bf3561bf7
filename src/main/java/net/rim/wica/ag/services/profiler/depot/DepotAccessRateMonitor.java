/*
 * Counts depot connection requests and reports how many fell within a sliding twenty-minute
 * window. Each createConnRequest registers one event with a discrete rate meter, reset clears it,
 * and print reads the current rate. Requests are counted whether or not the connection is later
 * created.
 */
package net.rim.wica.ag.services.profiler.depot;

import java.io.PrintWriter;

import net.rim.wica.ag.base.ratemeter.DiscreteEventRateMeter;
import net.rim.wica.ag.base.ratemeter.EventRateMeter;

/**
 * Profiler the monitors the extension to which the depot is being accessed.
 * 
 */
public class DepotAccessRateMonitor extends AbstractDepotProfiler
{

    /**
     * 20 * 60 * 1000 = 1,200,000 ms, the span over which events are counted.
     */
    private static final long ACCESS_RATE_SAMPLE_WINDOW = 20 * 60 * 1000; // 20 mins
    /**
     * 60,000 ms; the window divided by this gives 1,200,000 / 60,000 = 20 buckets for the meter.
     */
    private static final long ACCESS_RATE_SAMPLE_FREQ = 60 * 1000; // 1 min

    /**
     * Created once in the constructor and never replaced; reset clears it in place.
     */
    private EventRateMeter _accessRate;


    /**
     * Creates a new DepotAccessRateMonitor.
     */
    public DepotAccessRateMonitor()
    {
        // The second argument is the number of buckets, here 20, so the window advances one minute
        // at a time.
        _accessRate = new DiscreteEventRateMeter(ACCESS_RATE_SAMPLE_WINDOW,
                        (int) (ACCESS_RATE_SAMPLE_WINDOW / ACCESS_RATE_SAMPLE_FREQ));
    }

    /**
     * @see Profiler#reset
     */
    public void reset()
    {
        _accessRate.reset();
    }



    ///////////////////////////////////////////////////////////////////////////
    // JdbcProfiler Interface Implementation
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Registers a depot access event.
     */
    public void createConnRequest()
    {
        // Counted at request time, so a request that later fails still raises the rate.
        _accessRate.registerEvent();
    }

    /**
     * @see Profiler#print
     */
    public void print(PrintWriter out)
    {
        // The divisor turns the window back into minutes, so the line reads "per 20 minutes";
        // there is no space after "Access rate:".
        out.println("Access rate:" + _accessRate.readEventRate() + " per " +
            (ACCESS_RATE_SAMPLE_WINDOW/(60 * 1000)) + " minutes");
    }


}
