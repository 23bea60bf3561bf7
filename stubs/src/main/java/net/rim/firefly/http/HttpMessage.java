/*
 * Part of the stand-in for the outside HTTP library (net.rim.firefly, which can't be had): the
 * headers and body that HttpRequest and HttpResponse both carry.
 */
package net.rim.firefly.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Headers (names compared without case) and a body (never null).
 */
abstract class HttpMessage
{
    private final Map<String, List<String>> _headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    private byte[] _body = new byte[0];

    /**
     * Adds a value to a header, keeping the values it has.
     */
    public void addHeader(String name, String value)
    {
        List<String> values = _headers.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            _headers.put(name, values);
        }
        values.add(value);
    }

    /**
     * Sets a header to one value, replacing the values it has.
     */
    public void setHeader(String name, String value)
    {
        _headers.remove(name);
        addHeader(name, value);
    }

    /**
     * @return the first value of the header, or null if there is none
     */
    public String getHeader(String name)
    {
        List<String> values = _headers.get(name);
        return values == null ? null : values.get(0);
    }

    /**
     * @return the body; empty, not null, when there is none
     */
    public byte[] getBody()
    {
        return _body;
    }

    public void setBody(byte[] body)
    {
        _body = body == null ? new byte[0] : body;
    }

    List<String> getHeaders(String name)
    {
        List<String> values = _headers.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    Map<String, List<String>> getHeaders()
    {
        return _headers;
    }
}
