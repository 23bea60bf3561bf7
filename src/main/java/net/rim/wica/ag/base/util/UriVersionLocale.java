/*
 * Key made of a URI, a version and a locale, any of which may be null, with no setters. equals
 * compares all three with null-safe matching, and hashCode combines their hashes. Two keys with
 * the same three strings therefore share a hash and compare equal.
 */
package net.rim.wica.ag.base.util;

public class UriVersionLocale
{
    private String _uri;
    private String _version;
    private String _locale;

    public UriVersionLocale(String uri, String version, String locale)
    {
        _uri     = uri;
        _version = version;
        _locale  = locale;
    }

    public String getUri()
    {
        return _uri;
    }

    public String getVersion()
    {
        return _version;
    }

    public String getLocale()
    {
        return _locale;
    }

    public String toString()
    {
        // Null parts print as "null", e.g. "u:1.0:null".
        return (_uri+":"+_version+":"+_locale);
    }

    public int hashCode()
    {
        // XOR makes swapped values collide, e.g. ("a","b",null) and ("b","a",null), but equals
        // still tells them apart.
        return ( (_uri     == null ? 0 : _uri.hashCode())
               ^ (_version == null ? 0 : _version.hashCode())
               ^ (_locale  == null ? 0 : _locale.hashCode()) );
    }

    public boolean equals(Object o)
    {
        boolean equal = false;
        if (o != null && o instanceof UriVersionLocale) {
            UriVersionLocale other = (UriVersionLocale)o;
            boolean urisEqual     = ((_uri == null && other._uri == null) ||
                                     (_uri != null && _uri.equals(other._uri)));
            boolean versionEqual  = ((_version == null && other._version == null) ||
                                     (_version != null && _version.equals(other._version)));
            boolean localesEqual  = ((_locale == null && other._locale == null) ||
                                     (_locale != null && _locale.equals(other._locale)));
            equal = urisEqual && versionEqual && localesEqual;
        }
        return equal;
    }
}
