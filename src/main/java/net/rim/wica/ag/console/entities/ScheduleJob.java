/*
 * Holds one scheduled job: the two server URLs, the application it acts on, timing and group size,
 * a device list, a status code and the last error. Every field is plain state set through its
 * setter, and nothing checks values or needs calls in a set order. getStatusString turns the
 * status code into a label. setJobError records a failure by moving the status to -1 and storing
 * the error text and time.
 */
package net.rim.wica.ag.console.entities;

import java.util.Date;

import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.console.services.schedule.ScheduleService;

public class ScheduleJob {
	/**
	 * String fields start as empty strings rather than null, so they can be shown or concatenated
	 * before being set; _startTime, _devices and _actionErrorMessage stay null until set.
	 */
	protected String _mdsisAdmnURL = "";
	protected String _mdsisSlipURL = "";
	protected String _jobID = "";
	protected int _action;
	protected String _uri = "";
	protected String _appName = "";
	protected String _version = "";
	protected String _vendor = "";
	protected String _bundleURL = "";

	protected Date _startTime;
	protected long _jobInterval;
	protected int _groupSize;

	// 4 = pending
	protected int _status = ScheduleService.JOB_PENDING;
	protected String[] _devices;

	protected String _actionErrorMessage;
	/**
	 * When written by setJobError this comes from System.currentTimeMillis, so it is milliseconds
	 * since the epoch.
	 */
	protected long _actionErrorTimestamp;

	protected boolean _bundleEndorsed = false;

	/**
	 * @return Returns the jobID.
	 */
	public String getJobID() {
		return _jobID;
	}

	/**
	 * @param jobID The jobID to set.
	 */
	public void setJobID(String jobID) {
		_jobID = jobID;
	}

	/**
	 * @return Returns the action.
	 */
	public int getAction() {
		return _action;
	}

	/**
	 * @param action The action to set.
	 */
	public void setAction(int action) {
		_action = action;
	}

	/**
	 * @return Returns the uri.
	 */
	public String getUri() {
		return _uri;
	}

	/**
	 * @param uri The uri to set.
	 */
	public void setUri(String uri) {
		_uri = uri;
	}

	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		_version = version;
	}

	/**
	 * @return Returns the vendor.
	 */
	public String getVendor() {
		return _vendor;
	}

	/**
	 * @param vendor The vendor to set.
	 */
	public void setVendor(String vendor) {
		_vendor = vendor;
	}

	/**
	 * @return Returns the bundleURL.
	 */
	public String getBundleURL() {
		return _bundleURL;
	}

	/**
	 * @param bundleURL The bundleURL to set.
	 */
	public void setBundleURL(String bundleURL) {
		_bundleURL = bundleURL;
	}

	/**
	 * @return Returns the startTime.
	 */
	public Date getStartTime() {
		return _startTime;
	}

	/**
	 * @param startTime The startTime to set.
	 */
	public void setStartTime(Date startTime) {
		_startTime = startTime;
	}

	/**
	 * @return Returns the jobInterval.
	 */
	public long getJobInterval() {
		return _jobInterval;
	}

	/**
	 * @param jobInterval The jobInterval to set.
	 */
	public void setJobInterval(long jobInterval) {
		_jobInterval = jobInterval;
	}

	/**
	 * @return Returns the groupSize.
	 */
	public int getGroupSize() {
		return _groupSize;
	}

	/**
	 * @param groupSize The groupSize to set.
	 */
	public void setGroupSize(int groupSize) {
		_groupSize = groupSize;
	}

	/**
	 * @return Returns the mdsisAdmnURL.
	 */
	public String getMdsisAdmnURL() {
		return _mdsisAdmnURL;
	}

	/**
	 * @param mdsisAdmnURL The mdsisAdmnURL to set.
	 */
	public void setMdsisAdmnURL(String mdsisAdmnURL) {
		_mdsisAdmnURL = mdsisAdmnURL;
	}

	/**
	 * @return Returns the mdsisSlipURL.
	 */
	public String getMdsisSlipURL() {
		return _mdsisSlipURL;
	}

	/**
	 * @param mdsisSlipURL The mdsisSlipURL to set.
	 */
	public void setMdsisSlipURL(String mdsisSlipURL) {
		_mdsisSlipURL = mdsisSlipURL;
	}

	/**
	 * @return Returns the status.
	 */
	public int getStatus() {
		return _status;
	}

	/**
	 * @param status The status to set.
	 */
	public void setStatus(int status) {
		_status = status;
	}

	/**
	 * @return Returns the appName.
	 */
	public String getAppName() {
		return _appName;
	}

	/**
	 * @param appName The appName to set.
	 */
	public void setAppName(String appName) {
		_appName = appName;
	}

	public boolean isBundleEndorsed() {
		return _bundleEndorsed;
	}

	public void setBundleEndorsed(boolean bundleEndorsed) {
		_bundleEndorsed = bundleEndorsed;
	}

	public String getStatusString() {
		// Maps the codes used in this class to labels: 4 Pending, 1 Completed, 2 Canceled, 3 In
		// Progress, -1 Error. For example setStatus(0), or any other unlisted code, gives Unknown.
		switch (_status) {
			case ScheduleService.JOB_PENDING :
				return "Pending";

			case ScheduleService.JOB_COMPLETED :
				return "Completed";

			case ScheduleService.JOB_CANCELED :
				return "Canceled";

			case ScheduleService.JOB_IN_PROGRESS :
				return "In Progress";

			case ScheduleService.JOB_ERROR :
				return "Error";

			default :
				return "Unknown";
		}
	}

	/**
	 * @return Returns the devices.
	 */
	public String[] getDevices() {
		// Returns the stored array itself, so changes a caller makes to it also change this job.
		return _devices;
	}

	/**
	 * @param dev The devices to set.
	 */
	public void setDevices(String[] dev) {
		_devices = dev;
	}

	public int getDevicesNo() {
		// A null device list counts as zero devices, so callers can size tables without their own
		// null check; an empty array also gives 0.
		if (_devices != null)
			return _devices.length;
		else
			return 0;
	}

	/**
	 * @return Returns the actionErrorMessage.
	 */
	public String getActionErrorMessage() {
		return _actionErrorMessage;
	}

	/**
	 * @param actionErrorMessage The actionErrorMessage to set.
	 */
	public void setActionErrorMessage(String actionErrorMessage) {
		_actionErrorMessage = actionErrorMessage;
	}

	/**
	 * @return Returns the actionErrorTimestamp.
	 */
	public long getActionErrorTimestamp() {
		return _actionErrorTimestamp;
	}

	/**
	 * @param actionErrorTimestamp The actionErrorTimestamp to set.
	 */
	public void setActionErrorTimestamp(long actionErrorTimestamp) {
		_actionErrorTimestamp = actionErrorTimestamp;
	}

	public void setJobError(Exception e) {
		// -1 = error
		_status = ScheduleService.JOB_ERROR;

		// A null exception still marks the job as failed and stamps the time, but any earlier
		// error message stays in place.
		if (e != null) {
			// For an MDSFault the text comes from getFaultString rather than getMessage, so the
			// fault's own string is the one stored.
			if (e instanceof MDSFault) {
				MDSFault f = (MDSFault) e;
				setActionErrorMessage(f.getFaultString());
			} else {
				setActionErrorMessage(e.getMessage());
			}
		}

		// The time is stamped on every call, so a later error overwrites the time of the one
		// before.
		setActionErrorTimestamp(System.currentTimeMillis());
	}

}
