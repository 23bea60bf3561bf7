/*
 * Runs the HTTP proxy service as a lazily created singleton. On start it initializes the stored
 * proxy configuration, builds one ProxyMapping per stored HttpProxyInfo entry and hands the list
 * to the shared HttpProxySelector. The selector is enabled only when at least one mapping was
 * built. setAllHttpProxies stores a new set of entries and repeats the same rebuild. getProxies
 * answers per-URL lookups from that selector and returns null whenever the caller should connect
 * directly. handleStart must run before getProxies, because _agProxySelector is assigned only
 * there.
 */
package net.rim.wica.ag.services.httpproxy;

import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.NetworkMgr;

import org.apache.commons.logging.Log;

/**
 * Proxy service implementation.
 *
 *
 */
class HttpProxyServiceImpl extends AbstractManagedService implements HttpProxyService
{
    /**
     * Created by getInstance; nothing in getInstance runs handleStart, so starting the service is
     * a separate step.
     */
    private static HttpProxyService _instance;
    private static Log _logger = LogFactory.getLog(HttpProxyServiceImpl.class);
    // Service name.
    private static String SERVICE_NAME = "HttpProxyService";
    /**
     * Assigned in handleStart and dereferenced by getProxies when proxying is enabled, so
     * handleStart must have run first.
     */
    private static HttpProxySelector _agProxySelector;

    /**
     * Service startup
     *
     * @throws Exception - if unable to initialize the service
     */
    @Override
    public void handleStart() throws Exception
    {
        try
        {
            // Runs before refreshProxies, which reads the entries back through
            // HttpProxyInfo.getAllHttpProxies.
            HttpProxyInfo.init();
            _agProxySelector = HttpProxySelector.getInstance();
            refreshProxies();
        }
        catch (AGException ex)
        {
            // Logged with the init error code and rethrown, so a failed start still reaches the
            // caller of handleStart.
            _logger.warn(ErrorCode.HTTP_PROXY_INIT, ex);
            throw ex;
        }
    }

    /**
     * Service termination
     *
     * @throws Exception
     */
    @Override
    public void handleStop() throws Exception
    {
    }

    /**
     * Returns the service name.
     *
     * @return Service name.
     */
    @Override
    public String getServiceName()
    {
        return SERVICE_NAME;
    }

    /**
     * Gets the singleton.
     *
     * @return Reference to the singleton.
     */
    public static synchronized HttpProxyService getInstance()
    {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance.
        if (_instance == null)
        {
            _instance = new HttpProxyServiceImpl();
        }
        return _instance;
    }

    /**
     * Rebuilds the proxy mappings from all stored http proxies and refreshes
     * the proxy selector. Invalid entries are logged and skipped.
     *
     * @throws AGException
     */
    private void refreshProxies() throws AGException
    {
        List<HttpProxyInfo> proxies = HttpProxyInfo.getAllHttpProxies();
        // Collects only the entries whose ProxyMapping constructor succeeded.
        List proxyMappings = new ArrayList<ProxyMapping>();
        for (HttpProxyInfo proxyInfo : proxies)
        {
            try
            {
                // The constructor compiles the URL regex, parses the proxy string and, for PAC or
                // AUTO entries, configures the script source. A failure in any of these lands in
                // the catch below.
                ProxyMapping pm = new ProxyMapping(
                        proxyInfo.getUrlRegExpression(),
                        proxyInfo.getProxyString(),
                        proxyInfo.getUser(), proxyInfo.getPassword());
                proxyMappings.add(pm);
            }
            catch (Exception e)
            {
                // One bad entry is logged with its URL expression and proxy string and then
                // skipped, so the others still take effect. For example, three stored entries with
                // one invalid regex leave two mappings.
                LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.HTTP_PROXY_IGNORED);
                logMsg.addParm(ErrorCode.PARM_URL, proxyInfo.getUrlRegExpression());
                logMsg.addParm(ErrorCode.PARM_VALUE, proxyInfo.getProxyString());
                _logger.warn(logMsg, e);

            }
        }
        // The enabled flag is derived from the result. Zero valid mappings disables proxying
        // entirely; otherwise the selector gets every mapping in the order getAllHttpProxies
        // returned them.
        HttpProxySelector.getInstance().refresh(!proxyMappings.isEmpty(), proxyMappings);

        // Logs either the disabled or the enabled code, matching the flag just passed to the
        // selector.
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.HTTP_PROXY_SERVICE,
                proxyMappings.isEmpty() ? ErrorCode.HTTP_PROXY_DISABLED : ErrorCode.HTTP_PROXY_ENABLED);
        _logger.info(logMsg);
    }

    /**
     * Sets All the HttpProxyInfo.
     *
     * @param httpProxies
     * @throws ProxyConfigException
     */
    @Override
    public void setAllHttpProxies(HttpProxyInfo[] httpProxies) throws ProxyConfigException
    {
        // Storage happens first, because refreshProxies rebuilds from what getAllHttpProxies reads
        // back.
        HttpProxyInfo.setAllHttpProxies(httpProxies);
        try
        {
            refreshProxies();
        }
        catch (AGException ex)
        {
            _logger.warn(ErrorCode.HTTP_PROXY_INIT, ex);
            throw new ProxyDBAccessException(ex);
        }
    }

    /**
     * Gets the HttpProxyInfo's who's user, regexpr and priority match the parameters.
     *
     * @param urlRegExpression
     * @param user
     * @param priority
     * @param description
     * @return
     * @throws ProxyDBAccessException
     */
    @Override
    public List<HttpProxyInfo> getHttpProxies(String urlRegExpression, String user, int priority, String description) throws ProxyDBAccessException
    {
        // Delegates directly; matching on the four parameters happens in HttpProxyInfo.
        return HttpProxyInfo.getHttpProxies(urlRegExpression, user, priority, description);
    }

    /**
     * Return the proxy object associated with this targetURL.
     * Null will be returned if:
     * - URL is for local Network
     * - Proxy disabled
     * - Proxy does not apply to this targetURL
     *
     * @param targetURL
     * @return
     */
    @Override
    public List<Proxy> getProxies(URL targetURL)
    {
        // null is the result that means "connect directly"; a non-null list is passed through as
        // the selector returned it.
        List<Proxy> proxies = null;

        // Are we trying to access an internal host?
        if (NetworkMgr.getInstance().isLocalHost(targetURL.getHost()))
        {
            // The local host check comes first, so local hosts never consult the selector, even
            // when proxying is enabled.
            return proxies; // Will return null
        }
        // Is Proxy enabled?
        if (HttpProxySelector.isProxyEnabled())
        {
            try
            {
                // If toURI or the selector throws, proxies stays null and the URL is treated as
                // direct.
                proxies = _agProxySelector.getProxies(targetURL.toURI());
            }
            catch (Exception ex)
            {
            }

            // A direct connection as first choice is reported as no proxy
            if (proxies != null && !proxies.isEmpty() && proxies.get(0).type().equals(Proxy.Type.DIRECT))
            {
                // Only the first element is checked. [DIRECT, HTTP p:8080] becomes null, while
                // [HTTP p:8080, DIRECT] is returned unchanged.
                proxies = null;
            }
        }
        return proxies;
    }

}
