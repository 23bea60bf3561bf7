/*
 * Turns textual proxy settings into lists of java.net.Proxy. parseRawString strictly validates
 * semicolon-separated DIRECT, PROXY and SOCKS segments and throws a ProxyConfigException subtype
 * at the first bad segment. parseW32String leniently reads a host:port list and drops what it
 * cannot parse. Both methods always return a non-empty list, falling back to a single NO_PROXY, so
 * callers can iterate without null checks.
 */
package net.rim.wica.ag.services.httpproxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.base.log.LogFactory;

import org.apache.commons.logging.Log;

/**
 * This class provide a utility to parse proxy string.
 *
 */
public class ProxyString
{
    // Proxy string delimeters
    private static final String PROXY_STRING_DELIMETER = ";";
    // Proxy host / port delimeter
    private static final char PROXY_HOST_PORT_DELIMETER = ':';
    // Logging
    private static final Log _logger = LogFactory.getLog(ProxyString.class);

    /**
     * Parse the proxy disposition setting string in accordance with
     * the following syntax:
     * - "DIRECT" -> Proxy.Type.DIRECT
     * - "PROXY host:port" -> Proxy.Type.HTTP, SocketAddress(host,port)
     * - "SOCKS host:port" -> Proxy.Type.SOCKS, SocketAddress(host,port)
     * - "PROXY host1:port1;PROXY host2:port2" -> 2 Proxy objects.
     * etcetera...
     * Note: DIRECT can only appear first and no proxy may follow it;
     * "DIRECT;PROXY host:port" is rejected.
     * Warning: we don't do any validation on the host name.
     */
    public static List<java.net.Proxy> parseRawString(String proxyString, int arrayIndex) throws ProxyConfigException
    {
        List<java.net.Proxy> result = new ArrayList<java.net.Proxy>();
        // Ignore null strings
        if (proxyString != null)
        {
            // "PROXY a:80;SOCKS b:1080" yields two segments. Trailing empty segments are dropped
            // by String.split, while an empty middle segment from ";;" is rejected below as
            // neither PROXY nor SOCKS.
            String[] proxies = proxyString.split(PROXY_STRING_DELIMETER);
            boolean hasDirect = false;
            // For each proxy
            for (int i = 0; i < proxies.length; i++)
            {
                String portion = proxies[i];
                portion = portion.trim();
                // Treat direct
                if (portion.startsWith("DIRECT"))
                {
                    // The prefix test uses startsWith, so any segment beginning with DIRECT counts
                    // as direct.
                    hasDirect = true;
                    // Direct must be the first entry.
                    if (i != 0)
                    {
                        // For example, "PROXY a:80;DIRECT" fails here at i = 1.
                        throw new ProxyInvalidRuleDirectProxyException(arrayIndex, proxyString);
                    }
                    result.add(Proxy.NO_PROXY);
                }
                // Treat proxies
                else
                {
                    // Verifying format for PROXY or SOCKS
                    boolean isHttpProxy = portion.startsWith("PROXY ");
                    // Both prefixes include the trailing space, so the host starts at index 6 in
                    // either case, and "PROXYa:80" fails this check.
                    boolean isSocksProxy = portion.startsWith("SOCKS ");
                    // Neither PROXY nor SOCKS?
                    if (!isHttpProxy && !isSocksProxy)
                    {
                        // This error records the segment index i rather than arrayIndex.
                        throw new ProxyInvalidRuleDirectCombinationException(i, "Invalid Proxies setting after DIRECT: " + proxyString);
                    }
                    else
                    {
                        // String verification: verify host and port
                        int posColon = portion.indexOf(PROXY_HOST_PORT_DELIMETER, 6);
                        // Host / Port pair not found.
                        if (posColon == -1)
                        {
                            // A segment with no colon after its prefix is rejected.
                            throw new ProxyInvalidStringException(i, "invalid proxy string:" + proxyString);
                        }
                        // Only the first colon after the prefix splits host from port. In "PROXY
                        // a:80", posColon is 7, host is "a" and port is "80"; "PROXY a:b:80" gives
                        // port "b:80", which fails parseInt.
                        String host = portion.substring(6, posColon);
                        String port = portion.substring(posColon + 1);
                        // Disallow PROXY once DIRECT was defined.
                        if (hasDirect)
                        {
                            // A proxy after a leading DIRECT, such as "DIRECT;PROXY a:80", is
                            // rejected here at i = 1, after its format has passed.
                            throw new ProxyInvalidRuleDirectProxyException(arrayIndex, proxyString);
                        }
                        else
                        {
                            try
                            {
                                // Ports outside 0..65535 pass parseInt but make InetSocketAddress
                                // throw IllegalArgumentException, which this catch also
                                // handles.
                                int iPort = Integer.parseInt(port);
                                result.add(new java.net.Proxy(isHttpProxy ? Proxy.Type.HTTP : Proxy.Type.SOCKS, new InetSocketAddress(host, iPort)));
                            }
                            catch (IllegalArgumentException e)
                            {
                                throw new ProxyInvalidStringException(i, "invalid proxy string:" + proxyString);
                            }
                        }
                    }
                }
            }
        }
        if (result.isEmpty())
        {
            // Reached for null input or a string made only of semicolons, which splits into no
            // segments.
            result.add(Proxy.NO_PROXY);
        }
        return result;
    }


    /**
     * Parse the proxy disposition setting string in accordance with
     * the following syntax.
     * - "proxy_host1:port1; proxy_host2:port2"
     * - "proxy_host1:port1 proxy_host2:port2"
     *
     * Warning: we don't do any validation on the host name.
     */
    public static List<Proxy> parseW32String(String proxyString)
    {
        List<Proxy> result = new ArrayList<Proxy>();
        // Ignore null and empty strings
        if (proxyString != null)
        {
            // A space is the default separator, and any semicolon switches the split to
            // semicolons; trim then removes spaces around each entry. For example, "a:80; b:81"
            // gives two HTTP proxies.
            String delimiter = " ";
            // If it contains ; then delimeter is one of those
            if (proxyString.contains(PROXY_STRING_DELIMETER))
            {
                delimiter = PROXY_STRING_DELIMETER;
            }
            String[] proxies = proxyString.split(delimiter);
            // For each proxy
            for (int i = 0; i < proxies.length; i++)
            {
                String portion = proxies[i];
                portion = portion.trim();
                {
                    // String verification: Looking for host and port.
                    int posColon = portion.indexOf(PROXY_HOST_PORT_DELIMETER);
                    // Host / Port pair found.
                    if (posColon != -1)
                    {
                        // Every entry becomes an HTTP proxy split at its first colon, so "h:8080"
                        // gives host h and port 8080; entries without a colon are skipped.
                        String host = portion.substring(0, posColon);
                        String port = portion.substring(posColon + 1);
                        try
                        {
                            // A non-numeric port drops just that entry. Ports outside 0..65535
                            // make InetSocketAddress throw IllegalArgumentException, which also
                            // drops just that entry.
                            result.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port))));
                        }
                        catch (IllegalArgumentException e)
                        {
                            // Ignore proxy on invalid port
                        }
                    }
                }
            }
        }
        if (result.isEmpty())
        {
            // Null input or nothing parseable yields a single direct connection.
            result.add(Proxy.NO_PROXY);
        }
        return result;
    }
}
