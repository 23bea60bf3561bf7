package net.rim.wica.ag.services.device.registration;

import net.rim.wica.ag.base.util.ManagedService;

/**
 * Service that manages listener based on HTTP
 * 
 */

public interface DeviceRegistrationService extends ManagedService {
}
