/*
 * Drives DepotProfilerImpl through one connection request and its successful close, then checks
 * the sample count in the printed report, first as 1 and then, after reset, as 0.
 */
package net.rim.wica.ag.services.profiler.depot;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The depot profiler reports the connections borrowed and given back through it, until reset.
 */
public class DepotProfilerImplTest
{
    @Test
    public void reportCountsTheConnectionsGivenBackUntilReset()
    {
        DepotProfilerImpl profiler = new DepotProfilerImpl();
        profiler.enable();
        profiler.createConnRequest();
        profiler.closeConnSuccess();
        assertTrue(report(profiler), report(profiler).contains("Sample count: 1"));
        profiler.reset();
        assertTrue(report(profiler), report(profiler).contains("Sample count: 0"));
    }

    /**
     * Renders the report into a string; it is also passed as the assertion message, so a failure
     * shows the whole report.
     */
    private static String report(DepotProfilerImpl profiler)
    {
        StringWriter out = new StringWriter();
        profiler.print(new PrintWriter(out));
        return out.toString();
    }
}
