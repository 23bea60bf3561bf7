package net.rim.wica.ag.services.profiler;

/**
 * This is a profiler interface that allows profiling operations to be
 * carried out.  
 */
public interface Profiler extends ProfileCollector, ProfileReporter
{
}
