/*
 * Lazily created singleton that reports this node's load as the count of local assignments held by
 * the cluster service.
 */
package net.rim.wica.ag.services.cluster.util;

import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;

public class LoadCalculator {

    int _load;

    private static LoadCalculator _self = null;

    LoadCalculator() {
    }

    static synchronized public LoadCalculator getInstance() {
        if (_self == null) {
            _self = new LoadCalculator();
        }
        return _self;

    }

    public int getLoad() {
        /**
         * Right now, the load is just number of assigned MDSs.
         */
        ClusterService svc = ClusterServiceFactory
                .createClusterService();
        // The service is requested from ClusterServiceFactory on every call, and nothing is cached
        // in this object.
        return svc.getAssignment().getLocalAssignmentCount();
    }
}
