/*
 * Response of the v2 getApp operation: the descriptor found.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v2;

import java.io.Serializable;

import javax.xml.namespace.QName;

import net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor;

import org.apache.axis.description.TypeDesc;

/**
 * Bean wrapping the single v2 common DeploymentDescriptor returned by getApp.
 */
public class GetAppResponse implements Serializable {
    private DeploymentDescriptor _getAppReturn;

    public GetAppResponse() {
    }

    public GetAppResponse(DeploymentDescriptor getAppReturn) {
        _getAppReturn = getAppReturn;
    }

    /**
     * The bean property is getAppReturn, which is why the getter reads getGetAppReturn. Renaming
     * this accessor pair would change the property name that bean introspection finds.
     */
    public DeploymentDescriptor getGetAppReturn() {
        return _getAppReturn;
    }

    public void setGetAppReturn(DeploymentDescriptor getAppReturn) {
        _getAppReturn = getAppReturn;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(GetAppResponse.class, true);

    static {
        // Same QName as the v3 GetAppResponse, which wraps the v3 descriptor instead.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "GetAppResponse"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
