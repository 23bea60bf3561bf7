/*
 * Wraps the cause of a failure while building a wireless bundle.
 */
package net.rim.wica.ag.services.provisioning;

import net.rim.wica.ag.base.exception.AGException;

class WirelessBundleGenerationException
   extends AGException
{
   WirelessBundleGenerationException(Throwable cause)
   {
      super(cause);
   }
}
