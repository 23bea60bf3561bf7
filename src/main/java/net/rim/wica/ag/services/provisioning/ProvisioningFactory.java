/*
 * Hands callers the provisioning service typed as the ProvisioningService interface, returning
 * whatever ProvisioningServiceImpl.getInstance() supplies.
 */
package net.rim.wica.ag.services.provisioning;

/**
 * Factory for obtaining the provisioning service.
 * 
 */
public class ProvisioningFactory
{
    /**
     * Returns the provisioning service instance.
     * 
     * @return The ProvisioningService instance.
     */
    public static ProvisioningService createProvisioningService()
    {
        return ProvisioningServiceImpl.getInstance();
    }
}
