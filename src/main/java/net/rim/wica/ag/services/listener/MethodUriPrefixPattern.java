/*
 * Describes a group of HTTP requests by a URI prefix and an optional method, matched by plain
 * string prefix and by identity of the HttpMethod. A pattern with no method matches every method
 * for its prefix. equals and hashCode use both fields, so patterns can serve as keys in hash-based
 * collections.
 */
package net.rim.wica.ag.services.listener;

import net.rim.firefly.http.HttpMethod;

/**
 * This class defines a pattern used to describe a set of HTTP requests.
 */
public class MethodUriPrefixPattern {

    /**
     * The HTTP method of the pattern. Can be <code>null</code>.
     */
    private HttpMethod _method;

    /**
     * The URI prefix of the pattern.
     */
    private String _uriPrefix;

    /**
     * Constructs an URI pattern.
     * @param uriPrefix
     *            the URI prefix of the pattern
     */
    public MethodUriPrefixPattern(String uriPrefix) {
        // Leaves _method null, so this pattern accepts any non-null method.
        _uriPrefix = uriPrefix;
    }

    /**
     * Constructs an URI pattern.
     * @param method
     *            the HTTP method of the pattern
     * @param uriPrefix
     *            the URI prefix of the pattern
     */
    public MethodUriPrefixPattern(HttpMethod method, String uriPrefix) {
        _uriPrefix = uriPrefix;
        _method = method;
    }

    /**
     * Returns the URI Prefix associated with this MethodUriPrefixPattern.
     * @return the URI Prefix
     */
    public String getUriPrefix() {
        return _uriPrefix;
    }

    /**
     * Returns the HTTP method associated with this MethodUriPrefixPattern, or <code>null</code> if none.
     * @return the HTTP method
     */
    public HttpMethod getMethod() {
        return _method;
    }

    /**
     * Checks whether a given HTTP method and URI matches this HTTP method and URI pattern
     * @param method
     *            the HTTP method
     * @param uri
     *            the URI
     * @return <code>true</code> if the attributes of this pattern specify the same URI and HTTP method, 
     *         <code>false</code> otherwise
     */
    public boolean match(HttpMethod method, String uri) {
        // A request matches only if its URI and method are both non-null and the URI starts with
        // the prefix; for example, a pattern with prefix "/admin" and no method matches GET
        // "/admin/users" but not GET "/adm", and an empty prefix matches every URI.
        return (uri != null && _uriPrefix != null && uri.startsWith(_uriPrefix))
                && (method != null && (_method == null || method == _method));
    }

    /**
     * Determines if this MethodUriPrefixPattern object has the same URIPrefix and HTTPMethod as the other MethodUriPrefixPattern
     * object.
     * 
     * @param o
     *            the <code>Object</code> to compare to
     * @return <code>true</code> if the two URIPrefix and HTTPMethod match
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;

        if (o != null && o instanceof MethodUriPrefixPattern) {
            MethodUriPrefixPattern ar = (MethodUriPrefixPattern) o;
            // Methods are compared by reference, so two patterns are equal only when they hold the
            // same HttpMethod instance or both have none, and two null prefixes count as equal.
            equal = (_uriPrefix == null && ar._uriPrefix == null
                    || _uriPrefix != null && _uriPrefix.equals(ar._uriPrefix))
                    && (_method == null && ar._method == null || _method == ar._method);
        }

        return equal;
    }

    /**
     * Returns a hash code for this MethodUriPrefixPattern object.
     * @return the hash code
     */
    @Override
    public int hashCode() {
        int uriPrefixHash = (_uriPrefix == null) ? 0 : _uriPrefix.hashCode();
        int methodHash = (_method == null) ? 0 : _method.hashCode();

        // XOR of the two hashes, with 0 for a null field; equal patterns hold the same method
        // instance and equal prefixes, so they always hash alike.
        return uriPrefixHash ^ methodHash;
    }
}
