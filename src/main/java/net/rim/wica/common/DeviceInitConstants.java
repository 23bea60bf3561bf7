package net.rim.wica.common;

/**
 * <p>This class represents the set of keys used in communication regarding the identification of devices and servers.</p>
 */
public class DeviceInitConstants
{
    // keys
    public static final String DEVICE_PIN = "device_pin";
    public static final String DEVICE_OLD_PIN = "device_old_pin";
    public static final String DEVICE_ID = "device_id";
    public static final String SERVER_ID = "server_id";
    public static final String DEVICE_SECURITY_VERSION = "device_security_version";
    public static final String DEVICE_UN_REGISTRATION = "device_un_registration";
    public static final String RE_VERSION = "re_version";
}
