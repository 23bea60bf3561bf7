/*
 * Parses, builds and serializes a URI query string as an ordered list of name/value parameters.
 * Parsing splits on '&' and then on the first '=', decoding each part, and getSpec re-encodes the
 * parameters and joins them. Parameters keep insertion order and duplicates are allowed. Lookups
 * by name therefore return either the first non-empty value or all of them. The nested parameter
 * class does the decoding and encoding for each pair.
 */
package net.rim.wica.ag.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UriQuery
{
    private final List<UriQueryParameter> _params;

    public UriQuery()
    {
        _params = new LinkedList<UriQueryParameter>();
    }

    public UriQuery(String spec)
    {
        _params = new LinkedList<UriQueryParameter>();
        if (spec != null && spec.length() > 0) {
            // Empty pieces are skipped, so "a=1&&b=2&" yields two parameters.
            String[] paramSpecs = spec.split("&");
            for (String paramSpec : paramSpecs) {
                if (paramSpec != null && paramSpec.length() > 0) {
                    _params.add(new UriQueryParameter(paramSpec));
                }
            }
        }
    }

    public UriQuery(List<UriQueryParameter> params)
    {
        _params = new LinkedList<UriQueryParameter>();
        addParams(params);
    }

    /**
     * Null or empty names are ignored; the value may be null.
     */
    public void addParam(String name, String value)
    {
        if (name != null && name.length() > 0) {
            _params.add(new UriQueryParameter(name, value));
        }
    }

    /**
     * Null list entries are skipped. The parameter objects are added by reference, so they are
     * shared with the caller's list rather than copied.
     */
    public void addParams(List<UriQueryParameter> params)
    {
        if (params != null) {
            for (UriQueryParameter param : params) {
                if (param != null) {
                    _params.add(param);
                }
            }
        }
    }

    /**
     * Returns null instead of an empty string when there are no parameters, so a Uri built with
     * this result writes no '?'.
     */
    public String getSpec()
    {
        String spec = "";
        if (_params != null) {
            UriQueryParameter param;
            for (int i = 0 ; i < _params.size() ; i++) {
                param = _params.get(i);
                if (i > 0) {
                    spec += '&';
                }
                spec += param.getSpec();
            }
        }
        return (spec.length() == 0 ? null : spec);
    }

    /**
     * Read-only view of the live list, so parameters added later through this query show up in it.
     */
    public List<UriQueryParameter> getParams()
    {
        return Collections.unmodifiableList(_params);
    }

    public String getParamValue(String paramName)
    {
        return getParamValue(paramName, false);
    }

    public String getParamValueIgnoreCase(String paramName)
    {
        return getParamValue(paramName, true);
    }

    /**
     * Parameters with a null or empty value are passed over. For "a&a=&a=2" the result is "2", and
     * the result is null when no match has a value.
     */
    private String getParamValue(String paramName, boolean ignoreCase)
    {
        String paramValue = null;
        for (UriQueryParameter param : _params) {
            if (param.nameMatches(paramName, ignoreCase)) {
                String pv = param.getValue();
                if (pv != null && pv.length() > 0) {
                    paramValue = pv;
                    break;
                }
            }
        }
        return paramValue;
    }

    public List<String> getParamValues(String paramName)
    {
        return getParamValues(paramName, false);
    }

    public List<String> getParamValuesIgnoreCase(String paramName)
    {
        return getParamValues(paramName, true);
    }

    /**
     * Collects every non-empty value for the name in order; "a=1&b=x&a=2" gives [1, 2] for a.
     */
    private List<String> getParamValues(String paramName, boolean ignoreCase)
    {
        List<String> paramValues = new LinkedList<String>();
        for (UriQueryParameter param : _params) {
            if (param.nameMatches(paramName, ignoreCase)) {
                String pv = param.getValue();
                if (pv != null && pv.length() > 0) {
                    paramValues.add(pv);
                }
            }
        }
        return paramValues;
    }

    public int getNumParams()
    {
        return _params.size();
    }

    //////////////////////////
    // Inner classes
    //////////////////////////

    public static class UriQueryParameter
    {
        private final String _name;
        private final String _value;

        public UriQueryParameter(String name, String value)
        {
            _name = name;
            _value = value;
        }

        /**
         * Splits on the first '=' only, so "k=a=b" gives name k and value "a=b", and "flag" gives
         * value null. Both parts are trimmed before decoding, and decoding turns '+' into a space.
         */
        public UriQueryParameter(String spec)
        {
            String name = null;
            String value = null;
            if (spec != null && spec.length() > 0) {
                String[] nameValue = spec.split("=", 2);
                if (nameValue.length > 0) {
                    name = decode(nameValue[0].trim());
                }
                if (nameValue.length > 1) {
                    value = decode(nameValue[1].trim());
                }
            }
            _name = name;
            _value = value;
        }

        public String getName()
        {
            return _name;
        }

        public String getValue()
        {
            return _value;
        }

        /**
         * Calls equals on the stored decoded name, so this parameter must have a non-null name.
         */
        public boolean nameMatches(String name, boolean ignoreCase)
        {
            boolean nameMatches;
            if (ignoreCase) {
                nameMatches = _name.equalsIgnoreCase(name);
            } else {
                nameMatches = _name.equals(name);
            }
            return nameMatches;
        }

        /**
         * A value is written only when it is non-empty, so a parameter parsed from "a=" comes back
         * as "a". A parameter with an empty name yields an empty string.
         */
        public String getSpec()
        {
            StringBuffer sb = new StringBuffer();
            String encodedName = encode(_name);
            if (encodedName != null && encodedName.length() > 0) {
                sb.append(encodedName);
                String encodedValue = encode(_value);
                if (encodedValue != null && encodedValue.length() > 0) {
                    sb.append('=');
                    sb.append(encodedValue);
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

}
