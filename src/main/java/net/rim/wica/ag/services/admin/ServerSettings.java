/*
 * Holds server configuration as strings in one Properties object and turns them into typed values
 * on demand. Flags become booleans, ports become ints, and URLs are assembled from the host and
 * port keys. Values come in through set and the two flag setters, and getters read whatever was
 * stored last. Getters never throw on missing or malformed values; they return null, false, -1 or
 * a derived value instead.
 */
package net.rim.wica.ag.services.admin;

import java.io.Serializable;
import java.util.Properties;

public class ServerSettings implements Serializable {

	private static final String SERVER_URL_NAME = "URL_WAN";
	private static final String SECURITY_FLAGS_NAME = "SECURITY_FLAGS";
	private static final String ALLOW_UNSIGNED_APPS_NAME = "ALLOW_UNSIGNED_APPS";
	private static final String SERVER_VER_NAME = "SERVER_VER";
    private static final String NOTIFICATION_PORT = "NOTIFICATION_PORT";
    private static final String SERVER_HOST = "SERVER_HOST";
    private static final String SERVER_PORT = "SERVER_PORT";
    private static final String SERVER_SECURE_PORT = "SERVER_SECURE_PORT";
    private static final String NOTIFICATION_SECURE_PORT = "NOTIFICATION_SECURE_PORT";
    private static final String INTER_NODE_PORT = "INTER_NODE_PORT";
    private static final String DISCOVERY_USERNAME = "PUBLISHER_USERNAME";
    private static final String DISCOVERY_PASSWORD = "PUBLISHER_PASSWORD";

    private static final String CENTRAL_PUSH_INITIATOR_USERNAME = "PI_USERNAME";
    private static final String CENTRAL_PUSH_INITIATOR_PASSWORD = "PI_PASSWORD";
    private static final String RELOAD_MAPPING = "RELOAD_MAPPING";

    private final Properties _props = new Properties();

	/**
	 * Null names or values are dropped silently, so a setting can be overwritten here but never
	 * removed. Upper-casing the name makes "url_wan" and "URL_WAN" land on the same key the
	 * getters read.
	 */
	public void set(String name, String value) {
		if (name == null || value == null)
			return;

		_props.setProperty(name.toUpperCase(), value);
	}

	public boolean allowUnsignedApps() {
		try	{
			// Only a value that parses to exactly 1, such as "1" or "01", gives true. A missing
			// key makes parseInt throw and the catch returns false, as do "true" and " 1".
			return (Integer.parseInt(_props.getProperty(ALLOW_UNSIGNED_APPS_NAME)) != 1 ? false : true);
		} catch (Exception e) {
			return false;
		}
	}

	public void setAllowUnsignedApps(boolean allowUnsignedApps) {
		_props.setProperty(ALLOW_UNSIGNED_APPS_NAME, allowUnsignedApps ? "1" : "0");
	}

	public boolean allowSslBackends() {
		try	{
			return (Integer.parseInt(_props.getProperty(SECURITY_FLAGS_NAME)) != 1 ? false : true);
		} catch (Exception e) {
			return false;
		}
	}

	public void setAllowSslBackends(boolean allowSslBackends) {
		_props.setProperty(SECURITY_FLAGS_NAME, allowSslBackends ? "1" : "0");
	}

    public String getServerHost() {
        return _props.getProperty(SERVER_HOST);
    }

	public String getVersion() {
		return _props.getProperty(SERVER_VER_NAME);
	}

    public int getNotificationPort() {
        // -1 marks a port that is absent or not a decimal integer; parseInt(null) also throws
        // NumberFormatException, so a missing key ends up here too.
        int notificationPort = -1;

        String notificationPortString = _props.getProperty(NOTIFICATION_PORT);

        try {
            notificationPort = Integer.parseInt(notificationPortString);
        }
        catch (NumberFormatException e) {}

        return notificationPort;
    }
    
    public int getSecureNotificationPort() {
        int notificationSecurePort = -1;

        String notificationSecurePortString = _props.getProperty(NOTIFICATION_SECURE_PORT);

        try {
            notificationSecurePort = Integer.parseInt(notificationSecurePortString);
        }
        catch (NumberFormatException e) {
           // Falls back to two above the plain notification port, e.g. NOTIFICATION_PORT "8080"
           // gives 8082. If that key is also missing, the result is -1 + 2 = 1, not -1.
           notificationSecurePort = getNotificationPort() + 2;
        }

        return notificationSecurePort;
    }    

    public int getServerPort() {
        int port = -1;

        String portString = _props.getProperty(SERVER_PORT);

        try {
            port = Integer.parseInt(portString);
        }
        catch (NumberFormatException e) {}

        return port;
    }
    
    public int getServerSecurePort() {
        int port = -1;

        String portString = _props.getProperty(SERVER_SECURE_PORT);

        try {
            port = Integer.parseInt(portString);
        }
        catch (NumberFormatException e) {}

        return port;
    }    

    public int getInterNodePort() {
        int port = -1;

        String portString = _props.getProperty(INTER_NODE_PORT);

        try {
            port = Integer.parseInt(portString);
        }
        catch (NumberFormatException e) {}

        return port;
    }

    public String getDiscoveryUsername() {
        return _props.getProperty(DISCOVERY_USERNAME);
    }

    public String getDiscoveryPassword() {
        return _props.getProperty(DISCOVERY_PASSWORD);
    }

    /**
     * Reads the same PUBLISHER_* keys as the discovery getters, so repository and discovery
     * credentials are always identical.
     */
    public String getRepositoryUsername() {
        return _props.getProperty(DISCOVERY_USERNAME);
    }

    public String getRepositoryPassword() {
        return _props.getProperty(DISCOVERY_PASSWORD);
    }

    public String getCentralPushInitiatorUsername() {
        return _props.getProperty(CENTRAL_PUSH_INITIATOR_USERNAME);
    }

    public String getCentralPushInitiatorPassword() {
        return _props.getProperty(CENTRAL_PUSH_INITIATOR_PASSWORD);
    }    

	public String getUrl() {
		// An explicit URL_WAN value wins and is returned as stored, without consulting host or
		// port.
		String url = _props.getProperty(SERVER_URL_NAME);
		if (url == null)
		{
			// construct
			String host = _props.getProperty(SERVER_HOST);
			String port = _props.getProperty(SERVER_PORT);

			if (host != null && port != null) {
				url = "http://" + host + ":" + port + "/mds";
			}
		}

		return url;
	}
    
    public String getSecureUrl() {
        // Unlike getUrl there is no override key; the result is always built from SERVER_HOST and
        // SERVER_SECURE_PORT, or is null when either is absent.
        String secureUrl = null;
        
        // construct
        String host = _props.getProperty(SERVER_HOST);
        String port = _props.getProperty(SERVER_SECURE_PORT);

        if (host != null && port != null) {
            secureUrl = "https://" + host + ":" + port + "/mds";
        }
   
        return secureUrl;
    } 
    
    public boolean reloadMapping() {
        boolean reload = false;

        try
        {
            reload = (Integer.parseInt(_props.getProperty(RELOAD_MAPPING)) == 1 ? true : false);
        }
        catch (Exception e) { }

        return reload;
    }

    public void clearReloadMapping() {
        // Writing "0" rather than removing the key makes later reloadMapping calls return false
        // until set stores 1 again.
        _props.setProperty(RELOAD_MAPPING, "0");
    }    
}
