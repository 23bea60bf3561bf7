/*
 * Callback through which a connector delivers a response message for a principal.
 */
package net.rim.wica.ag.services.connector;

/**
 * Handle responses from a connector.
 */
public interface ConnectorHandler {
    void response(ServerPrincipal principal, ConnectorMessage message);
}
