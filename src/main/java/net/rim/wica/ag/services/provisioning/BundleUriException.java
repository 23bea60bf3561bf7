/*
 * Signals a bundle URI that BundleUri could not parse or validate.
 */
package net.rim.wica.ag.services.provisioning;

import net.rim.wica.ag.base.exception.AGException;

public class BundleUriException extends AGException
{

}
