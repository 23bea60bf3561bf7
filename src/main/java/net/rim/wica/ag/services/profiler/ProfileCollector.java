package net.rim.wica.ag.services.profiler;

/**
 * Interface that defines profile collection operations.
 * 
 */
public interface ProfileCollector
{
    /**
     * Enables or activates this profile.  Once enabled, profiling results will start
     * accumulating.
     */
    public void enable();

    /**
     * Disables or de-activates this profile.
     */
    public void disable();

    /**
     * Resets any profiling data collected during the enabled state.
     */
    public void reset();
}
