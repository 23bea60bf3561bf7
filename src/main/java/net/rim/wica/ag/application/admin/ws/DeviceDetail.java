/*
 * One device with the applications on it. Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Describes one device and the applications on it. The no-arg constructor lets Axis rebuild the
 * bean setter by setter, while the full constructor fills every field at once in its own order:
 * runtime version, apps, offline flag, PIN, register date, policy ID, device ID, connection
 * service URL.
 */
public class DeviceDetail implements Serializable {
    private String _runtimeVersion;
    /**
     * The array is held by reference; neither the constructor nor the accessors copy it, so later
     * changes to the caller's array show up in this bean. It may be null.
     */
    private DeviceApp[] _appsOnDevice;
    private boolean _offline;
    private String _pin;
    private Calendar _registerDate;
    /**
     * Both IDs are primitives and read 0 when never set.
     */
    private long _policyID;
    private long _deviceID;
    private String _connectionServiceURL;

    public DeviceDetail() {
    }

    public DeviceDetail(String runtimeVersion, DeviceApp[] appsOnDevice, boolean offline, String pin, Calendar registerDate, long policyID, long deviceID, String connectionServiceURL) {
        _runtimeVersion = runtimeVersion;
        _appsOnDevice = appsOnDevice;
        _offline = offline;
        _pin = pin;
        _registerDate = registerDate;
        _policyID = policyID;
        _deviceID = deviceID;
        _connectionServiceURL = connectionServiceURL;
    }

    public String getRuntimeVersion() {
        return _runtimeVersion;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        _runtimeVersion = runtimeVersion;
    }

    public DeviceApp[] getAppsOnDevice() {
        return _appsOnDevice;
    }

    public void setAppsOnDevice(DeviceApp[] appsOnDevice) {
        _appsOnDevice = appsOnDevice;
    }

    public boolean isOffline() {
        return _offline;
    }

    public void setOffline(boolean offline) {
        _offline = offline;
    }

    /**
     * JavaBeans introspection keeps a name whose first two letters are capitals unchanged, so this
     * pair maps to the property PIN, not pIN.
     */
    public String getPIN() {
        return _pin;
    }

    public void setPIN(String pin) {
        _pin = pin;
    }

    public Calendar getRegisterDate() {
        return _registerDate;
    }

    public void setRegisterDate(Calendar registerDate) {
        _registerDate = registerDate;
    }

    public long getPolicyID() {
        return _policyID;
    }

    public void setPolicyID(long policyID) {
        _policyID = policyID;
    }

    public long getDeviceID() {
        return _deviceID;
    }

    public void setDeviceID(long deviceID) {
        _deviceID = deviceID;
    }

    public String getConnectionServiceURL() {
        return _connectionServiceURL;
    }

    public void setConnectionServiceURL(String connectionServiceURL) {
        _connectionServiceURL = connectionServiceURL;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(DeviceDetail.class, true);

    static {
        // Registers the XML type name Axis uses for this bean.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "DeviceDetail"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis looks up this static method by name to obtain the mapping.
        return typeDesc;
    }
}
