/*
 * Vendor of an application bundle: its vendor text, an optional second text and whether the bundle
 * is verifiable (endorsed). Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class Vendor implements Serializable {
    private String _vendorInfo;
    private String _vendorCertificate;
    private boolean _verifiable;

    public Vendor() {
    }

    public Vendor(String vendorInfo, String vendorCertificate, boolean verifiable) {
        _vendorInfo = vendorInfo;
        _vendorCertificate = vendorCertificate;
        _verifiable = verifiable;
    }

    public String getVendorInfo() {
        return _vendorInfo;
    }

    public void setVendorInfo(String vendorInfo) {
        _vendorInfo = vendorInfo;
    }

    public String getVendorCertificate() {
        return _vendorCertificate;
    }

    public void setVendorCertificate(String vendorCertificate) {
        _vendorCertificate = vendorCertificate;
    }

    public boolean isVerifiable() {
        return _verifiable;
    }

    public void setVerifiable(boolean verifiable) {
        _verifiable = verifiable;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(Vendor.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "Vendor"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
