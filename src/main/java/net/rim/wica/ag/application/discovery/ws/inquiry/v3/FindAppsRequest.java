/*
 * Request of the v3 findApps and findApplications operations.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v3;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Uses the same XML type name as the v2 request but adds an application type.
 * DiscoveryInquirySoapBindingImpl passes that type through to the registry's findApps, in both
 * findApps and findApplications.
 */
public class FindAppsRequest implements Serializable {
    private AppSearchCriteria _appSearchCriteria;
    /**
     * Optional. When left null, the service passes null to the registry as the application type.
     */
    private String _appType;

    public FindAppsRequest() {
    }

    /**
     * The criteria and the type are independent; either one may be null.
     */
    public FindAppsRequest(AppSearchCriteria appSearchCriteria, String appType) {
        _appSearchCriteria = appSearchCriteria;
        _appType = appType;
    }

    public AppSearchCriteria getAppSearchCriteria() {
        return _appSearchCriteria;
    }

    public void setAppSearchCriteria(AppSearchCriteria appSearchCriteria) {
        _appSearchCriteria = appSearchCriteria;
    }

    public String getAppType() {
        return _appType;
    }

    public void setAppType(String appType) {
        _appType = appType;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(FindAppsRequest.class, true);

    static {
        // Same QName as the v2 FindAppsRequest, although the v3 bean carries the extra appType
        // property.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "FindAppsRequest"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
