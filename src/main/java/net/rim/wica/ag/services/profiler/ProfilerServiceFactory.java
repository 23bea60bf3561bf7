/*
 * Hands out one shared ProfilerServiceImpl, created once when the class loads, so every caller
 * sees the same profiler state.
 */
package net.rim.wica.ag.services.profiler;

/**
 * Factory for profiler services.
 * 
 */
public class ProfilerServiceFactory
{
    private static final ProfilerService PROFILER_IMPL = new ProfilerServiceImpl();
    
    /**
     * @return The profiler service implementation
     */
    public static ProfilerService createProfilerService()
    {
        return PROFILER_IMPL;  
    }
}
