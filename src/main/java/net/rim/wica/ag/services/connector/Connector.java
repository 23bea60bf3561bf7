/*
 * Contract for an asynchronous connector managed as a service. It is initialized with a default
 * response handler, then sends messages for a ServerPrincipal. Each principal can be suspended,
 * resumed or destroyed, with an optional Acknowledgable notified on completion. Responses reach
 * either the handler given to sendMessage or, when that is null, the default one from init.
 */
package net.rim.wica.ag.services.connector;

import net.rim.wica.ag.base.util.ManagedService;

public interface Connector<Configuration> extends ManagedService<Configuration> {

    public static final String SERVICE_NAME = "Asynchronous Connector Service";

    public void sendMessage(ServerPrincipal principal, ConnectorMessage message);
    
    /**
     * Send a message with an optional {@link ConnectorHandler} for the
     * response. If a <code>null</code> handler is specified, the default
     * handler (specified with the call to
     * {@link Connector#init(ConnectorHandler)}) is used.
     * 
     * @param principal
     *            link
     * @param message
     *            to send
     * @param handler
     *            for the response (specify null to use the default response
     *            handler)
     */
    public void sendMessage(ServerPrincipal principal, ConnectorMessage message,
        ConnectorHandler handler);

    /**
     * Like suspend and resume, destroy reports completion through the listener passed in.
     */
    public void destroy(ServerPrincipal principal, Acknowledgable listener);

    /**
     * Suspend use of the connector by an MDS. If, after calling this method, any
     * outgoing messages for the MDS arrive, they should be silently dropped.
     * 
     * @param principal
     *            link
     * @param listener
     *            to call on completion (optional)
     */
    public void suspend(ServerPrincipal principal, Acknowledgable listener);

    /**
     * Resume use of the connector by an MDS.
     * 
     * @param principal
     *            link
     * @param listener
     *            to call on completion (optional)
     */
    public void resume(ServerPrincipal principal, Acknowledgable listener);

    /**
     * Initialize the connector prior to it being started.
     * 
     * @param defaultResponseHandler
     */
    public void init(ConnectorHandler defaultResponseHandler);
}
