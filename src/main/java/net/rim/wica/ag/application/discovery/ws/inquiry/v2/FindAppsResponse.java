/*
 * Response of the v2 findApps operation: the descriptors found.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v2;

import java.io.Serializable;

import javax.xml.namespace.QName;

import net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor;

import org.apache.axis.description.TypeDesc;

/**
 * Bean holding the descriptors a findApps search found, as v2 common DeploymentDescriptor objects.
 */
public class FindAppsResponse implements Serializable {
    /**
     * The constructor and setter store the caller's array itself, not a copy, so later changes to
     * that array show through getApp.
     */
    private DeploymentDescriptor[] _app;

    public FindAppsResponse() {
    }

    public FindAppsResponse(DeploymentDescriptor[] app) {
        _app = app;
    }

    public DeploymentDescriptor[] getApp() {
        return _app;
    }

    public void setApp(DeploymentDescriptor[] app) {
        _app = app;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(FindAppsResponse.class, true);

    static {
        // Same QName as the v3 FindAppsResponse; the two differ in Java package and in their
        // descriptor version.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "FindAppsResponse"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
