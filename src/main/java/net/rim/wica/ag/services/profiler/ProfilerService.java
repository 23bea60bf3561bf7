package net.rim.wica.ag.services.profiler;

import net.rim.wica.ag.base.util.ManagedService;

/**
 * This is a profiler interface that allows profiling operations to be
 * carried out.  
 */
public interface ProfilerService extends ManagedService
{
    /**
     * @return The profiler to use for messaging operations.
     */
    public MessagingProfiler getMessagingProfiler();

    /**
     * @return The profiler to use for Depot operations.
     */
    public Profiler getDepotProfiler();

    /**
     * Starts all profilers.
     */
    public void startProfiling();

    /**
     * Stops all profilers.
     */
    public void stopProfiling();

    /**
     * Gets the profiling state of this service
     * 
     * @return TRUE if profiling is enabled, FALSE otherwise.
     */
    public boolean isProfiling();
}
