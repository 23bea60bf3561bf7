/*
 * A provisioned application bundle as the provisioning web service returns it: its id and the URL
 * it is fetched from.
 */
package net.rim.wica.ag.application.provisioning.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class PackagedWiclet implements Serializable {
    private String _id;
    private String _url;

    public PackagedWiclet() {
    }

    public PackagedWiclet(String id, String url) {
        _id = id;
        _url = url;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(PackagedWiclet.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/provisioning/ws", "PackagedWiclet"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
