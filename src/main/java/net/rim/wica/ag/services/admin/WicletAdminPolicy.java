/*
 * Carries one wiclet administration policy as plain fields with getters and setters. It also
 * declares two sets of property-key names, one prefixed "trusted." and one "untrusted.", that pair
 * one-to-one with those fields. The class itself neither reads nor writes those keys. No setter
 * validates its argument, so any range rules belong to callers.
 */
package net.rim.wica.ag.services.admin;

import java.io.Serializable;

public class WicletAdminPolicy implements Serializable {
	/**
	 * Keys for the trusted policy; each names one field below, e.g.
	 * TRUSTED_INBOUND_WICLET_QUEUE_LIMIT for _inboundWicletQueueLimit.
	 */
	public final static String TRUSTED_POLICY_ID = "trusted.Id";
	public final static String TRUSTED_ALLOW_MESSAGE_SENDING = "trusted.AllowMessageSending";
	public final static String TRUSTED_INBOUND_WICLET_QUEUE_LIMIT = "trusted.InboundWicletQueueLimit";
	public final static String TRUSTED_OUTBOUND_WICLET_QUEUE_LIMIT = "trusted.OutboundWicletQueueLimit";
	public final static String TRUSTED_PERFORMANCE_MODE = "trusted.PerformanceMode";
	public final static String TRUSTED_ALLOW_API_ACCESS = "trusted.AllowAPIAccess";
	public final static String TRUSTED_ALLOW_DEDICATED_AG = "trusted.allowDedicatedAG";
	public final static String TRUSTED_CLEAR_ERROR_CONDITION = "trusted.ClearErrorCondition";	

	/**
	 * The same eight keys with the "untrusted." prefix, so one flat property set can hold both
	 * policies side by side.
	 */
	public final static String UNTRUSTED_POLICY_ID = "untrusted.Id";
	public final static String UNTRUSTED_ALLOW_MESSAGE_SENDING = "untrusted.AllowMessageSending";
	public final static String UNTRUSTED_INBOUND_WICLET_QUEUE_LIMIT = "untrusted.InboundWicletQueueLimit";
	public final static String UNTRUSTED_OUTBOUND_WICLET_QUEUE_LIMIT = "untrusted.OutboundWicletQueueLimit";
	public final static String UNTRUSTED_PERFORMANCE_MODE = "untrusted.PerformanceMode";
	public final static String UNTRUSTED_ALLOW_API_ACCESS = "untrusted.AllowAPIAccess";
	public final static String UNTRUSTED_ALLOW_DEDICATED_AG = "untrusted.allowDedicatedAG";
	public final static String UNTRUSTED_CLEAR_ERROR_CONDITION = "untrusted.ClearErrorCondition";	

	/**
	 * With no constructor, every field starts at 0 or false until its setter runs. A fresh policy
	 * therefore reads as ID 0, with every flag off and both queue limits 0.
	 */
	private int _ID;
	private boolean _allowMessageSending;
	private int _inboundWicletQueueLimit;
	private int _outboundWicletQueueLimit;
	private boolean _performanceMode;
	/**
	 * Stored as an int rather than a boolean, so it can carry more than two values; the class
	 * gives no meaning to any of them.
	 */
	private int _allowAPIAccess;
	private boolean _allowDedicatedAG;
	private boolean _clearErrorCondition;

	public boolean isAllowDedicatedAG() {
		return _allowDedicatedAG;
	}

	public void setAllowDedicatedAG(boolean allowDedicatedAG) {
		this._allowDedicatedAG = allowDedicatedAG;
	}

	public int getID() {
		return _ID;
	}

	public void setID(int ID) {
		this._ID = ID;
	}

    public boolean isAllowMessageSending() {
		return _allowMessageSending;
	}

	public void setAllowMessageSending(boolean allowMessageSending) {
		this._allowMessageSending = allowMessageSending;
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

    public boolean isPerformanceMode() {
		return _performanceMode;
	}

	public void setPerformanceMode(boolean performanceMode) {
		this._performanceMode = performanceMode;
	}
	
    public int getAllowAPIAccess() {
		return _allowAPIAccess;
	}

	public void setAllowAPIAccess(int apiAccess) {
		this._allowAPIAccess = apiAccess;
	}
	
    public boolean isClearErrorCondition() {
		return _clearErrorCondition;
	}

	public void setClearErrorCondition(boolean clearErrorCondition) {
		this._clearErrorCondition = clearErrorCondition;
	}    
}
