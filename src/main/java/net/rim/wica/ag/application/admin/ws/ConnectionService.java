/*
 * One connection service (MDS-CS) the server pushes through. Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * BindingStub treats this class as a bean because it has no fromValue(String); its five properties
 * are carried through their getter and setter pairs.
 */
public class ConnectionService implements Serializable {
    private String _url;
    private String _userName;
    private String _password;
    private int _maxMsgLength;
    private boolean _centralPush;

    /**
     * The bean deserializer needs this constructor. Until set, maxMsgLength is 0 and centralPush
     * is false.
     */
    public ConnectionService() {
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public int getMaxMsgLength() {
        return _maxMsgLength;
    }

    public void setMaxMsgLength(int maxMsgLength) {
        _maxMsgLength = maxMsgLength;
    }

    /**
     * The is prefix marks the getter of the primitive boolean property centralPush.
     */
    public boolean isCentralPush() {
        return _centralPush;
    }

    public void setCentralPush(boolean centralPush) {
        _centralPush = centralPush;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(ConnectionService.class, true);

    static {
        // This block follows the typeDesc initializer in text order, so typeDesc is already built.
        // The QName is the XML type BindingStub registers for ConnectionService.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "ConnectionService"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis calls this by reflection through TypeDesc.getTypeDescForClass.
        return typeDesc;
    }
}
