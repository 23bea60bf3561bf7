/*
 * Signals that provisioning settings could not be read or were incomplete. It is tagged with
 * PROVISIONING_CONFIG_ERROR and may wrap the admin or URL failure behind it.
 */
package net.rim.wica.ag.services.provisioning;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Represents an exception encountered while trying to obtain provisioning
 * configuration information.
 * 
 */
public class ProvisioningConfigurationException extends AGException
{
    public ProvisioningConfigurationException()
    {
        super(ErrorCode.PROVISIONING_CONFIG_ERROR);
    }

    public ProvisioningConfigurationException(final Throwable cause)
    {
        super(ErrorCode.PROVISIONING_CONFIG_ERROR, cause);
    }
}
