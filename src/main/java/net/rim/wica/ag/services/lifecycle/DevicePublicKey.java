/*
 * Wraps a device's encoded public key bytes. Instances come only from create, which keeps the
 * given array itself, so getEncoded returns that same array and any change to it shows through
 * both.
 */
package net.rim.wica.ag.services.lifecycle;

public class DevicePublicKey
{
    private byte[] _devicePublicKey;

    //--------------------------------------------------------
    // Class: Public statics

    public static DevicePublicKey create(byte[] devicePublicKey)
    {
        DevicePublicKey instance = new DevicePublicKey();
        instance._devicePublicKey = devicePublicKey;

        return instance;
    }

    //--------------------------------------------------------
    // Instance

    private DevicePublicKey()
    {
    }

    //--------------------------------------------------------
    // Access

    public byte[] getEncoded()
    {
        return _devicePublicKey;
    }
}
