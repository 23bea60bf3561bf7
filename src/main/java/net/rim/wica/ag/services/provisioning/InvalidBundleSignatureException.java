/*
 * Reports a bundle whose signature was rejected, tagged with PROVISIONING_INVALID_BUNDLE_SIGNATURE
 * and optionally carrying the underlying cause.
 */
package net.rim.wica.ag.services.provisioning;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class InvalidBundleSignatureException extends AGException
{
    public InvalidBundleSignatureException()
    {
        super(ErrorCode.PROVISIONING_INVALID_BUNDLE_SIGNATURE);
    }

    public InvalidBundleSignatureException(final Throwable cause)
    {
        super(ErrorCode.PROVISIONING_INVALID_BUNDLE_SIGNATURE, cause);
    }
}
