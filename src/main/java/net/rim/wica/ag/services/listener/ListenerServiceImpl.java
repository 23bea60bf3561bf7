/*
 * Runs the listener service's lifecycle by keeping one Listener per ListenerType in a map, and
 * passes servlet and security-constraint registration on to the listener of the requested type.
 * handleStart builds a fresh ListenerServiceConfiguration, then creates and starts a Listener for
 * each type that has none. handleStop and handleDestroy stop listeners and remove them from the
 * map, so a later start recreates them. Every method that touches the map is synchronized on this
 * object, so lifecycle changes and registrations never interleave, and registrations must come
 * after a start and before the type is stopped.
 */
package net.rim.wica.ag.services.listener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.security.authentication.UserRole;

/**
 * This class provides the core functionality of the listener service. A listener service have several different
 * listeners, each listening different types of HTTP connections.
 */
public class ListenerServiceImpl extends AbstractManagedService implements ListenerService {

    /**
     * Records listener objects mapped to their associated listener type.
     */
    private Map<ListenerType, Listener> _listeners = new HashMap<ListenerType, Listener>();

    /**
     * Creates a ListenerServiceImpl object.
     */
    public ListenerServiceImpl() {
    }

    /**
     * @see AbstractManagedService#handleStart()
     */
    @Override
    public synchronized void handleStart() throws AGException {
        // Built on every start, so changed settings are picked up; if it throws, no listener is
        // created.
        ListenerServiceConfiguration configuration = new ListenerServiceConfiguration();

        try {
            // start listeners
            for (ListenerType type : ListenerType.getAll()) {
                Listener listener = _listeners.get(type);
                // Types that already have a listener are left alone, so a repeated start opens
                // only what is missing.
                if (listener == null) {
                    listener = new Listener(type, configuration);
                    // The listener is stored before start() runs, so if start throws it stays in
                    // the map and a later stop or destroy still calls stop on it; an IOException
                    // ends the loop, leaving the remaining types unstarted.
                    _listeners.put(type, listener);
                    listener.start();
                }
            }
        } catch (IOException e) {
            throw new ListenerServiceStartupException(e);
        }
    }

    /**
     * @see AbstractManagedService#handleStop()
     */
    @Override
    public synchronized void handleStop() throws AGException {
        // Only the first failure is kept and rethrown after the loop, so every listener still gets
        // a stop attempt.
        ListenerServiceShutdownException exception = null;
        
        // stop listeners if they are stoppable
        for (ListenerType type : ListenerType.getAll()) {
            Listener listener = _listeners.get(type);
            // Every ListenerType constant is built with stoppable set to true, so as the constants
            // stand this stops all of them.
            if (listener != null && type.isStoppable()) {
                try {
                    listener.stop();
                } catch (IOException e) {
                    if (exception == null) {
                        exception = new ListenerServiceShutdownException(e);
                    }
                } finally {
                    // The entry is removed even when stop fails, so the next handleStart creates a
                    // new listener for that type.
                    _listeners.remove(type);
                }
            }
        }

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * @see AbstractManagedService#handleDestroy()
     */
    @Override
    public synchronized void handleDestroy() throws AGException {
        ListenerServiceShutdownException exception = null;

        // stop all remaining listeners
        for (ListenerType type : ListenerType.getAll()) {
            Listener listener = _listeners.get(type);
            if (listener != null) {
                try {
                    listener.stop();
                } catch (IOException e) {
                    if (exception == null) {
                        exception = new ListenerServiceShutdownException(e);
                    }
                } finally {
                    _listeners.remove(type);
                }
            }
        }

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * @see net.rim.wica.ag.services.listener.ListenerService#getServiceName()
     */
    @Override
    public String getServiceName() {
        return "ListenerService";
    }

    /**
     * @see net.rim.wica.ag.services.listener.ListenerService#registerListener(net.rim.wica.ag.services.listener.ListenerType,
     *      java.lang.String, net.rim.firefly.http.HttpServlet)
     */
    @Override
    public synchronized void registerListener(ListenerType type, String uriPrefix, HttpServlet listener) {
        // If the type has no listener, because the service is not started or the type was stopped,
        // get returns null and this throws NullPointerException; the same holds for each
        // registration method below.
        _listeners.get(type).registerListener(uriPrefix, listener);
    }

    /**
     * @see net.rim.wica.ag.services.listener.ListenerService#registerListenerSecurityConstraint(net.rim.wica.ag.services.listener.ListenerType,
     *      java.lang.String)
     */
    @Override
    public synchronized void registerListenerSecurityConstraint(ListenerType type, String uriPrefix) {
        _listeners.get(type).registerListenerSecurityConstraint(uriPrefix);
    }

    /**
     * @see net.rim.wica.ag.services.listener.ListenerService#registerListenerSecurityConstraint(net.rim.wica.ag.services.listener.ListenerType,
     *      net.rim.firefly.http.HttpMethod, java.lang.String)
     */
    @Override
    public synchronized void registerListenerSecurityConstraint(ListenerType type, HttpMethod method, String uriPrefix) {
        _listeners.get(type).registerListenerSecurityConstraint(method, uriPrefix);
    }

    /**
     * @see net.rim.wica.ag.services.listener.ListenerService#registerListenerSecurityConstraint(net.rim.wica.ag.services.listener.ListenerType,
     *      java.lang.String, java.util.List)
     */
    @Override
    public synchronized void registerListenerSecurityConstraint(ListenerType type, String uriPrefix,
            List<UserRole> roles) {
        _listeners.get(type).registerListenerSecurityConstraint(uriPrefix, roles);
    }

    /**
     * @see net.rim.wica.ag.services.listener.ListenerService#registerListenerSecurityConstraint(net.rim.wica.ag.services.listener.ListenerType,
     *      net.rim.firefly.http.HttpMethod, java.lang.String, java.util.List)
     */
    @Override
    public synchronized void registerListenerSecurityConstraint(ListenerType type, HttpMethod method, String uriPrefix,
            List<UserRole> roles) {
        _listeners.get(type).registerListenerSecurityConstraint(method, uriPrefix, roles);
    }
}
