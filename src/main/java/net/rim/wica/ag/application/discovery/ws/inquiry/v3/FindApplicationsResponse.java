/*
 * Response of the v3 findApplications operation: the registry descriptors found, unconverted.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v3;

import java.io.Serializable;

import javax.xml.namespace.QName;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;

import org.apache.axis.description.TypeDesc;

/**
 * Bean wrapping core ApplicationDescriptor objects. DiscoveryInquirySoapBindingImpl fills it
 * directly from the registry list with toArray, skipping StubConverter.
 */
public class FindApplicationsResponse implements Serializable {
    /**
     * The service sets a zero-length array when nothing matches, never null. Only the no-argument
     * constructor leaves this field null.
     */
    private ApplicationDescriptor[] _app;

    public FindApplicationsResponse() {
    }

    public FindApplicationsResponse(ApplicationDescriptor[] app) {
        _app = app;
    }

    public ApplicationDescriptor[] getApp() {
        return _app;
    }

    public void setApp(ApplicationDescriptor[] app) {
        _app = app;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(FindApplicationsResponse.class, true);

    static {
        // A QName of its own, since only v3 has this operation.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "FindApplicationsResponse"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
