/*
 * One certificate of the server key store. Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * BindingStub treats this class as a bean because it has no fromValue(String) method. Each of its
 * nine properties is serialized from its getter and restored through its setter.
 */
public class Certificate implements Serializable {
    private String _alias;
    private String _type;
    private int _version;
    private long _serialNumber;
    private String _issuerDN;
    private String _sigAlgName;
    private String _sigAlgOID;
    private Calendar _notBefore;
    private Calendar _notAfter;

    /**
     * The deserializer starts from this constructor, so version and serial number read 0 and every
     * other property is null until a setter fills it.
     */
    public Certificate() {
    }

    public String getAlias() {
        return _alias;
    }

    public void setAlias(String alias) {
        _alias = alias;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        _version = version;
    }

    public long getSerialNumber() {
        return _serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        _serialNumber = serialNumber;
    }

    public String getIssuerDN() {
        return _issuerDN;
    }

    public void setIssuerDN(String issuerDN) {
        _issuerDN = issuerDN;
    }

    public String getSigAlgName() {
        return _sigAlgName;
    }

    public void setSigAlgName(String sigAlgName) {
        _sigAlgName = sigAlgName;
    }

    public String getSigAlgOID() {
        return _sigAlgOID;
    }

    public void setSigAlgOID(String sigAlgOID) {
        _sigAlgOID = sigAlgOID;
    }

    /**
     * _notBefore and _notAfter are Calendars stored by reference and sent as xsd:dateTime; either
     * one stays null when the message omits it.
     */
    public Calendar getNotBefore() {
        return _notBefore;
    }

    public void setNotBefore(Calendar notBefore) {
        _notBefore = notBefore;
    }

    public Calendar getNotAfter() {
        return _notAfter;
    }

    public void setNotAfter(Calendar notAfter) {
        _notAfter = notAfter;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(Certificate.class, true);

    static {
        // This block comes after the typeDesc initializer in text order, so typeDesc is not null
        // here. The QName fixes the XML type Certificate in the admin namespace.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "Certificate"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Found by reflection through TypeDesc.getTypeDescForClass.
        return typeDesc;
    }
}
