/*
 * Reports its failure under the invalid bundle signature error code; the vendor argument is
 * accepted but not kept in the exception.
 */
package net.rim.wica.ag.services.security;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Exception thrown when bundle signature verification fails
 */  
public class VendorMismatchException extends AGException {

    /**
     * Generic constructor.
     */
    public VendorMismatchException(String vendor) {
        super(ErrorCode.PROVISIONING_INVALID_BUNDLE_SIGNATURE);
    }

}
