/*
 * Plain bean tying a job ID and a group ID to a device list and an int status. It has no logic of
 * its own, so any meaning of the status or of the grouping is up to its callers.
 */
package net.rim.wica.ag.console.entities;

public class JobGroup {

	private String _jobID;
	private String _groupID;
	private String[] _devices;
	private int _status;

	public JobGroup() {
	}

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
	 * @return Returns the groupID.
	 */
	public String getGroupID() {
		return _groupID;
	}

	/**
	 * @param groupID The groupID to set.
	 */
	public void setGroupID(String groupID) {
		_groupID = groupID;
	}

	/**
	 * @return Returns the devices.
	 */
	public String[] getDevices() {
		// Returns the same array that was passed to setDevices, so a change made through either
		// reference shows up in the other.
		return _devices;
	}

	/**
	 * @param devices The devices to set.
	 */
	public void setDevices(String[] devices) {
		_devices = devices;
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
}
