/*
 * Search criteria of the v3 inquiry: keywords, name and URI patterns and the locales an application
 * must support.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v3;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Bean of four optional filters. The v3 service reads the four only when the criteria object
 * itself is non-null; otherwise it passes null for each one to the registry.
 */
public class AppSearchCriteria implements Serializable {
    /**
     * Held by reference, like the locales array; changes the caller makes to the array after
     * setting it show through the getter.
     */
    private String[] _keywords;
    private String _namePattern;
    private String _uriPattern;
    private String[] _locales;

    public AppSearchCriteria() {
    }

    /**
     * The argument order here (keywords, name, URI, locales) differs from the order the service
     * passes them to the registry (URI, name, keywords, locales). Positional calls must follow
     * this constructor's own order.
     */
    public AppSearchCriteria(String[] keywords, String namePattern, String uriPattern, String[] locales) {
        _keywords = keywords;
        _namePattern = namePattern;
        _uriPattern = uriPattern;
        _locales = locales;
    }

    public String[] getKeywords() {
        return _keywords;
    }

    public void setKeywords(String[] keywords) {
        _keywords = keywords;
    }

    public String getNamePattern() {
        return _namePattern;
    }

    public void setNamePattern(String namePattern) {
        _namePattern = namePattern;
    }

    public String getUriPattern() {
        return _uriPattern;
    }

    public void setUriPattern(String uriPattern) {
        _uriPattern = uriPattern;
    }

    public String[] getLocales() {
        return _locales;
    }

    public void setLocales(String[] locales) {
        _locales = locales;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(AppSearchCriteria.class, true);

    static {
        // Same QName as the v2 criteria type, so both versions map to one XML type name in the
        // discovery namespace.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "AppSearchCriteria"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis bean serializers look this static method up by name to get the XML mapping.
        return typeDesc;
    }
}
