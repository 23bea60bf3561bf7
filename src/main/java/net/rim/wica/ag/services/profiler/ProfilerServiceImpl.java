/*
 * Implements the managed profiler service that owns one messaging profiler and one depot profiler.
 * On start it registers ProfilerListener at a fixed server URI and limits access to the MDS admin
 * role. The getters and the start and stop calls require the service to be in the STARTED state.
 * startProfiling and stopProfiling only flip a flag, while the profilers themselves are switched
 * separately through their own enable and disable.
 */
package net.rim.wica.ag.services.profiler;

import java.util.LinkedList;
import java.util.List;

import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;
import net.rim.wica.ag.services.profiler.depot.DepotProfilerImpl;
import net.rim.wica.ag.services.profiler.messaging.MessagingProfilerImpl;
import net.rim.wica.ag.services.security.authentication.UserRole;

/**
 * This is the implementation class for the profiler service.
 * 
 */
class ProfilerServiceImpl extends AbstractManagedService implements ProfilerService
{
    ///////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////
    
    private static final String SERVICE_NAME = "Profiler";

    /**
     * The same path is used to register the listener and its security constraint, so both must
     * stay identical.
     */
    private static final String PROFILER_LISTENER_URI = "/mds/ProfilerListener";
    
    ///////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////

    private final MessagingProfiler _messagingProfiler;
    /**
     * Both profilers are created once in the constructor and kept for the life of the service; the
     * getters always return these same instances.
     */
    private final Profiler _depotProfiler;
    
    /**
     * Set false again by handleStart and handleStop, so each start of the service begins with
     * profiling off.
     */
    private boolean _profiling;
    
    ///////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////

    public ProfilerServiceImpl()
    {
        _messagingProfiler = new MessagingProfilerImpl();
        _depotProfiler = new DepotProfilerImpl();
    }
    
    ///////////////////////////////////////////////////////////////////////
    // AbstractManagedService Interface Methods
    ///////////////////////////////////////////////////////////////////////

    /**
     * @see AbstractManagedService#getServiceName
     */
    protected String getServiceName()
    {
        return SERVICE_NAME;
    }
    
    /**
     * @see AbstractManagedService#handleStart
     * 
     */
    protected void handleStart() throws AGException
    {
        _profiling = false;
            
        ListenerService ls = ListenerServiceFactory.getListenerService();
        HttpServlet profilerListener = new ProfilerListener();
        // A new ProfilerListener is built on each start; it holds no state of its own and reaches
        // this service through the factory.
        ls.registerListener(ListenerType.SERVER, PROFILER_LISTENER_URI,
                        profilerListener);

        // register a security constraint to allow the profiler listener to
        // only allow profiler control from MDS admins
        List<UserRole> adminRoles = new LinkedList<UserRole>();
        // MDS_ADMIN is the only role in the list, so only that role may reach the listener.
        adminRoles.add(UserRole.MDS_ADMIN);
        ls.registerListenerSecurityConstraint(ListenerType.SERVER, PROFILER_LISTENER_URI, adminRoles);

    }


    /**
     * Called when the service is stopped 
     */
    protected void handleStop() throws AGException
    {
        // Clears every per-id messaging registration so none carry over to the next start; the
        // depot profiler's enabled state is left untouched.
        _messagingProfiler.disableAllMessageProfiling();
        _profiling = false;
    }

    ///////////////////////////////////////////////////////////////////////
    // Implementation of Profiler Interface
    ///////////////////////////////////////////////////////////////////////
    
    /**
     * @see ProfilerService#getMessagingProfiler
     */
    public synchronized MessagingProfiler getMessagingProfiler()
    {
        // The state check runs before the profiler is handed out, so callers such as
        // ProfilerListener cannot use it outside the STARTED state.
        assertState(ManagedService.State.STARTED);
        
        return _messagingProfiler;
    }

    /**
     * @see ProfilerService#getDepotProfiler
     */
    public synchronized Profiler getDepotProfiler()
    {
        assertState(ManagedService.State.STARTED);

        return _depotProfiler;
    }

    /**
     * @see ProfilerService#startProfiling
     */
    public synchronized void startProfiling()
    {
        assertState(ManagedService.State.STARTED);

        // Only the flag changes here; neither profiler is enabled by this call.
        _profiling = true;
    }

    /**
     * @see ProfilerService#stopProfiling
     */
    public synchronized void stopProfiling()
    {
        assertState(ManagedService.State.STARTED);

        _profiling = false;
    }

    /**
     * @see ProfilerService#isProfiling
     */
    public synchronized boolean isProfiling()
    {
        // Unlike the other public methods, this one makes no state check and can be read in any
        // service state.
        return _profiling;
    }
}
