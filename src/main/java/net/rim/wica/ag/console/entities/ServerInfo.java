/*
 * Keeps the connection settings for one server and builds its service URLs from them. The settings
 * are host, plain and secure ports, login, password, verified flag and user time zone. The admin
 * URL uses https on the secure port, while the slip, discovery and repository URLs use http on the
 * plain port. setURLs works the other way, taking host and ports back out of two full URLs so the
 * getters can rebuild them.
 */
package net.rim.wica.ag.console.entities;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import net.rim.wica.ag.console.pages.base.TimeZoneOption;

/** A class to hold MDSIS server information.
 */
public class ServerInfo implements Serializable {
    private static final String ADMIN_URI = "/mds-admin/services/Admin";
    private static final String SLIP_URI = "/mds/slip";
    private static final String DISCOVERY_INQUIRY_URI = "/mds-discovery/services/DiscoveryInquiryV3";
    private static final String DISCOVERY_PUBLISH_URI = "/mds-discovery/services/DiscoveryPublish";

    private static final String REPOSITORY_URI = "/webdav/mds-apps";

    private String _mdsisHost;
    /**
     * These defaults hold until setMdsisPort, setMdsisSecurePort or setURLs replaces them. Any
     * value of zero or below makes the URL getters leave the port out.
     */
    private int _mdsisPort = 7080;
    private int _mdsisSecurePort = 7443;

    private String _loginId = "admin";
    private String _password;

    private boolean _verified;

    private TimeZoneOption _timezone;

    public ServerInfo() {
    }

    public String getMdsisHost() {
        return _mdsisHost;
    }

    public void setMdsisHost(String mdsisHost) {
        _mdsisHost = mdsisHost;
    }

    public int getMdsisPort() {
        return _mdsisPort;
    }

    public void setMdsisPort(int mdsisPort) {
        _mdsisPort = mdsisPort;
    }

    public int getMdsisSecurePort() {
        return _mdsisSecurePort;
    }

    public void setMdsisSecurePort(int mdsisSecurePort) {
        _mdsisSecurePort = mdsisSecurePort;
    }

    /**
     * @return Returns the loginId.
     */
    public String getLoginId() {
        return _loginId;
    }

    /**
     * @param loginId The loginId to set.
     */
    public void setLoginId(String loginId) {
        _loginId = loginId;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword() {
        return _password;
    }

    /**
     * @param password The password to set.
     */
    public void setPassword(String password) {
        _password = password;
    }

    public String getAdminURL() {
        return (_mdsisSecurePort > 0 ? "https://" + _mdsisHost + ":" + _mdsisSecurePort
                + ADMIN_URI : "https://" + _mdsisHost + ADMIN_URI);
    }

    public String getSLIPURL() {
        return (_mdsisPort > 0 ? "http://" + _mdsisHost + ":" + _mdsisPort + SLIP_URI : "http://"
                + _mdsisHost + SLIP_URI);
    }

    public String getDiscoveryInquiryURL() {
        return (_mdsisPort > 0 ? "http://" + _mdsisHost + ":" + _mdsisPort
                + DISCOVERY_INQUIRY_URI : "http://" + _mdsisHost + DISCOVERY_INQUIRY_URI);
    }

    public String getRepositoryURL() {
        return (_mdsisPort > 0 ? "http://" + _mdsisHost + ":" + _mdsisPort + REPOSITORY_URI
                : "http://" + _mdsisHost + REPOSITORY_URI);
    }

    public String getDiscoveryPublishURL() {
        return (_mdsisPort > 0 ? "http://" + _mdsisHost + ":" + _mdsisPort
                + DISCOVERY_PUBLISH_URI : "http://" + _mdsisHost + DISCOVERY_PUBLISH_URI);
    }

    public void setURLs(String adminURL, String deviceURL) {
        try {
            // The host is taken only from adminURL, and deviceURL supplies just the plain port, so
            // any host named in deviceURL is ignored. Both URLs are parsed before any setting
            // changes, so a malformed URL leaves every setting as it was and is reported to the
            // caller.
            URL url = new URL(adminURL);
            URL device = new URL(deviceURL);
            _mdsisHost = url.getHost();
            // getPort returns -1 when the URL names no port, and every URL getter then omits the
            // port.
            _mdsisSecurePort = url.getPort();
            _mdsisPort = device.getPort();
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException(ex.toString());
        }
    }

    public boolean isVerified() {
        return _verified;
    }

    public void setVerified(boolean verified) {
        _verified = verified;
    }

    /**
     * @return the user's time zone
     */
    public TimeZoneOption getUserTimezone() {
        return _timezone;
    }

    /**
     * Set the user's time zone.
     * @param tz the time zone to set
     */
    public void setUserTimezone(TimeZoneOption tz) {
        this._timezone = tz;
    }
}
