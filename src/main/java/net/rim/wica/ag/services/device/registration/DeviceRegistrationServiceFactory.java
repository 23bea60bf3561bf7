/*
 * Hands out one shared DeviceRegistrationService that is created eagerly when the class loads.
 */
package net.rim.wica.ag.services.device.registration;

/**
 * Device Registration Service factory
 */

public class DeviceRegistrationServiceFactory {
    /**
     * Built once during class initialization; every call to createDeviceRegistrationService
     * returns this same instance.
     */
    private static final DeviceRegistrationService DEVICE_REGISTRATION_SERVICE = new DeviceRegistrationServiceImpl();
    
    /**
	 * Construct a device registration service factory
	 */
    private DeviceRegistrationServiceFactory() {
    }
    
    /**
	 * Create a device registration service
	 * 
	 * @return DeviceRegistrationService
	 */
    public static DeviceRegistrationService createDeviceRegistrationService() {
        return DEVICE_REGISTRATION_SERVICE;
    }
}
