/*
 * Search criteria of the v1 inquiry: keywords and name and URI patterns.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Bean with three optional criteria; the v1 DiscoveryInquirySoapBindingImpl passes each straight
 * to the registry, so one left null arrives there as null, and a null criteria object gives all
 * three nulls.
 */
public class AppSearchCriteria implements Serializable {
    private String[] _keywords;
    private String _namePattern;
    private String _uriPattern;

    public AppSearchCriteria() {
    }

    /**
     * Returns the stored array itself, not a copy.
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

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(AppSearchCriteria.class, true);

    static {
        // Same XML type name as the v2 AppSearchCriteria, which adds locales; static initializers
        // run in source order, so typeDesc is already built here.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "AppSearchCriteria"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
