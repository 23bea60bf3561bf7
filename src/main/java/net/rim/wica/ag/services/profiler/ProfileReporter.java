package net.rim.wica.ag.services.profiler;

import java.io.PrintWriter;

/**
 * Interface that defined profiling reporting operations.
 * 
 */
public interface ProfileReporter
{
    /**
     * Prints the profiling results to a Print Writer.
     *
     * @param out The output destination
     */
    public void print(PrintWriter out);
}
