/*
 * Hands out the cluster service through ClusterServiceImpl's lazily created singleton, so every
 * caller, including Failover and Assignment, gets the same instance and shares its state.
 */
package net.rim.wica.ag.services.cluster;

/**
 * ClusterServiceFactory is a factory to create instances of the cluster service.
 */
public class ClusterServiceFactory
{
    /**
     * Instantiate a cluster service and return it for use.
     * 
     * @return the instance of the cluster service.
     */
    public static ClusterService createClusterService()
    {
        return ClusterServiceImpl.getInstance();
    }
    
    /**
     * Private constructor to prevent instantiation.
     */
    private ClusterServiceFactory() { }
}
