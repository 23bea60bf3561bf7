/*
 * Wraps a lower-level cause for bundle failures; only this package can construct it.
 */
package net.rim.wica.ag.services.provisioning;

import net.rim.wica.ag.base.exception.AGException;

/**
 * A generic bundle exception.
 * 
 */
public class BundleException extends AGException
{
    BundleException(final Throwable cause)
    {
        super(cause);
    }
}
