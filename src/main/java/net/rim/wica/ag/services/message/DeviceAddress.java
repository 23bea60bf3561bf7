/*
 * Identifies a handset and one wiclet on it by two numeric IDs; the PIN, URI and name accessors
 * pass those IDs to LifecycleUtil on every call rather than storing the results. Equality and
 * cloning use only the two IDs, so two addresses are equal exactly when both IDs match.
 */
package net.rim.wica.ag.services.message;

import java.io.Serializable;

import net.rim.wica.ag.services.lifecycle.LifecycleUtil;

/**
 * This object provides a unique identification of a Smartphone from within an
 * AirGap service topology. The address takes the form of a device identifier,
 * which is unique relative to the services connecting to the Smartphone, along
 * with a wiclet identifier, which is unique relative to the services connecting
 * from a Smartphone.
 * <p>
 */
public class DeviceAddress implements Serializable, Cloneable {

    private long _deviceID;
    private long _wicletID;

    /**
     * Both IDs stay 0 until the setters are called.
     */
    public DeviceAddress() {
    }

    /**
     * Constructor.
     * 
     * @param deviceID
     *            the unique identifier of a Smartphone.
     * @param wicletID
     *            the unique identifier of a wiclet.
     */
    public DeviceAddress(long deviceID, long wicletID) {
        _deviceID = deviceID;
        _wicletID = wicletID;
    }

    /**
     * 
     * @return the unique identifier of a Smartphone.
     */
    public long getDevice() {
        return _deviceID;
    }

    /**
     * Nothing is cached, so each call repeats the LifecycleUtil lookup for the current device ID,
     * and a later setDevice changes what it returns.
     */
    public String getDevicePIN() {
        return LifecycleUtil.getDevicePIN(_deviceID);
    }
    
    /**
     * 
     * @param deviceID
     *            the unique identifier of a Smartphone.
     */
    public void setDevice(long deviceID) {
        _deviceID = deviceID;
    }

    /**
     * 
     * @return the unique identifier of a wiclet.
     */
    public long getWiclet() {
        return _wicletID;
    }

    public String getWicletURI() {
        return LifecycleUtil.getWicletURI(_wicletID);
    }

    public String getWicletName() {
        return LifecycleUtil.getWicletName(_wicletID);
    }

    public String getWicletDisplayName() {
        return LifecycleUtil.getWicletDisplayName(_wicletID);
    }
    
    
    /**
     * 
     * @param appID
     *            the unique identifier of a wiclet.
     */
    public void setWiclet(long appID) {
        _wicletID = appID;
    }

    /**
     * Calls getDevicePIN and getWicletName, so every toString makes two LifecycleUtil calls; the
     * text starts with a leading space, e.g. " devicePIN=..., appName=..., deviceID=5, appID=7".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(64);
        buffer.append(" devicePIN=").append(this.getDevicePIN());
        buffer.append(", appName=").append(this.getWicletName());
        buffer.append(", deviceID=").append(_deviceID);
        buffer.append(", appID=").append(_wicletID);
        return buffer.toString();
    }

    public boolean equals(Object deviceAddress) {
        boolean equals = false;

        // A null argument fails the instanceof test, so equals returns false for null rather than
        // throwing.
        if(deviceAddress instanceof DeviceAddress) {
            DeviceAddress other = (DeviceAddress)deviceAddress;
            equals = other._deviceID == _deviceID &&
                     other._wicletID == _wicletID;
        }
        return equals;
    }

    public int hashCode() {
        int result = 17;
        result = 31 * result + (int)(_deviceID ^ (_deviceID >>> 32));
        result = 31 * result + (int)(_wicletID ^ (_wicletID >>> 32));
        return result;
    }

    /**
     * Copies only the two primitive IDs, so the clone is fully independent of this instance.
     */
    public Object clone() {
        return new DeviceAddress(_deviceID, _wicletID);
    }
}
