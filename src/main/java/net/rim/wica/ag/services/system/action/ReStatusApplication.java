/*
 * Holds one wiclet entry from the status summary the RE sends. Boxed types let missing fields stay
 * null. isValid() checks that every required field arrived. The primitive getters unbox or
 * dereference their fields, so they need the non-null values that isValid() confirms.
 */
package net.rim.wica.ag.services.system.action;

import java.util.Calendar;

import net.rim.wica.ag.services.lifecycle.DMF;

/**
 * This class represents one wiclet data in the system message bundle sent 
 * from the RE to the AG, a part of the wiclets summary status.
 */
public class ReStatusApplication {
	private Long _externalWicletId;
	private String _uri;
	private String _version;
	private String _locale;
	private String _vendor;
	private Calendar _installationDate;
	private Integer _quarantined;
	private Integer _flowControlState;
	
	/**
	 * Creates a new class instance 
	 * 
	 * @param externalWicletId the wiclet ID as seen by the AG (not the RE)
	 * @param uri the wiclet URI
	 * @param version the wiclet version
	 * @param locale the wiclet locale
	 * @param vendor the wiclet vendor
	 * @param installationDate the wiclet installation date/time
	 * @param quarantined the wiclet quarantine status
	 * @param flowControlState the wiclet flow control status
	 */
	public ReStatusApplication( final Long externalWicletId,
															final String uri,
															final String version,
															final String locale,
															final String vendor,
															final Calendar installationDate,
															final Integer quarantined,
															final Integer flowControlState ) {
		_externalWicletId = externalWicletId;
		_uri= uri;
		_version= version;
		_locale= locale;
		_vendor = vendor;
		_installationDate = installationDate;
		_quarantined = quarantined;
		_flowControlState = flowControlState;
	}

	/**
	 * @return the wiclet ID as seen by the AG (not the RE)
	 */
	public long getExternalWicletId() {
		// Unboxes the Long, so a null ID throws NullPointerException; isValid() rejects that case.
		return _externalWicletId.longValue();
	}

	/**
	 * @return the wiclet URI
	 */
	public String getUri() {
		return _uri;
	}

	/**
	 * @return the wiclet version
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * @return a DMF using the version String
	 */
	public DMF getDmfVersion() {
		// Builds a new DMF from the stored version string on each call.
		return new DMF( _version );
	}

	/**
	 * @return the wiclet locale
	 */
	public String getLocale() {
		return _locale;
	}

	/**
	 * @return the wiclet vendor
	 */
	public String getVendor() {
		return _vendor;
	}

	/**
	 * @return the wiclet installation date/time
	 */
	public long getInstallationDate() {
		// Converts the Calendar to epoch milliseconds through its Date.
		return _installationDate.getTime().getTime();
	}

	/**
	 * @return true if the wiclet is quarantined
	 */
	public boolean isQuarantined() {
		// Only the value 1 counts as quarantined; null, 0 or any other number gives false, so this
		// getter does not fail on a missing value.
		return _quarantined != null && _quarantined.intValue() == 1;
	}

	/**
	 * @return the wiclet flow control status
	 */
	public int getFlowControlState() {
		// Unboxes like getExternalWicletId(), so it needs a non-null state.
		return _flowControlState.intValue();
	}
	
	/**
	 * Checks the validity of the class instance data 
	 * 
	 * @return true if all the data has been passed 
	 */
	public boolean isValid() {
		// Vendor is the only field left unchecked, so an entry with a null vendor is still valid.
		// URI, version and locale must also be non-empty, so "" fails.
		return
				_uri != null && _uri.length() > 0 &&
		      _version != null && _version.length() >0 &&
		      _locale != null && _locale.length() > 0 &&
		      _externalWicletId != null &&
		      _installationDate != null &&
		      _quarantined != null &&
		      _flowControlState != null;  
	}
}
