/*
 * Declares the version negotiation service: the supported security range, matching a device's
 * feature versions into server versions during the handshake, default and per-device feature
 * version records, and per-device answers about reserved wiclets.
 */
package net.rim.wica.ag.services.versioning;

import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.lifecycle.FeatureVersion;
import net.rim.wica.versioning.DeviceVersions;
import net.rim.wica.versioning.ServerVersions;

/**
 * A service for versioning purpose.
 * 
 */
public interface VersioningService extends ManagedService {

	public int getMinSupportedSecurityVersion();

    public int getMaxSupportedSecurityVersion();
	/**
	 * Matches the device feature versions against the supported ones.
	 * @param deviceVersions
	 */
	public ServerVersions handshakeMatch (DeviceVersions deviceVersions) throws NoMatchException;
	

    public FeatureVersion[] getDefaultVersions(); 

    /**
     * Combines the ranges the device sent, the versions the server chose and both security numbers
     * into one record per feature.
     */
    public FeatureVersion[] getDeviceVersionInfo(DeviceVersions deviceVersions, ServerVersions serverVersions, int securityDevVer, int securityServerVer); 

    public boolean canPushReservedWiclets(long deviceId);

    public String getDiscoveryVersion(long deviceId);
    
    public String getControlCentreVersion(long deviceId);
    
    public String getProvisioningVersion(long deviceId);
}
