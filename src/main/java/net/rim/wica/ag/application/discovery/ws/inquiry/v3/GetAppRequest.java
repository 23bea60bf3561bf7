/*
 * Request of the v3 getApp operation: the application URI.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v3;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Bean holding the URI that the v3 service hands to the registry's getApp.
 */
public class GetAppRequest implements Serializable {
    /**
     * The service treats a null request the same way as a request whose URI is null: in both cases
     * it passes null to the registry.
     */
    private String _uri;

    public GetAppRequest() {
    }

    public GetAppRequest(String uri) {
        _uri = uri;
    }

    public String getUri() {
        return _uri;
    }

    public void setUri(String uri) {
        _uri = uri;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(GetAppRequest.class, true);

    static {
        // Same QName as the v2 GetAppRequest.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "GetAppRequest"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
