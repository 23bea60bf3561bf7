/*
 * Defines the accessors through which cluster code reaches the shared configuration, HTTP client,
 * membership, router and assignment table. In the shown implementation all but the HTTP client
 * stay null until the managed-service start has run.
 */
package net.rim.wica.ag.services.cluster;

import net.rim.firefly.http.HttpClient;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.cluster.assignment.Assignment;
import net.rim.wica.ag.services.cluster.membership.Membership;
import net.rim.wica.ag.services.cluster.router.Router;

/**
 * ClusterService is an entry point to access various features supported by
 * various cluster services such as membership, assignment and router.
 */
public interface ClusterService extends ManagedService
{
    public ClusterConfig getConfig();
    public HttpClient getHttpClient();
    public Membership getMembership();
    public Router getRouter();
    public Assignment getAssignment();
}
