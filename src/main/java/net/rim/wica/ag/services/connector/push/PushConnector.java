/*
 * Exposes an inbound HTTP endpoint that takes pushes into the gateway. Outbound calls such as
 * sendMessage, destroy, suspend and resume are accepted and ignored. init stores the
 * ConnectorHandler. handleStart then reads a fresh PushConnectorConfiguration and builds a
 * PushFilterManager from its rate limits. It wraps that manager and the handler in a PushHandler
 * and registers a PushListener servlet for it as a NOTIFICATION listener at /mds/PushListener.
 * When authentication is enabled, the same path also gets a security constraint limited to the
 * MDS_ADMIN and MDS_OPERATOR roles.
 */
package net.rim.wica.ag.services.connector.push;

import java.util.LinkedList;
import java.util.List;

import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.connector.Acknowledgable;
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;
import net.rim.wica.ag.services.security.authentication.UserRole;

/*
 * This connector serves as a sink for all push traffic.
 */
public class PushConnector extends AbstractManagedService implements Connector {

    // Data members
    private ConnectorHandler _ch;
    /**
     * Set in init and replaced in handleStart. Only the instance built at start is read, so the
     * configuration in force at start time governs the listener.
     */
    private PushConnectorConfiguration _configuration;

    /**
     * Constructor
     */
    public PushConnector() {
    }

    /**
     * Initialize the connector
     */
    public void init( ConnectorHandler ch ) {
        // Load configuration data
        _configuration = new PushConnectorConfiguration();
        // Kept for handleStart, which hands it to PushHandler. init must therefore run before
        // handleStart, or the handler receives null.
        _ch = ch;
    }

    /**
     * Register the push listener servlet
     */
    public void handleStart() throws Exception {
        _configuration = new PushConnectorConfiguration();
        boolean enabled = _configuration.isEnabled();
        boolean pushTrafficLoggingEnabled = _configuration.isPushTrafficLoggingEnabled();
        boolean authenticationEnabled = _configuration.isAuthenticationEnabled();
        int maxPushes = _configuration.getMaxPushes();
        long maxPushesTimeInterval = _configuration.getMaxPushesTimeInterval();
        int pushesDailyLimit = _configuration.getPushesDailyLimit();
        // Create the push traffic controller
        PushFilterManager pfm = new PushFilterManager( 
                maxPushes, maxPushesTimeInterval, pushesDailyLimit );
        PushHandler ph = new PushHandler( _ch, pfm, enabled, pushTrafficLoggingEnabled );
        HttpServlet pushListener = new PushListener( ph );
        // Register the push listener
        ListenerService listenerService = ListenerServiceFactory.getListenerService();
        // The path string here and in the security constraint below must stay identical, or the
        // role restriction would apply to a different path than the servlet.
        listenerService.registerListener( 
                ListenerType.NOTIFICATION, "/mds/PushListener", pushListener );
        // Register push listener's security constraint, if authentication is needed
        if ( authenticationEnabled ) {
            // Either role is listed for the constraint. When authentication is disabled, this code
            // registers the listener with no role restriction at all.
            List<UserRole> pushRoles = new LinkedList<UserRole>();
            pushRoles.add( UserRole.MDS_ADMIN );
            pushRoles.add( UserRole.MDS_OPERATOR );
            listenerService.registerListenerSecurityConstraint(
                    ListenerType.NOTIFICATION, "/mds/PushListener", pushRoles );
        }
    }

    /**
     * Nothing to stop
     */
    public void handleStop() throws Exception {
    }

    /*
     * (non-Javadoc)
     * @see net.rim.wica.ag.base.util.AbstractManagedService#getServiceName()
     */
    public String getServiceName() {
        // Name reported for this managed service.
        return "PushConnector";
    }

    /**
     * Send a message to this connector
     */
    public void sendMessage( ServerPrincipal p, ConnectorMessage cm ) {
        // Do nothing
    }

    /**
     * Send a message to this connector
     */
    public void sendMessage( ServerPrincipal p, ConnectorMessage cm, ConnectorHandler ch ) {
        // Do nothing
    }

    /**
     * Destruction operations to be performed by this connector
     */
    public void destroy( ServerPrincipal p, Acknowledgable a ) {
        // Do nothing
    }

    /**
     * Suspension operations to be performed by this connector
     */
    public void suspend( ServerPrincipal p, Acknowledgable a ) {
        // Do nothing
    }

    /**
     * Resumption operations to be performed by this connector
     */
    public void resume( ServerPrincipal p, Acknowledgable a ) {
        // Do nothing
    }
}
