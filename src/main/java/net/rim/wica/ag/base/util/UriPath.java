/*
 * Splits a path on '/' into a list that keeps each slash as its own entry and stores every segment
 * URL-encoded. getSpec joins the entries back together, decoding the segments.
 */
package net.rim.wica.ag.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class UriPath
{
    private final List<String> _pathParts = new LinkedList<String>();

    public UriPath(String spec)
    {
        // A null or empty spec leaves the list empty, and getSpec then returns an empty string.
        if (spec != null && spec.length() > 0) {
            // Returning the delimiters keeps repeated and trailing slashes: "a//b/" gives [a, /,
            // /, b, /].
            StringTokenizer tokenizer = new StringTokenizer(spec, "/", true);
            while (tokenizer.hasMoreTokens()) {
                String   pathPart = tokenizer.nextToken();
                if ("/".equals(pathPart)) {
                    _pathParts.add("/");
                } else {
                    _pathParts.add(encode(pathPart));
                }
            }
        }
    }

    public String getSpec()
    {
        StringBuffer sb = new StringBuffer();
        for (String pathPart : _pathParts) {
            if ("/".equals(pathPart)) {
                sb.append('/');
            } else {
                // Decoding undoes the constructor's encoding, so "a b/c" is stored as [a+b, /, c]
                // and rebuilt as "a b/c".
                String decodedPathPart = decode(pathPart);
                if (decodedPathPart != null) {
                    sb.append(decodedPathPart);
                }
            }
        }
        return sb.toString();
    }

    private String decode(String value)
    {
        String decodedValue = null;
        if (value != null) {
            try {
                decodedValue = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                decodedValue = value;
            }
        }
        return decodedValue;
    }

    private String encode(String value)
    {
        String encodedValue = null;
        if (value != null) {
            try {
                encodedValue = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                encodedValue = value;
            }
        }
        return encodedValue;
    }

}
