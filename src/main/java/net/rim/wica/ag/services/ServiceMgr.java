/*
 * Starts, stops and destroys a fixed, ordered set of gateway services as one managed unit, reached
 * through a single shared instance. The service list is built once, during class initialization,
 * by calling each factory, so its order is fixed when the class loads. handleStart walks the list
 * front to back. handleStop and handleDestroy walk it back to front, so services started later are
 * shut down first. The handle methods override those of AbstractManagedService, and the class
 * keeps no other state.
 */
package net.rim.wica.ag.services;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.authentication.AuthenticationSessionManager;
import net.rim.wica.ag.services.cache.CacheServiceFactory;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.connector.ConnectorFactory;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.device.connector.DeviceConnectorFactory;
import net.rim.wica.ag.services.device.registration.DeviceRegistrationServiceFactory;
import net.rim.wica.ag.services.filter.FilterServiceFactory;
import net.rim.wica.ag.services.httpproxy.HttpProxyServiceFactory;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.mf.MessageFlowServiceFactory;
import net.rim.wica.ag.services.monitor.MonitorServiceFactory;
import net.rim.wica.ag.services.ms.MessagingSystemServiceFactory;
import net.rim.wica.ag.services.profiler.ProfilerServiceFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningFactory;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.statistics.StatisticsServiceFactory;
import net.rim.wica.ag.services.system.SystemServiceFactory;
import net.rim.wica.ag.services.versioning.VersioningServiceFactory;

/**
 * Service controller for all services.
 */
public class ServiceMgr extends AbstractManagedService {

    private static final String SERVICE_NAME = "ServiceManager";
    /**
     * Static fields are set in declaration order, so this instance is built while SERVICES is
     * still null; the constructor must not rely on it.
     */
    private static final ServiceMgr INSTANCE = new ServiceMgr();
    /**
     * Array order is start order, and its reverse is stop and destroy order. A service placed here
     * starts after everything above it and stops before it. Each factory is called once, when this
     * class loads.
     */
    private static ManagedService[] SERVICES = {
        AdminServiceFactory.createAdminService(),
        ListenerServiceFactory.getListenerService(),
        SecurityServiceFactory.getInstance(),
        ClusterServiceFactory.createClusterService(),
        CacheServiceFactory.getInstance().createCacheService(),
        FilterServiceFactory.createFilterService(),
        ProfilerServiceFactory.createProfilerService(),
        HttpProxyServiceFactory.createHttpProxyService(),
        MessageFactory.getInstance(),
        CSConfigServiceFactory.createCSConfigService(),
        MonitorServiceFactory.createMonitorService(),
        StatisticsServiceFactory.createStatisticsService(),
        ApplicationServiceFactory.createApplicationService(),
        LifecycleServiceFactory.createLifecycleService(),
        MessagingSystemServiceFactory.createMessagingSystemService(),
        MessageFlowServiceFactory.createMessageFlowService(),
        SystemServiceFactory.createSystemService(),
        ProvisioningFactory.createProvisioningService(),
        AuthenticationSessionManager.getInstance(),
        ConnectorFactory.getInstance(),
        DeviceConnectorFactory.getInstance(),
        DeviceRegistrationServiceFactory.createDeviceRegistrationService(),
        VersioningServiceFactory.getInstance(),
    };


    /**
     * Gets the singleton instance
     */
    public static ServiceMgr getInstance() {
        return INSTANCE;
    }


    @Override
    protected void handleStart() throws AGException {
        try {
            // The first service that throws ends the loop, so services after it in the array are
            // never started. Services already started are left running by this method.
            for (int i = 0, size = SERVICES.length; i < size; i++) {
                SERVICES[i].start();
            }
        } catch (AGException ex) {
            throw ex;
        }
    }

    @Override
    protected void handleStop() throws AGException {
        // Holds only the first failure seen, while every service is still asked to stop. Because
        // the walk runs backwards, if the services at indexes 22 and 3 both fail, the exception
        // from index 22 is the one thrown.
        AGException exception = null;
        for (int i = SERVICES.length - 1; i >= 0; i--) {
            try {
                SERVICES[i].stop();
            } catch (AGException e) {
                if (exception == null) {
                    exception = e;
                }
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    protected void handleDestroy() throws AGException {
        // Same pattern as handleStop: every service is destroyed in reverse order, and only the
        // first failure met is rethrown after the loop.
        AGException exception = null;
        for (int i = SERVICES.length - 1; i >= 0; i--) {
            try {
                SERVICES[i].destroy();
            } catch (AGException e) {
                if (exception == null) {
                    exception = e;
                }
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Fixed name that identifies this controller to its AbstractManagedService base.
     */
    @Override
    protected String getServiceName() {
        return SERVICE_NAME;
    }
}
