/*
 * Routes the JVM's proxy lookups through an ordered list of URL-pattern mappings. The first call
 * to getInstance creates the singleton and installs it as the JVM-wide default ProxySelector,
 * together with HttpProxyAuthenticator as the default Authenticator, keeping the previous
 * selector. select and getProxies test an http or https URI against each mapping's pattern in list
 * order and hand it to the first mapping that matches. getCredentials derives a login from the
 * first proxy of a matching mapping. refresh swaps in a new snapshot of mappings, and readers keep
 * iterating the snapshot they started with.
 */
package net.rim.wica.ag.services.httpproxy;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import net.rim.wica.ag.base.log.LogFactory;

import org.apache.commons.logging.Log;

/**
 * This class holds all HTTP proxy mappings. A ProxyMapping consists of URL and
 * proxy(ies) associated with it. App Gateway uses this class in order to
 * determine appropriate proxy for a given request.
 */
public class HttpProxySelector extends ProxySelector {

    /**
     * Created lazily by getInstance, which also installs it JVM-wide.
     */
    private static HttpProxySelector _instance = null;
    
    /**
     * A single-element unmodifiable list holding Proxy.NO_PROXY, which java.net treats as a direct
     * connection. It is returned whenever no mapping applies.
     */
    public static List<Proxy>        NO_PROXY_LIST = Collections.unmodifiableList((new ArrayList<Proxy>() { {add(Proxy.NO_PROXY);} }));

    /**UrlPattern to ProxyMapping mapping, CopyOnWriteArrayList is chosen
     * because it optimizes fast reads and safe concurrent modifications*/
    private static volatile CopyOnWriteArrayList _mappings;

    /**
     * Set only by refresh. The selection methods do not consult it.
     */
    private static boolean  _proxyEnabled = false;

    private static Log _logger = LogFactory.getLog(HttpProxySelector.class);
    private static boolean _isAGProxyUsedInNetJava = false;
    /**
     * Holds the selector that was the JVM default before this one was installed, so
     * unplugAGProxyInNetJava can restore it. Being non-null also marks the installation as done.
     */
    private static ProxySelector _defaultProxySelector = null;

    /**
     * HttpProxySelector private constructor.
     */
    private HttpProxySelector() {
        super();
        _mappings = new CopyOnWriteArrayList();
    }


    /**
     * Returns singleton instance of the HttpProxySelector.
     * @return instance
     */
    public static synchronized HttpProxySelector getInstance() {
        // _instance is assigned before plugAGProxyInNetJava runs, so that method's own getInstance
        // call returns this object instead of creating another.
        if (_instance == null) {
            _instance = new HttpProxySelector();
            plugAGProxyInNetJava();
        }

        return _instance;
    }

    /**
     * Is HttpProxy supposed to be used?
     * @return boolean
     */
    public static boolean isProxyEnabled() {
        return _proxyEnabled;
    }

    /**
     * This method returns the correct proxy(es) based on the supplied URI.
     * @param uri URI of the request
     * @return List of proxies
     */
    @Override
    public List<Proxy> select(URI uri) {
        // An empty mapping list or a null URI means a direct connection.
        if (_mappings.isEmpty() || uri == null) {
            return NO_PROXY_LIST;
        }

        String scheme = uri.getScheme();
        // URI must be either HTTP or HTTPS
        boolean isHttp = "http"
                            .equalsIgnoreCase(scheme);
        boolean isHttps = "https"
                            .equalsIgnoreCase(scheme);
        // Any other scheme, or a URI with no scheme, falls through to NO_PROXY_LIST.
        if (isHttp || isHttps) {
            for (ListIterator lit = _mappings.listIterator(); lit.hasNext();) {
                ProxyMapping pm = (ProxyMapping) lit.next();
                if (pm.getJPattern().matcher(uri.toString()).matches()) {
                    // we have a match, now select the corresponding proxy
                    try {
                        return pm.select(uri);
                    }
                    catch (Exception ex) {
                        // A failing mapping is logged and the search continues with later
                        // mappings. If none succeeds, the result is a direct connection.
                        _logger.warn("proxy select failed for uri=" + uri.toString(), ex); 
                    }
                }
            }
        }
        return NO_PROXY_LIST;
    }
    
    
    /**
     * This method returns the correct proxy(es) based on the supplied URI.
     * @param uri URI of the request
     * @return List of proxies
     * @throws Exception 
     */
    public List<Proxy> getProxies(URI uri) throws Exception {
        if (_mappings.isEmpty() || uri == null) {
            return NO_PROXY_LIST;
        }

        String scheme = uri.getScheme();
        // URI must be either HTTP or HTTPS
        boolean isHttp = "http"
                            .equalsIgnoreCase(scheme);
        boolean isHttps = "https"
                            .equalsIgnoreCase(scheme);
        if (isHttp || isHttps) {
            for (ListIterator lit = _mappings.listIterator(); lit.hasNext();) {
                ProxyMapping pm = (ProxyMapping) lit.next();
                // Unlike select, an exception from the matching mapping propagates to the caller
                // instead of trying later mappings.
                if (pm.getJPattern().matcher(uri.toString()).matches()) {
                    // we have a match, now select the corresponding proxy
                    return pm.select(uri);
                }
            }
        }
        return NO_PROXY_LIST;
    }

    /**
     * Returns null when nothing matches or no credentials can be built.
     */
    public PasswordAuthentication getCredentials(URL url) {
        PasswordAuthentication pa = null;
        if (!_mappings.isEmpty() && url != null) {
            for (ListIterator lit = _mappings.listIterator(); lit.hasNext();) {
                ProxyMapping pm = (ProxyMapping) lit.next();
                // The loop stops at the first matching mapping whose select succeeds, as select
                // does. Any later exception from that mapping is logged and leaves the result null.
                if (pm.getJPattern().matcher(url.toString()).matches()) {
                    boolean selected = false;
                    try {
                        List proxies = pm.select(url.toURI());
                        selected = true;
                        if (proxies != null && !proxies.isEmpty()) {
                            // The mapping's list is assumed to hold HttpProxy objects; otherwise
                            // the cast fails and is logged by the catch.
                            HttpProxy httpProxy = (HttpProxy) proxies.get(0);
                            if (!httpProxy.type().equals(Proxy.Type.DIRECT)) {
                                pa = new PasswordAuthentication(httpProxy.getUsername(),
                                    httpProxy.getPassword().toCharArray());
                            }
                        }
                    } catch (Exception ex) {
                        _logger.warn("proxy credentials lookup failed for url=" + url.toString(), ex);
                    }
                    if (selected) {
                        break;
                    }
                }
            }
        }
        return pa;
    }

    /**
     * There is no action here other than log a warning.
     * @param uri URI of the request
     * @param sa Proxy address
     * @param ioe Exception
     * @exception IllegalArgumentException when null arguments provided
     */
    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        // ProxySelector callers expect IllegalArgumentException for null arguments, so a null is
        // rejected before logging.
        if (uri == null || sa == null || ioe == null) {
            throw new IllegalArgumentException("Arguments can't be null.");
        }
        _logger.warn("Proxy connection failed for url=" + uri.toString(), ioe);
    }

    /**
     * Reinitialize _mappings with the supplied List of new proxy mappings.
     **/
    @SuppressWarnings("unchecked")
    public synchronized void refresh( boolean proxyEnabled, List newProxyMappings) {

        // A null list updates only the enabled flag and keeps the current mappings.
        _proxyEnabled = proxyEnabled;
        if ( newProxyMappings != null )
            _mappings = new CopyOnWriteArrayList( newProxyMappings );
    }


    /**
     * Change the default settings in the JRE so the AG Proxy methods will
     * be called directly when JRE is doing proxy related handling.
     * The default settings include: the default ProxySelector and
     * the default Authenticator.
     */
    private static void plugAGProxyInNetJava() {
        // The guard makes installation happen once: after the first run the saved default is
        // non-null.
        if (_defaultProxySelector == null) {
            _defaultProxySelector = ProxySelector.getDefault();
            // From this point every java.net connection in the JVM asks this selector for proxies
            // and the AG authenticator for credentials.
            ProxySelector.setDefault(getInstance());
            Authenticator.setDefault(HttpProxyAuthenticator.getInstance());
            _isAGProxyUsedInNetJava = true;
        }
    }


    /**
     * Unplug the AG Proxy in JRE when AG Proxy is disabled.
     */
    private static void unplugAGProxyInNetJava() {
        if (_defaultProxySelector != null) {
            // Restores the saved selector and removes any default Authenticator rather than
            // restoring a previous one.
            ProxySelector.setDefault(_defaultProxySelector);
            Authenticator.setDefault(null);
            _isAGProxyUsedInNetJava = false;
        }
    }
}
