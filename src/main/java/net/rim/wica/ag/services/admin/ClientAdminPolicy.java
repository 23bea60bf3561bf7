/*
 * Carries one device (client) administration policy, a row of the POLICY table, as plain fields
 * with getters and setters. AdminDepot reads and writes it, the admin service caches it, the admin
 * web services exchange it as a bean, and PushPolicyHandler sends its values to the device. Pull
 * provisioning and external access are small numbers (0 to 3) that AdminDepot packs into one
 * column. No setter validates its argument.
 */
package net.rim.wica.ag.services.admin;

import java.io.Serializable;

public class ClientAdminPolicy implements Serializable {

	private long _ID;
	/**
	 * The policy description (POLICY_DESC), unique among policies.
	 */
	private String _name;
	private boolean _allowPullWICAREUpgrade;
	private boolean _allowDiscovery;
	private int _allowPullProvisioning;
	private int _allowExternalAccess;
	private boolean _allowMultiDomain;
	private boolean _allowSilentPushProvisioning;
	private boolean _allowWicletDelete;
	private int _inboundWicletQueueLimit;
	private int _outboundWicletQueueLimit;
	private boolean _secureSystemMessages;

	public long getID() {
		return _ID;
	}

	public void setID(long id) {
		this._ID = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public boolean isAllowPullWICAREUpgrade() {
		return _allowPullWICAREUpgrade;
	}

	public void setAllowPullWICAREUpgrade(boolean allowPullWICAREUpgrade) {
		this._allowPullWICAREUpgrade = allowPullWICAREUpgrade;
	}

	public boolean isAllowDiscovery() {
		return _allowDiscovery;
	}

	public void setAllowDiscovery(boolean allowDiscovery) {
		this._allowDiscovery = allowDiscovery;
	}

	public int getAllowPullProvisioning() {
		return _allowPullProvisioning;
	}

	public void setAllowPullProvisioning(int allowPullProvisioning) {
		this._allowPullProvisioning = allowPullProvisioning;
	}

	public int getAllowExternalAccess() {
		return _allowExternalAccess;
	}

	public void setAllowExternalAccess(int allowExternalAccess) {
		this._allowExternalAccess = allowExternalAccess;
	}

	public boolean isAllowMultiDomain() {
		return _allowMultiDomain;
	}

	public void setAllowMultiDomain(boolean allowMultiDomain) {
		this._allowMultiDomain = allowMultiDomain;
	}

	public boolean isAllowSilentPushProvisioning() {
		return _allowSilentPushProvisioning;
	}

	public void setAllowSilentPushProvisioning(boolean allowSilentPushProvisioning) {
		this._allowSilentPushProvisioning = allowSilentPushProvisioning;
	}

	public boolean isAllowWicletDelete() {
		return _allowWicletDelete;
	}

	public void setAllowWicletDelete(boolean allowWicletDelete) {
		this._allowWicletDelete = allowWicletDelete;
	}

	public int getInboundWicletQueueLimit() {
		return _inboundWicletQueueLimit;
	}

	public void setInboundWicletQueueLimit(int inboundWicletQueueLimit) {
		this._inboundWicletQueueLimit = inboundWicletQueueLimit;
	}

	public int getOutboundWicletQueueLimit() {
		return _outboundWicletQueueLimit;
	}

	public void setOutboundWicletQueueLimit(int outboundWicletQueueLimit) {
		this._outboundWicletQueueLimit = outboundWicletQueueLimit;
	}

	public boolean isSecureSystemMessages() {
		return _secureSystemMessages;
	}

	public void setSecureSystemMessages(boolean secureSystemMessages) {
		this._secureSystemMessages = secureSystemMessages;
	}
}
