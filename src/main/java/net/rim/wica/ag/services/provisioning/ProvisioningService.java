package net.rim.wica.ag.services.provisioning;

import net.rim.wica.ag.base.util.ManagedService;

/**
 * The ProvisioningService handles provisioning of wireless bundles.
 * 
 */
public interface ProvisioningService extends ManagedService
{
    /**
     * Provision the requested wireless installer identified by bundle ID and
     * version.
     * 
     * @param bundleID
     *            The bundle id.
     * @param versionId
     *            The bundle version.
     * @param region
     *            The region code.
     * @param username
     *            The user name.
     * @param password
     *            The user password.
     * @return A reference to the wireless bundle.
     */
    public WirelessBundleReference provisionWiclet(String bundleID,
            String versionId, String region, String username, String password)
            throws ProvisioningException;
    
    /**
     * Provision the requested wireless installer identified by bundle ID,
     * version and vencode.
     * 
     * @param bundleID
     *            The bundle id.
     * @param versionId
     *            The bundle version.
     * @param region
     *            The region code.
     * @param username
     *            The user name.
     * @param password
     *            The user password.
     * @param vencode
     *            The vencode.
     * @return A reference to the wireless bundle.
     */
    public WirelessBundleReference provisionWiclet(String bundleID,
            String versionId, String region, String username, String password,
            String vencode) throws ProvisioningException;
    /**
     * Returns the wireless bundle identified by bundle ID and version.
     * 
     * @param bundleID
     *            The bundle id.
     * @param versionId
     *            The bundle version.
     * @param region
     *            The region code.
     * 
     * @return The wireless bundle (as a byte array).
     */
	public byte[] getWirelessBundle(String bundleID, String versionId,
			String region) throws ProvisioningException;
}
