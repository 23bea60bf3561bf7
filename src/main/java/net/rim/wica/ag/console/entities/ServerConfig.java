/*
 * Holds a snapshot of server settings and counts: running status, version, two permission flags, a
 * connection service array, installed applications, and devices online and offline. Each field is
 * set and read on its own, and nothing here is computed or checked.
 */
package net.rim.wica.ag.console.entities;

import java.io.Serializable;

import net.rim.wica.ag.application.admin.ws.ConnectionService;

/** Class ServerConfig holds server configuration details.
 */
public class ServerConfig implements Serializable {
	private String _runningStatus;
	private String _version;
	private boolean _allowUnsigedApplications;
	private boolean _allowAccessSSLBackends;
	/**
	 * The array is stored and returned by reference, so a caller that changes its elements changes
	 * this config too.
	 */
	private ConnectionService[] _mdscs;
	/**
	 * These counts default to 0 until set and are never checked against each other or for negative
	 * values.
	 */
	private int _appsInstalled;
	private int _devicesOffline;
	private int _devicesOnline;

	public String getRunningStatus() {
		return _runningStatus;
	}

	public void setRunningStatus(String runningStatus) {
		_runningStatus = runningStatus;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	public boolean isAllowUnsigedApplications() {
		return _allowUnsigedApplications;
	}

	public void setAllowUnsigedApplications(boolean allowUnsigedApplications) {
		_allowUnsigedApplications = allowUnsigedApplications;
	}

	public boolean isAllowAccessSSLBackends() {
		return _allowAccessSSLBackends;
	}

	public void setAllowAccessSSLBackends(boolean allowAccessSSLBackends) {
		_allowAccessSSLBackends = allowAccessSSLBackends;
	}

	public ConnectionService[] getMdscs() {
		return _mdscs;
	}

	public void setMdscs(ConnectionService[] mdscs) {
		_mdscs = mdscs;
	}

	public int getAppsInstalled() {
		return _appsInstalled;
	}

	public void setAppsInstalled(int appsInstalled) {
		_appsInstalled = appsInstalled;
	}

	public int getDevicesOffline() {
		return _devicesOffline;
	}

	public void setDevicesOffline(int devicesOffline) {
		_devicesOffline = devicesOffline;
	}

	public int getDevicesOnline() {
		return _devicesOnline;
	}

	public void setDevicesOnline(int devicesOnline) {
		_devicesOnline = devicesOnline;
	}
}
