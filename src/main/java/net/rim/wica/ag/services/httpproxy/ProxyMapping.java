/*
 * Pairs one URL regular expression with one way of choosing proxies for the URLs it covers: a
 * fixed list parsed from a proxy string, a PAC script, or automatic detection. The constructor
 * validates the regex and configures the chosen source, so a mapping that constructs successfully
 * is ready for select. select returns a fresh list of Proxy objects and wraps every non-direct
 * proxy in HttpProxy with the mapping's credentials. The script cache time, and whether PAC URLs
 * go to AutoProxy or PacProxySelector, are read once from configuration and shared by all
 * mappings. AUTO and PAC mappings configure AutoProxy through static calls rather than through
 * per-instance state.
 */
package net.rim.wica.ag.services.httpproxy;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.log.LogFactory;

import org.apache.commons.logging.Log;

/**
 * This class is used in internal implementation of the Java Proxy Selector API
 *
 */
class ProxyMapping
{
    private String _urlRegExp;
    private String _proxyString;
    private String _username;
    private String _password;
    /**
     * Compiled lazily by getJPattern; the constructor calls it, so a bad regex fails construction.
     */
    private Pattern _jPattern;
    /**
     * True for AUTO and PAC strings; select then consults PacProxySelector or AutoProxy instead of
     * _staticProxies.
     */
    private boolean _isPacOrAutoDetect;
    /**
     * Null for AUTO and PAC mappings. For other strings it is never empty, because parseRawString
     * returns at least NO_PROXY.
     */
    private List<java.net.Proxy> _staticProxies;
    /**
     * Set only for a PAC string when sun_jre_not_allowed is false.
     */
    private PacProxySelector _pacProxySelector;

    /**
     * In minutes, read with default 20 and bounds 5 and 60; passed as minutes to both AutoProxy
     * and PacProxySelector.
     */
    private static int _scriptCacheTime;

    /**
     * Defaults to true, which sends PAC URLs to AutoProxy rather than to PacProxySelector.
     */
    private static boolean _sunJreNotAllowed;


    // Property in the properties file
    private static final String SCRIPT_CACHE_TIME = "script_cache_time";
    private static final int _scriptCacheTimeDflt = 20; // minutes
    private static final int _scriptCacheTimeMin = 5;   // minutes
    private static final int _scriptCacheTimeMax = 60;  // minutes

    // Logging
    private static Log _logger = LogFactory.getLog(ProxyMapping.class);


    static
    {
        // Both settings are read once when the class loads, under the AutoProxy and
        // PacProxySelector classes respectively, so existing mappings keep the values from load
        // time.
        _scriptCacheTime = ConfigManagerUtil.getPropertyAsInt(AutoProxy.class, SCRIPT_CACHE_TIME, _scriptCacheTimeDflt, _scriptCacheTimeMin, _scriptCacheTimeMax);
        _sunJreNotAllowed = ConfigManagerUtil.getPropertyAsBoolean(PacProxySelector.class, "sun_jre_not_allowed", true);
    }


    /**
     * Constructor.
     *
     * @param urlRegEx    The URLExpression
     * @param proxyString This object can either be:
     *                    - a proxy string such as "PROXY host:port;SOCKS host:port" or "DIRECT"
     *                    - "PAC " followed by the PAC url
     *                    - "AUTO"
     *                    A null value is treated as "DIRECT".
     * @param username    To be used to access http and socks proxies
     * @param password    To be used to access http and socks proxies
     * @throws PatternSyntaxException
     * @throws ProxyConfigException
     */
    public ProxyMapping(String urlRegEx, String proxyString, String username, String password) throws PatternSyntaxException, ProxyConfigException, PacException, AutoProxyException
    {
        this._urlRegExp = urlRegEx;
        this._username = username;
        this._password = password;
        // A null string becomes DIRECT, and trimming means " AUTO " also matches AUTO below.
        this._proxyString = proxyString == null ? "DIRECT" : proxyString.trim();
        // Forces compilation now, so a bad regex throws PatternSyntaxException (or
        // NullPointerException for a null expression) from the constructor, and refreshProxies
        // skips the entry.
        getJPattern(); // Compile rule to verify validity
        if (_proxyString.equals("AUTO"))
        {
            _isPacOrAutoDetect = true;
            // AUTO passes no script URL to AutoProxy.
            AutoProxy.setAutoConfigURL(null, _scriptCacheTime);
        }
        else if (_proxyString.startsWith("PAC "))
        {
            _isPacOrAutoDetect = true;
            // Drops the four characters of "PAC "; any further leading spaces stay in pacUrl.
            String pacUrl = _proxyString.substring(4);
            if (_sunJreNotAllowed)
            {
                AutoProxy.setAutoConfigURL(pacUrl, _scriptCacheTime);
            }
            else
            {
                _pacProxySelector = new PacProxySelector(pacUrl, _scriptCacheTime);
            }
        }
        else
        {
            _isPacOrAutoDetect = false;
            _staticProxies = new ArrayList<java.net.Proxy>();
            // -1 is passed because this mapping has no array position; parse errors propagate out
            // of the constructor.
            List<java.net.Proxy> jProxies = ProxyString.parseRawString(_proxyString, -1);
            ListIterator lit = jProxies.listIterator();
            while (lit.hasNext())
            {
                java.net.Proxy p = (java.net.Proxy) lit.next();
                if (p.type() == Proxy.Type.DIRECT)
                {
                    // Direct entries stay NO_PROXY instead of being wrapped, so no credentials are
                    // attached to them.
                    _staticProxies.add(Proxy.NO_PROXY);
                }
                else
                {
                    // Each HTTP or SOCKS proxy is rebuilt as an HttpProxy carrying this mapping's
                    // username and password.
                    java.net.Proxy h = new HttpProxy(p.type(), p.address(), username, password);
                    _staticProxies.add(h);
                }
            }
        }

    }

    /**
     * Get the regular expression associated with this mapping.
     *
     * @return
     */
    public String getURLRegExpr()
    {
        return _urlRegExp;
    }

    /**
     * Get the Java Pattern object for this expression.
     *
     * @return
     * @throws PatternSyntaxException
     */
    public Pattern getJPattern() throws PatternSyntaxException
    {
        // Compiled on first use; later calls reuse the same Pattern.
        if (_jPattern == null)
        {
            _jPattern = Pattern.compile(_urlRegExp);
        }
        return _jPattern;
    }

    /**
     * Get String.
     *
     * @return
     */
    @Override
    public String toString()
    {
        // Renders "regex,proxyString" and leaves either side empty when it is null, for example
        // ".*,DIRECT".
        StringBuffer result = new StringBuffer();
        if (this._urlRegExp != null)
        {
            result.append(_urlRegExp);
        }
        result.append(",");
        if (this._proxyString != null)
        {
            result.append(_proxyString);
        }
        return result.toString();
    }

    /**
     * Selects the appropriate connection
     */
    public List<java.net.Proxy> select(URI uri) throws Exception
    {

        // If static proxy mapping
        if (_staticProxies != null && !_staticProxies.isEmpty())
        {
            // Returns a copy so callers cannot change the stored list.
            return new ArrayList<java.net.Proxy>(_staticProxies);
        }
        // Attempting PAC or auto detect
        else if (_isPacOrAutoDetect)
        {
            List<java.net.Proxy> pacProxies = new ArrayList<java.net.Proxy>();
            List<java.net.Proxy> jProxies = null;

            if (_pacProxySelector != null)
            {
                // PacProxySelector already produces NO_PROXY or plain proxies; the loop below adds
                // the credentials.
                jProxies = _pacProxySelector.select(uri);
            }
            else
            {
                // AutoProxy's answer is parsed as a host:port list, and parseW32String never
                // returns null.
                jProxies = ProxyString.parseW32String(AutoProxy.getProxyForUrl(uri.toString()));
            }
            if (jProxies != null)
            {
                ListIterator lit = jProxies.listIterator();
                while (lit.hasNext())
                {
                    java.net.Proxy p = (java.net.Proxy) lit.next();
                    if (p.type() == Proxy.Type.DIRECT)
                    {
                        pacProxies.add(Proxy.NO_PROXY);
                    }
                    else
                    {
                        java.net.Proxy h = new HttpProxy(p.type(), p.address(), _username, _password);
                        pacProxies.add(h);
                    }
                }
                return pacProxies;
            }
        }
        // Nothing to return on PAC / Auto detect failure
        List result = new ArrayList<Proxy>();
        // Reached when there are neither static proxies nor a PAC/AUTO source, answering a single
        // direct connection.
        result.add(Proxy.NO_PROXY);
        return result;
    }
}
