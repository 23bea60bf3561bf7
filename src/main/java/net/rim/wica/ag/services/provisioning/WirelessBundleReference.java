/*
 * Holds the result of a provisioning request: the wiclet id, the URL given for its wireless
 * bundle, and the bundle's security attributes. The hash, hash type and signers are read through
 * from those attributes on each call rather than copied.
 */
package net.rim.wica.ag.services.provisioning;

import java.util.Set;

import net.rim.wica.ag.services.security.bundle.BundleSecurityAttributes;
import net.rim.wica.ag.services.security.pki.Signer;

public class WirelessBundleReference
{
   //********************************************************************************
   // Instance Members
   //********************************************************************************

   private long _wicletId;
   private String _wirelessBundleUrl;
   private BundleSecurityAttributes _securityAttributes;

   //********************************************************************************
   // Methods
   //********************************************************************************

   /**
    * Constructs a new instance of the class
    *
    * @param wicletId                the Id of the wiclet for which the bundle is being retrieved
    * @param wirelessBundleUrl       the URL at which the bundle is available
    * @param securityAttributes      the bundle's embedded security attributes
    */
   public WirelessBundleReference(long wicletId, String wirelessBundleUrl,
                                  BundleSecurityAttributes securityAttributes)
   {
      // Both the URL and the security attributes are required, because the getters dereference the
      // attributes without a check. The wiclet id is stored unchecked.
      if ((wirelessBundleUrl == null) || (securityAttributes == null))
      {
         throw new IllegalArgumentException();
      }
      _wicletId = wicletId;
      _wirelessBundleUrl = wirelessBundleUrl;
      _securityAttributes = securityAttributes;
   }

   public long getWicletId()
   {
      return _wicletId;
   }

      /**
    * Retrieves the bundle's URL
    *
    * @return the bundle URL
    */
   public String getWirelessBundleUrl()
   {
      return _wirelessBundleUrl;
   }

   /**
    * Retrieves the bundle's hash
    *
    * @return the hash
    */
   public byte[] getHash()
   {
      return _securityAttributes.getHash();
   }

   /**
    * Used to determine with what routine the hash was computed.
    *
    * @return the hash type
    */
   public String getHashType()
   {
      return _securityAttributes.getHashType();
   }

   /**
    * Retrieves the bundle signer(s)
    *
    * @return the Set of {@link net.rim.wica.ag.services.security.pki.Signer} instances
    *         associated with this bundle
    */
   public Set<Signer> getSigners()
   {
      // The returned set is whatever the attributes object hands out; no copy is made here, and
      // the same holds for the hash array.
      return _securityAttributes.getSigners();
   }
}
