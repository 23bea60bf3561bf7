package net.rim.wica.ag.services.security.pki;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Thrown when the system obtains a certificate whose type is unexpected.
 */
public class InvalidCertificateTypeException extends AGException {}
