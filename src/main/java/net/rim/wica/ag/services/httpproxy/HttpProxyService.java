/*
 * Defines the proxy operations offered to the rest of the gateway: replacing or querying the
 * stored proxy rules, and finding the proxies to use for a URL.
 */
package net.rim.wica.ag.services.httpproxy;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

import net.rim.wica.ag.base.util.ManagedService;

/**
 * This service is responsible for applying the Proxy configuration
 * to the existing HTTP connections within app gateway.
 *
 */
public interface HttpProxyService extends ManagedService {

    /**
     * Replaces every stored rule with the given array, rejecting the whole set when any entry is
     * invalid.
     */
    public void setAllHttpProxies( HttpProxyInfo[] httpProxies)
        throws ProxyConfigException;

    
    /**
     * Returns stored rules ordered by priority; null filters, and a priority below 1, match
     * anything.
     */
    public List<HttpProxyInfo> getHttpProxies( String urlRegExpression, 
                                String user, int priority, String description )
        throws ProxyDBAccessException;

    
    /**
     * A method used by HTTP-related services to get a list Proxy objects that 
     * should be used when accessing the supplied URL. 
     * @return the proxies
     */
    public List<Proxy> getProxies( URL url );

}
