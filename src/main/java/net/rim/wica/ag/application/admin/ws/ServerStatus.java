/*
 * Running state and counters of the server, with the reason of the last stop. Axis bean of the
 * admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class ServerStatus implements Serializable {
    /**
     * Null until set, since no constructor gives it a value.
     */
    private RunningStatus _runningStatus;
    /**
     * The int counters read 0 when never set, so a count that was never filled in looks the same
     * as a real count of zero.
     */
    private int _devicesOnline;
    private int _devicesOffline;
    private int _devicesLowMemory;
    private int _appsInstalled;
    private int _appsQuarantined;
    private int _appUpgrades;
    private int _msgsPending;
    /**
     * Stored and returned by reference, and Calendar is mutable, so a caller changing the Calendar
     * it passed in or got back also changes this status.
     */
    private Calendar _lastServerStopTime;
    /**
     * Free-text reason; nothing here keeps it consistent with the coded reason in the next field,
     * so either may be set without the other.
     */
    private String _lastServerStopReason;
    private ServerStopReason _lastServerStopReasonCode;

    /**
     * The only constructor, so every value arrives through a setter, and fields never set keep
     * their Java defaults: null for objects, 0 for counters.
     */
    public ServerStatus() {
    }

    public RunningStatus getRunningStatus() {
        return _runningStatus;
    }

    public void setRunningStatus(RunningStatus runningStatus) {
        _runningStatus = runningStatus;
    }

    public int getDevicesOnline() {
        return _devicesOnline;
    }

    public void setDevicesOnline(int devicesOnline) {
        _devicesOnline = devicesOnline;
    }

    public int getDevicesOffline() {
        return _devicesOffline;
    }

    public void setDevicesOffline(int devicesOffline) {
        _devicesOffline = devicesOffline;
    }

    public int getDevicesLowMemory() {
        return _devicesLowMemory;
    }

    public void setDevicesLowMemory(int devicesLowMemory) {
        _devicesLowMemory = devicesLowMemory;
    }

    public int getAppsInstalled() {
        return _appsInstalled;
    }

    public void setAppsInstalled(int appsInstalled) {
        _appsInstalled = appsInstalled;
    }

    public int getAppsQuarantined() {
        return _appsQuarantined;
    }

    public void setAppsQuarantined(int appsQuarantined) {
        _appsQuarantined = appsQuarantined;
    }

    public int getAppUpgrades() {
        return _appUpgrades;
    }

    public void setAppUpgrades(int appUpgrades) {
        _appUpgrades = appUpgrades;
    }

    public int getMsgsPending() {
        return _msgsPending;
    }

    public void setMsgsPending(int msgsPending) {
        _msgsPending = msgsPending;
    }

    public Calendar getLastServerStopTime() {
        return _lastServerStopTime;
    }

    public void setLastServerStopTime(Calendar lastServerStopTime) {
        _lastServerStopTime = lastServerStopTime;
    }

    public String getLastServerStopReason() {
        return _lastServerStopReason;
    }

    public void setLastServerStopReason(String lastServerStopReason) {
        _lastServerStopReason = lastServerStopReason;
    }

    public ServerStopReason getLastServerStopReasonCode() {
        return _lastServerStopReasonCode;
    }

    public void setLastServerStopReasonCode(ServerStopReason lastServerStopReasonCode) {
        _lastServerStopReasonCode = lastServerStopReasonCode;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(ServerStatus.class, true);

    static {
        // Set once at class load, giving this bean its XML name under the admin web service
        // namespace.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "ServerStatus"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Returns the one class-wide TypeDesc shared by every caller.
        return typeDesc;
    }
}
