/*
 * One registered device. Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * This class has no fromValue(String), so BindingStub registers it as a bean whose five properties
 * go through getter and setter pairs.
 */
public class Device implements Serializable {
    private long _deviceID;
    private String _pin;
    private String _runtimeVersion;
    private boolean _offline;
    private Calendar _registerDate;

    /**
     * The bean deserializer needs this constructor to make an empty Device before it calls the
     * setters.
     */
    public Device() {
    }

    public long getDeviceID() {
        return _deviceID;
    }

    public void setDeviceID(long deviceID) {
        _deviceID = deviceID;
    }

    /**
     * Bean introspection names this property PIN and keeps all its capitals, because it begins
     * with two capitals. That name becomes the XML element.
     */
    public String getPIN() {
        return _pin;
    }

    public void setPIN(String pin) {
        _pin = pin;
    }

    public String getRuntimeVersion() {
        return _runtimeVersion;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        _runtimeVersion = runtimeVersion;
    }

    /**
     * The is prefix is the getter form for the primitive boolean offline, which is false unless
     * set.
     */
    public boolean isOffline() {
        return _offline;
    }

    public void setOffline(boolean offline) {
        _offline = offline;
    }

    public Calendar getRegisterDate() {
        return _registerDate;
    }

    public void setRegisterDate(Calendar registerDate) {
        _registerDate = registerDate;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(Device.class, true);

    static {
        // This block runs after the typeDesc initializer in text order and sets the XML type
        // Device.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "Device"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis calls this by reflection through TypeDesc.getTypeDescForClass.
        return typeDesc;
    }
}
