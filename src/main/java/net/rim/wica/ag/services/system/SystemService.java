/*
 * Declares the operations that send system messages to devices: admin policy pushes, runtime
 * status queries, wiclet install, upgrade and delete, quarantine changes, authentication requests
 * and provisioning replies. Depending on the method, a device is addressed either by a numeric
 * device id or by a PIN string, so callers must pick the overload that matches the identifier they
 * hold. Install and upgrade each have two overloads: one takes an ApplicationDescriptor and the
 * other takes the wiclet's URI, version, locales, bundle URL, vendor and endorsement flag. Expiry
 * times use java.sql.Date, and every operation reports failure as SystemServiceException.
 */
package net.rim.wica.ag.services.system;

import java.sql.Date;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.admin.WicletAdminPolicy;
import net.rim.wica.ag.services.authentication.AuthenticationRequest;
import net.rim.wica.ag.services.provisioning.WirelessBundleReference;

/**
 * Service for handling system wide functionality such as:
 * <ul>
 *   <li> Policy management
 *   <li> Wiclet install
 *   <li> Wiclet update
 *   <li> Wiclet delete
 *   <li> Send quarantine notifications
 * </ul>
 */
public interface SystemService extends ManagedService {

  /**
   * Push the the Client Admin Policy and Wiclet Admin Policy (for Trusted and Un-Trusted Wiclets)
   * to a device. 
   * @param deviceId    The device to push to
   * @param cap         The Client Admin Policy
   * @param tWap        The Trusted Wiclet Admin Policy
   * @param uWap        The Un-Trusted Wiclet Admin Policy
   * @throws SystemServiceException
   */
  public void pushPolicies( long deviceId,
                            ClientAdminPolicy cap,
                            WicletAdminPolicy tWap,
                            WicletAdminPolicy uWap ) throws SystemServiceException;

  /**
   * Push the the Client RE Status Query to a device. 
   * @param deviceID    The device to push to
   * @throws SystemServiceException
   */
  public void pushREStatusQuery( long deviceID ) throws SystemServiceException;

  /**
   * Push an Install of a particular application descriptor
   * @param pin             The pin of the device to push to
   * @param ad              Application Descriptor to be installed.
   * @param isInstallRequired         Flag indicating whether the install is required
   * @throws SystemServiceException
   */
  public void pushApplicationInstall( String pin,
                                      ApplicationDescriptor ad,
                                      boolean isInstallRequired ) throws SystemServiceException;

  /**
   * Push an Install of a particular wiclet
   * @param pin             The pin of the device to push to
   * @param uri             The URI of the wiclet
   * @param version         The version of the wiclet
   * @param locales         Desired locales
   * @param bundleURL       The URL to bundle
   * @param vendor          The vendor identification
   * @param endorsed        Whether the wiclet is endorsed
   * @throws SystemServiceException
   */
  public void pushApplicationInstall( String pin,
                                      String uri,
                                      String version,
                                      String[] locales,
                                      String bundleURL,
                                      String vendor,
                                      boolean endorsed) throws SystemServiceException;

    /**
     * Push an Upgrade of a particular application descriptor
     * @param deviceId              The device to push to
     * @param ad             Application Descriptor to be upgraded
     * @param isRequired        Flag indicating whether the upgrade is required
     * @param expiryTime        The expiry time of the upgrade
     * @throws SystemServiceException
     */
  public void pushWicletUpgrade( long deviceId,
                                     ApplicationDescriptor ad,
                                     boolean isRequired,
                                     Date expiryTime ) throws SystemServiceException;

    /**
     * Push an Upgrade of a particular wiclet
     * @param pin             The pin of the device to push to
     * @param uri             The URI of the wiclet
     * @param version         The version of the wiclet
     * @param locales         Desired locales
     * @param bundleURL       The URL to bundle
     * @param vendor          The vendor identification
     * @param endorsed        Whether the wiclet is endorsed
     * @throws SystemServiceException
     */
  public void pushWicletUpgrade( String pin,
                                     String uri,
                                     String version,
                                     String[] locales,
                                     String bundleURL,
                                     String vendor,
                                     boolean endorsed) throws SystemServiceException;

    /**
     * Push a Delete of a particular wiclet
     * @param pin             The pin of the device
     * @param externalWicletId      The wiclet to delete
     * @param expiryTime        The expiry time of the delete
     * @param validateWicletExistence Whether the existence of the wiclet is validated
     * @throws SystemServiceException
     */
  public void pushApplicationDelete( String pin,
                                     long externalWicletId,
                                     Date expiryTime,
                                     boolean validateWicletExistence) throws SystemServiceException;

  /**
   * Quarantine a Wiclet by sending a Quarantine notification to the device.
   * If the Wiclet is not yet quarantined, it is quarantined through the
   * LifecycleService first.
   * 
   * @param deviceId The device Id
   * @param wicletId The wiclet to quarantine
   * @throws SystemServiceException
   */
  public void pushWicletQuarantine(long deviceId, long wicletId ) throws SystemServiceException;

  /**
   * Un-Quarantine a Wiclet by sending an Un-quarantine notification to the device. 
   * If the Wiclet is quarantined, it is un-quarantined through the
   * LifecycleService first.
   * 
   * @param deviceId The device Id
   * @param wicletId The wiclet to un-quarantine
   * @throws SystemServiceException
   */
  public void pushWicletUnquarantine(long deviceId, long wicletId ) throws SystemServiceException;

  /**
   * Quarantine/Un-Quarantine a Wiclet on all devices using the wiclet. 
   * The Wiclet state is changed and the notifications are only sent if the
   * Wiclet is not already in the requested state.
   * 
   * @param wicletId The wiclet to quarantine/un-quarantine
   * @throws SystemServiceException
   */
  
  public void pushWicletQuarantine(long wicletId ) throws SystemServiceException;
  /**
   * This is the un-quarantine counterpart of the wiclet-wide quarantine above, and the javadoc
   * before that method covers both. Under that contract, state is changed and devices are notified
   * only when the wiclet is currently quarantined, so a repeated call does nothing. The per-device
   * variant is different: it sends its notification every time.
   */
  public void pushWicletUnquarantine(long wicletId ) throws SystemServiceException;

  /**
   * Push an Authentication Request to a device
   * @param deviceId        The device Id
   * @param authRequest     The authentication request to send
   * @throws SystemServiceException
   */
  public void pushAuthenticationRequest ( long deviceId, AuthenticationRequest authRequest ) throws SystemServiceException;
  
  /**
   * Push the response message to a device that request a WB download
   * @param deviceId	The device Id
   * @param wbReference	The bundle reference
   * @throws SystemServiceException
   */
  public void pushProvisioningResponse( long deviceId, WirelessBundleReference wbReference ) throws SystemServiceException;
  
  /**
   * Push the error message to a device that request a WB download
   * @param deviceId	The device Id
   * @param wicletURI	The URI that was provisioned
   * @param version		The version that was provisioned
   * @param locale		The locale that was provisioned
   * @param vendor		The vendor that was provisioned
   * @param errorCode	The error code that happened during the provisioning action
   * @throws SystemServiceException
   */
  public void pushProvisioningErrorResponse( long deviceId, String wicletURI, String version, String locale, String vendor, int errorCode ) throws SystemServiceException;

}
