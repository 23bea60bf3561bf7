/*
 * Search criteria of the second v1 inquiry port, with the locales an application must support.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Adds a locales array to the keywords and patterns of AppSearchCriteria, under its own XML type
 * name AppSearchCriteria1.
 */
public class AppSearchCriteria1 implements Serializable {
    private String[] _keywords;
    private String _namePattern;
    private String _uriPattern;
    private String[] _locales;

    /**
     * Leaves every criterion null until set.
     */
    public AppSearchCriteria1() {
    }

    /**
     * Returns the stored keywords array itself; null means none were set.
     */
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

    /**
     * Null when no locales were set; the array is returned as stored, not copied.
     */
    public String[] getLocales() {
        return _locales;
    }

    public void setLocales(String[] locales) {
        _locales = locales;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(AppSearchCriteria1.class, true);

    static {
        // Runs after typeDesc is built above, since static initializers run in source order.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "AppSearchCriteria1"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
