/*
 * General provisioning failure carrying the PROVISIONING_ERROR code, created either alone or
 * around the exception that caused it.
 */
package net.rim.wica.ag.services.provisioning;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Represents an exception encountered while trying to obtain provisioning
 * information.
 * 
 */
public class ProvisioningException extends AGException
{
    public ProvisioningException()
    {
        super(ErrorCode.PROVISIONING_ERROR);
    }

    public ProvisioningException(final Throwable cause)
    {
        super(ErrorCode.PROVISIONING_ERROR, cause);
    }
}
