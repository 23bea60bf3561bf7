/*
 * Package-private singleton that owns the cluster sub-services and wires them together in a fixed
 * order when the managed service starts. The constructor only builds an SSL-enabled HttpClient.
 * handleStart starts that client, loads ClusterConfig, creates the assignment table and router,
 * and registers with the cluster to get the live peers. It then builds Membership from those
 * peers, creates a route and arms Failover for each peer, and finally starts membership. Other
 * classes reach these objects through ClusterServiceFactory, which returns this same instance, so
 * the getters return null until handleStart has run.
 */
package net.rim.wica.ag.services.cluster;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import net.rim.firefly.http.HttpClient;
import net.rim.firefly.http.HttpClientConfiguration;
import net.rim.firefly.ssl.SSLConfiguration;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.cluster.assignment.Assignment;
import net.rim.wica.ag.services.cluster.membership.Membership;
import net.rim.wica.ag.services.cluster.membership.Node;
import net.rim.wica.ag.services.cluster.membership.Registration;
import net.rim.wica.ag.services.cluster.router.Router;
import net.rim.wica.ag.services.security.ssl.InterNodeX509TrustManagerFactory;
import net.rim.wica.ag.services.security.ssl.X509KeyManagerFactory;

/**
 * ClusterServiceImpl is a director class that will create all key aspects 
 * of the cluster service.
 */
class ClusterServiceImpl extends AbstractManagedService implements ClusterService
{
    private static final String SERVICE_NAME = "ClusterService";
    
    private static ClusterServiceImpl _self = null;
    
    private Assignment _assignment;
    private Membership _membership;
    private Registration _registration;
    private Router _router;
    private HttpClient _client;
    private ClusterConfig _config;
    
    private ClusterServiceImpl()
    {
        // Peer certificates are checked by the inter-node trust manager factory, and this node
        // presents keys from X509KeyManagerFactory, for the client used on https inter-node calls.
        SSLConfiguration sslc = new SSLConfiguration();
        sslc.setTrustManagerFactory(new InterNodeX509TrustManagerFactory());
        sslc.setKeyManagerFactory(new X509KeyManagerFactory());
        
        HttpClientConfiguration httpClientConfig = new HttpClientConfiguration();
        httpClientConfig.setSslConfiguration(sslc);
        
        _client = new HttpClient(httpClientConfig);
    }
    
    /**
     * Lazy creation under the class lock means concurrent first callers still share one instance.
     */
    static synchronized ClusterService getInstance()
    {
        if (_self == null)
        {
            _self = new ClusterServiceImpl();
        }
        return _self;
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.cluster.ClusterService#getConfig()
     */
    public ClusterConfig getConfig()
    {
        return _config;
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.cluster.ClusterService#getHttpClient()
     */
    public HttpClient getHttpClient()
    {
        return _client;
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.cluster.ClusterService#getMembership()
     */
    public Membership getMembership()
    {
        return _membership;
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.cluster.ClusterService#getRouter()
     */
    public Router getRouter()
    {
        return _router;
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.services.cluster.ClusterService#getAssignment()
     */
    public Assignment getAssignment()
    {
        return _assignment;
    }

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.util.AbstractManagedService#getServiceName()
     */
    protected String getServiceName()
    {
        return SERVICE_NAME;
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStart()
     */
    protected void handleStart() throws AGException
    {
        // Start the http client
        try
        {
            // An I/O failure here aborts the start before any sub-service exists and surfaces as
            // CLUSTER_HTTP_CLIENT_START_ERROR.
            _client.start();
        }
        catch (IOException e)
        {
            throw new AGException(ErrorCode.CLUSTER_HTTP_CLIENT_START_ERROR, e);
        }
        
        // Load cluster configuration
        _config = new ClusterConfig();
        
        // Instantiate an assignment table
        _assignment = new Assignment();
        
        // Instantiate a cluster router
        _router = new Router();
        
        // Register with the cluster to obtain a list of active peers
        _registration = new Registration();
        // The Node values of the returned map are the active peers; they seed Membership and,
        // below, the routes and NODE_DOWN arming.
        Map<String, Node> nodes = _registration.register();
        
        // Instantiate a peer membership checker
        _membership = new Membership(nodes);
        
        // Create routes for the active peers and arm the NODE_DOWN event
        Iterator<Node> iter = nodes.values().iterator();
        // _membership must already be assigned here, because Failover.armEventNodeDown fetches it
        // back through the factory from this very instance; membership is started only after every
        // peer has a route and an armed listener.
        while (iter.hasNext())
        {
            Node node = iter.next();
            _router.createRoute(node.getID());
            Failover.getInstance().armEventNodeDown(node.getID());
        }
        
        // Start up node membership service
        _membership.init();
    }
    
    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStop()
     */
    protected void handleStop()
    {
        // Each part is null-checked because a start that failed midway leaves later fields unset.
        // Teardown unregisters first, then destroys routes and membership, and the HTTP client is
        // stopped last in every case.
        if (_registration != null)
        {
            _registration.unregister();
        }
        
        if (_router != null)
        {
            _router.destroy();
        }
        
        if (_membership != null)
        {
            _membership.destroy();
        }
        
        // Shutdown http client
        _client.stop();
    }
}
