/*
 * Stand-in for the outside HTTP library's HttpMethod (net.rim.firefly, which can't be had): the
 * request methods, one instance each, so that callers compare them with ==.
 */
package net.rim.firefly.http;

import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request method.
 */
public final class HttpMethod
{
    private static final Map<String, HttpMethod> METHODS = new HashMap<String, HttpMethod>();

    public static final HttpMethod GET = define("GET");
    public static final HttpMethod POST = define("POST");
    public static final HttpMethod PUT = define("PUT");
    public static final HttpMethod DELETE = define("DELETE");
    /** WebDAV's "make collection". */
    public static final HttpMethod MKCOL = define("MKCOL");

    private final String _name;

    private HttpMethod(String name)
    {
        _name = name;
    }

    private static HttpMethod define(String name)
    {
        HttpMethod method = new HttpMethod(name);
        METHODS.put(name, method);
        return method;
    }

    /**
     * @param name a method name as it appears in a request line, e.g. "POST"
     * @return the method of that name, or null if it is not one of the constants
     */
    public static HttpMethod getMethodByName(String name)
    {
        return METHODS.get(name);
    }

    /**
     * The method of a received request: one of the constants, or for any other name an instance
     * that equals none of them.
     */
    static HttpMethod forRequest(String name)
    {
        HttpMethod method = getMethodByName(name);
        return method != null ? method : new HttpMethod(name);
    }

    public String getName()
    {
        return _name;
    }

    @Override
    public String toString()
    {
        return _name;
    }
}
