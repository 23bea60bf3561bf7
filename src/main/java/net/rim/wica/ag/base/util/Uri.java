/*
 * Holds the parts of a URI and rebuilds a string from them. The component constructor only trims
 * the parts it is given. The parsing constructor uses java.net.URI, which keeps path and query in
 * raw, still percent-encoded form but decodes user info and fragment. toString joins getBase,
 * which URL-encodes scheme, user info and any host that is not a bracketed literal address, with
 * getRelativeUri, which appends path and query unchanged and URL-encodes the fragment.
 */
package net.rim.wica.ag.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class Uri
{
    private String scheme;
    private String userInfo;
    private String host;
    private int    port;
    private String encodedPath;
    private String encodedQuery;
    private String fragment;

    /**
     * Path and query are stored as given and must already be encoded, since getRelativeUri writes
     * them out without encoding.
     */
    public Uri(String scheme, String userInfo, String host, int port, 
               String path, String query, String fragment)
    {
        this.scheme        = (scheme == null ? null : scheme.trim());
        this.userInfo      = (userInfo == null ? null : userInfo.trim());
        this.host          = (host == null ? null : host.trim());
        this.port          = port;
        this.encodedPath   = (path == null ? null : path.trim());
        this.encodedQuery  = (query == null ? null : query.trim());
        this.fragment      = (fragment == null ? null : fragment.trim());
    }

    public Uri(String spec) throws URISyntaxException
    {
        URI uri = new URI(spec == null ? null : spec.trim());
        this.scheme        = uri.getScheme();
        this.userInfo      = uri.getUserInfo();
        this.host          = uri.getHost();
        // java.net.URI reports -1 when no port is written, and getBase then leaves the port out.
        this.port          = uri.getPort();
        this.encodedPath   = uri.getRawPath();
        this.encodedQuery  = uri.getRawQuery();
        this.fragment      = uri.getFragment();
    }

    public String getScheme()
    {
        return scheme;
    }

    public String getUserInfo()
    {
        return userInfo;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getPath()
    {
        return encodedPath;
    }

    public String getQuery()
    {
        return encodedQuery;
    }

    public String getFragment()
    {
        return fragment;
    }

    // Return true if this is an absolute URI (has a non-empty scheme and host).
    public boolean isAbsolute()
    {
        return (scheme != null && scheme.length() > 0 &&
                host   != null && host.length()   > 0);
    }

    public String getBase()
    {
        StringBuffer sb = new StringBuffer();

        // URLEncoder applies form encoding, so characters such as '@' or ':' inside a part become
        // %40 or %3A and spaces become '+'.
        String encodedScheme = encode(scheme);
        if (encodedScheme != null && encodedScheme.length() > 0) {
            sb.append(encodedScheme);
            sb.append(":");
        }

        String encodedHost = (host != null && host.startsWith("[") && host.endsWith("]")
                              ? host : encode(host));
        if (encodedHost != null && encodedHost.length() > 0) {
            sb.append("//");
            String encodedUserInfo = encode(userInfo);
            if (encodedUserInfo != null && encodedUserInfo.length() > 0) {
                sb.append(encodedUserInfo);
                sb.append("@");
            }
            sb.append(encodedHost);
            if (port > 0) {
                sb.append(":");
                sb.append(String.valueOf(port));
            }
        }

        return sb.toString();
    }

    public String getRelativeUri()
    {
        StringBuffer sb = new StringBuffer();
        // An empty or missing path becomes "/", and a relative path gets a leading slash, so "a/b"
        // is written "/a/b".
        if (encodedPath == null || encodedPath.length() == 0) {
            sb.append('/');
        } else {
            if (!encodedPath.startsWith("/")) {
                sb.append('/');
            }
            sb.append(encodedPath);
        }
        if (encodedQuery != null && encodedQuery.length() > 0) {
            sb.append("?");
            sb.append(encodedQuery);
        }
        // The fragment is re-encoded because it is held in decoded form; "sec 1" is written as
        // "#sec+1".
        String encodedFragment = encode(fragment);
        if (encodedFragment != null && encodedFragment.length() > 0) {
            sb.append("#");
            sb.append(encodedFragment);
        }
        
        return sb.toString();
    }

    private String encode(String value)
    {
        String encodedValue = null;
        if (value != null) {
            // UTF-8 is a charset every Java platform must support, so the fallback to the raw
            // value is not expected to run.
            try {
                encodedValue = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                encodedValue = value;
            }
        }
        return encodedValue;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getBase());
        sb.append(getRelativeUri());
        return sb.toString();
    }
}
