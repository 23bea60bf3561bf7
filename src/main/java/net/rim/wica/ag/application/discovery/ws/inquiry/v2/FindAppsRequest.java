/*
 * Request of the v2 findApps and findApplications operations.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v2;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Axis bean holding the optional search criteria for findApps. Unlike the v3 request, it has no
 * application type field.
 */
public class FindAppsRequest implements Serializable {
    /**
     * Null until set. The no-argument constructor leaves it null so Axis can create the bean and
     * then fill it through the setter.
     */
    private AppSearchCriteria _appSearchCriteria;

    public FindAppsRequest() {
    }

    public FindAppsRequest(AppSearchCriteria appSearchCriteria) {
        _appSearchCriteria = appSearchCriteria;
    }

    public AppSearchCriteria getAppSearchCriteria() {
        return _appSearchCriteria;
    }

    public void setAppSearchCriteria(AppSearchCriteria appSearchCriteria) {
        _appSearchCriteria = appSearchCriteria;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(FindAppsRequest.class, true);

    static {
        // Binds the class to the FindAppsRequest XML type. The v3 FindAppsRequest uses the same
        // QName, so only the Java package tells the two apart.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "FindAppsRequest"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis bean serializers look this static method up by name to get the XML mapping.
        return typeDesc;
    }
}
