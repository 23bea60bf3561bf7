/*
 * Resolves proxies for a URI by running a proxy auto-config script through the com.sun.deploy auto
 * proxy handler. The static block chooses the platform service, and the constructor takes the
 * handler from it, points the handler at the script URL and loads the script once. select reloads
 * the script whenever the cache time has elapsed, asks the handler for proxy entries and converts
 * each entry into a java.net.Proxy. Without a script URL or a handler, select always answers a
 * single direct connection. select is synchronized, so reloads and lookups on one instance never
 * overlap.
 */
package net.rim.wica.ag.services.httpproxy;

import com.sun.deploy.net.proxy.ProxyHandler;
import com.sun.deploy.services.Service;
import com.sun.deploy.services.ServiceManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

class PacProxySelector
{
    private String _urlPac;
    /**
     * Cache lifetime in milliseconds, converted from minutes in the constructor; a negative value
     * disables reloading in select.
     */
    private int _scriptCacheTime;
    /**
     * Updated after each successful handler init and compared with the current time in select.
     */
    private long _lastScriptReloadTime; // Milliseconds since Jan 1, 1970

    // Handle to retrieved proxy-related information
    private ProxyHandler _proxyHandler = null;
    /**
     * Holds the script URL and the automatic configuration type, and is reused unchanged on every
     * reload.
     */
    private com.sun.deploy.net.proxy.BrowserProxyInfo _browserProxyInfo;

    // Logging
    private static Log _logger = LogFactory.getLog(PacProxySelector.class);


    // Set the proper Sun service (platform type id) to retrieve PAC
    static
    {
        // Runs once when the class loads, before any instance is built, choosing the service id by
        // whether the OS name contains "Windows".
        if (System.getProperty("os.name").indexOf("Windows") != -1)
        {
            ServiceManager.setService(33024);
        }
        else
        {
            ServiceManager.setService(36864);
        }
    }

    public PacProxySelector(String urlPac, int scriptCacheTime) throws PacException
    {
        // For example, 20 minutes becomes 1200000 ms. The product is an int; ProxyMapping passes
        // values read with bounds 5 and 60, which stay well inside range.
        _scriptCacheTime = scriptCacheTime * 60000; // Conversion minutes to milliseconds
        _urlPac = urlPac;
        // A null or blank URL leaves _proxyHandler null, so select returns only NO_PROXY.
        if (urlPac != null && urlPac.trim().length() > 0)
        {
            try
            {
                // Retrieving the ProxyHandler
                Service serviceManager = ServiceManager.getService();
                // When the service offers no auto proxy handler, construction still succeeds and
                // the instance behaves as direct.
                _proxyHandler = serviceManager.getAutoProxyHandler();
                if (_proxyHandler != null)
                {
                    // Configuring BrowserProxyInfo
                    _browserProxyInfo = new com.sun.deploy.net.proxy.BrowserProxyInfo();
                    _browserProxyInfo.setAutoConfigURL(urlPac);
                    // Proxy type 2: automatic configuration
                    _browserProxyInfo.setType(2);

                    // Loading script now.
                    reload();
                }
            }
            catch (Exception e)
            {
                // Any failure here, including a PacException from the first reload, is rethrown as
                // a PacException that carries only the message.
                throw new PacException(e.getLocalizedMessage());
            }
        }
    }


    /**
     * Reload Proxy Script
     *
     * @throws PacException
     */
    private void reload() throws PacException
    {
        try
        {
            // Re-initializing the handler with the same BrowserProxyInfo is the reload step. The
            // timestamp moves only on success, so after a failure the next select tries again.
            _proxyHandler.init(_browserProxyInfo);
            _lastScriptReloadTime = System.currentTimeMillis();
        }
        catch (com.sun.deploy.net.proxy.ProxyConfigException e)
        {
            // The log line appends the PAC URL and the handler's message to the standard
            // load-error message before rethrowing.
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.PAC_FILE_LOAD_ERR);
            _logger.warn(logMsg.toString() + _urlPac + " " + e.getLocalizedMessage());
            throw new PacException(e.getLocalizedMessage());
        }
    }


    /**
     * @return PAC URL.
     */
    public String getUrl()
    {
        return _urlPac;
    }


    /**
     * Select the list of proxies to use for the given URI
     *
     * @param uri The URI that a connection must be established to.
     * @return A <tt>List</tt> of <tt>Proxy</tt> objects for the given URI
     * @throws PacException
     */
    public synchronized List<Proxy> select(URI uri) throws PacException
    {
        // Filled from the handler's entries; it is never returned empty because of the fallback at
        // the end.
        List<Proxy> result = new ArrayList<Proxy>();
        // If the PAC file is invalid, always send direct connection.
        if (_proxyHandler != null)
        {
            try
            {
                // Reloading script if cache has expired
                if (_scriptCacheTime >= 0 && System.currentTimeMillis() - _lastScriptReloadTime > _scriptCacheTime)
                {
                    reload();
                }
                // uri.toURL fails for URIs that are not absolute or whose scheme has no handler;
                // that failure lands in the catch and becomes a PacException.
                com.sun.deploy.net.proxy.ProxyInfo[] proxiesInfo = _proxyHandler.getProxyInfo(uri.toURL());

                if (proxiesInfo != null)
                {
                    for (int i = 0; i < proxiesInfo.length; i++)
                    {
                        String httpHost = proxiesInfo[i].getProxy();
                        int httpPort = proxiesInfo[i].getPort();
                        String socksHost = proxiesInfo[i].getSocksProxy();
                        int socksPort = proxiesInfo[i].getSocksPort();

                        // Set the type of proxy.
                        if (httpHost == null && socksHost == null)
                        {
                            // An entry that names neither an HTTP nor a SOCKS host means a direct
                            // connection.
                            result.add(Proxy.NO_PROXY);
                        }
                        else
                        {
                            // if http proxy is set and there is a port number configured
                            if (httpHost != null && httpPort != -1)
                            {
                                // HTTP is preferred when both are usable, so each entry yields at
                                // most one Proxy.
                                result.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpHost, httpPort)));
                            }
                            // We only need to proceed with socks if there is something to add (not already in http)
                            else
                            {
                                // If socks proxy is set and there is a port number configured
                                if (socksHost != null && socksPort != -1)
                                {
                                    // An entry whose hosts are set but whose ports are -1 adds
                                    // nothing, neither a direct connection nor a proxy.
                                    result.add(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(socksHost, socksPort)));
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // A failure during reload or lookup aborts the whole selection, so no partial list
                // is returned.
                LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.HTTP_PROXY_SERVICE, ErrorCode.PAC_FILE_SELECT_ERR);
                _logger.warn(logMsg.toString() + _urlPac);
                throw new PacException(e.getLocalizedMessage());
            }
        }
        if (result.isEmpty())
        {
            // Guarantees a non-empty result, for example when there is no handler or every entry
            // lacked a port.
            result.add(Proxy.NO_PROXY);
        }
        return result;
    }


    /**
     * Called to indicate that a connection could not be established
     * to a proxy/socks server.
     *
     * @param uri The URI that the proxy at sa failed to serve.
     * @param sa  The socket address of the proxy/SOCKS server
     * @param ioe The I/O exception which was thrown when the connection failed.
     */
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
    {
    }

}
