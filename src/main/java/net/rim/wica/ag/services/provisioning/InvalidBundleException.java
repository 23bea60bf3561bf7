/*
 * Reports a bundle rejected as invalid, tagged with PROVISIONING_INVALID_BUNDLE and optionally
 * wrapping the underlying cause.
 */
package net.rim.wica.ag.services.provisioning;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class InvalidBundleException extends AGException
{
    public InvalidBundleException()
    {
        super(ErrorCode.PROVISIONING_INVALID_BUNDLE);
    }

    public InvalidBundleException(final Throwable cause)
    {
        super(ErrorCode.PROVISIONING_INVALID_BUNDLE, cause);
    }
}
