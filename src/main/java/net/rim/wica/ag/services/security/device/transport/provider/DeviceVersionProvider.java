/*
 * Reports a device's transport message version and security version. Every call looks the device
 * up through a newly created lifecycle service, with nothing cached. Lifecycle failures are
 * rethrown as VersionProviderException with the original as cause.
 */
package net.rim.wica.ag.services.security.device.transport.provider;

import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.transport.VersionProvider;
import net.rim.wica.transport.VersionProviderException;

public class DeviceVersionProvider implements VersionProvider {
    public int getTransportMessageVersion(long id)
        throws VersionProviderException
    {
        try {
            return LifecycleServiceFactory.createLifecycleService().getDevice(id).getTransportVersion();
        } catch (LifecycleException e) {
            throw new VersionProviderException(e);
        }
    }

    public int getSecurityVersion(long id)
        throws VersionProviderException
    {
        try {
            return LifecycleServiceFactory.createLifecycleService().getDevice(id).getSecurityVersion();
        } catch (LifecycleException e) {
            throw new VersionProviderException(e);
        }
    }
}
