/*
 * Starts the gateway's web-service endpoints and does nothing on stop. On start it initialises the
 * repository manager and reads host and ports from the admin server settings. It builds an http
 * and an https servlet server definition and wraps each in one converter servlet. It then
 * registers URL paths for those servlets with the listener service. The mds application is only
 * exposed over http. The admin application is always exposed over https with an MDS_ADMIN role
 * constraint, and over http only when configured. The discovery application is exposed over both
 * only when enabled, with its publish service role-restricted.
 */
package net.rim.wica.ag.application;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.application.repository.RepositoryMgr;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jeeta.JeeHttpServletConverter;
import net.rim.wica.ag.base.jeeta.JeeServerDefinition;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ServerSettings;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;
import net.rim.wica.ag.services.security.authentication.UserRole;

import org.apache.axis.transport.http.AxisServlet;

public class ApplicationMgr extends AbstractManagedService {
	
	/**
	 * Configuration key read in handleStart with a default of true, so the admin web service is
	 * served over https only unless this property is explicitly false.
	 */
	private static final String ADMIN_WS_HTTPS_ONLY = "net.rim.wica.ag.application.admin.adminWsHttpsOnly";

	/**
	 * Configuration key read in handleStart with a default of false, so no discovery paths are
	 * registered unless this property is explicitly true.
	 */
	private static final String DISCOVERY_ENABLED = "net.rim.wica.ag.application.discovery.enabled";
	
    private static final String SERVICE_NAME = "ApplicationManager";
    
    /**
     * The singleton instance of the class.
     */
    private static final ApplicationMgr INSTANCE = new ApplicationMgr();

    /**
     * @return the singleton instance of the class.
     */
    public static ApplicationMgr getInstance() {
        return INSTANCE;
    }

    /**
     * The repository manager is initialised before anything else, so it is ready before any
     * servlet path is registered with the listener service.
     */
    protected void handleStart() throws AGException {

    	// Initialize the repository manager
    	RepositoryMgr.getInstance().init();
    	
    	AdminService as = AdminServiceFactory.createAdminService();
		// Host and both ports come from these settings; the same host is used for the http and
		// https definitions.
		ServerSettings ss = as.getServerSettings();
		
		String host = ss.getServerHost();
		int port = ss.getServerPort();
		int securePort = ss.getServerSecurePort();
		
		// Create a configuration for non-secure applications.
		String dataDir = as.getDataDir();
		// Both server definitions share this config directory; for example a data dir of
		// "/opt/data" on a Unix separator gives "/opt/data/ws-config".
		String wsConfigDir = dataDir + File.separator + "ws-config";
		JeeServerDefinition serverDef = new JeeServerDefinition("http", host, 
				port, wsConfigDir);
		// The http definition holds all three applications, while the secure definition below
		// holds only admin and discovery, so mds never gets an https servlet.
		serverDef.addJeeHttpApplication("mds", "/mds");
		serverDef.addJeeHttpApplication("mds-admin", "/mds-admin");
		serverDef.addJeeHttpApplication("mds-discovery", "/mds-discovery");

		// Create a configuration for secured applications.
		JeeServerDefinition secureServerDef = new JeeServerDefinition("https", 
				host, securePort, wsConfigDir);
		secureServerDef.addJeeHttpApplication("mds-admin", "/mds-admin");
		secureServerDef.addJeeHttpApplication("mds-discovery", "/mds-discovery");

		// Add Axis servlet configuration for non-secure applications.
		List<String> urls = new LinkedList<String>();
		// This one list object is passed to all five addJeeHttpServlet calls, so every application
		// maps its Axis servlet to the same two URL patterns.
		urls.add("/servlet/AxisServlet");
		urls.add("/services/*");
		serverDef.addJeeHttpServlet("mds", "AxisServlet", urls, 
				AxisServlet.class, new HashMap<String, String>());
		serverDef.addJeeHttpServlet("mds-admin", "AxisServlet", urls, 
				AxisServlet.class, new HashMap<String, String>());
		serverDef.addJeeHttpServlet("mds-discovery", "AxisServlet", urls, 
				AxisServlet.class, new HashMap<String, String>());

		// Add Axis servlet configuration for secured applications.
		secureServerDef.addJeeHttpServlet("mds-admin", "AxisServlet", urls, 
				AxisServlet.class, new HashMap<String, String>());
		secureServerDef.addJeeHttpServlet("mds-discovery", "AxisServlet", 
				urls, AxisServlet.class, new HashMap<String, String>());

		// Each converter serves every application in its definition through one HttpServlet, so
		// the listener registrations below alone decide which paths reach it.
		HttpServlet axisServlet = new JeeHttpServletConverter(serverDef);
		HttpServlet secureAxisServlet = new JeeHttpServletConverter(
				secureServerDef);
    	    	
    	ListenerService ls = ListenerServiceFactory.getListenerService();

    	// Register non-secured Axis servlet for mds application. 
    	ls.registerListener(ListenerType.SERVER, 
		    	"/mds/servlet/AxisServlet", axisServlet);
		ls.registerListener(ListenerType.SERVER, 
				"/mds/services", axisServlet);

		// Missing or unset property yields false, skipping the whole discovery block.
		boolean discoveryEnabled = ConfigManagerUtil.getPropertyAsBoolean(
				DISCOVERY_ENABLED, false);
		if (discoveryEnabled) {
        	
        	// Roles allowed to call DiscoveryPublish; other discovery services get no constraint
        	// here.
        	List<UserRole> discoveryRoles = new LinkedList<UserRole>();
        	discoveryRoles.add(UserRole.MDS_ADMIN);
        	discoveryRoles.add(UserRole.PUBLISHER);

    		// Register non-secured Axis servlet for discovery application.
    		ls.registerListener(ListenerType.SERVER, 
    		    	"/mds-discovery/servlet/AxisServlet", axisServlet);
    		ls.registerListener(ListenerType.SERVER, 
    				"/mds-discovery/services", axisServlet);

    		// Register secured Axis servlet for discovery application.
    		ls.registerListener(ListenerType.SECURE_SERVER, 
    				"/mds-discovery/servlet/AxisServlet", secureAxisServlet);
    		ls.registerListener(ListenerType.SECURE_SERVER, 
    				"/mds-discovery/services", secureAxisServlet);

    		// Set security constraint for the DiscoveryPublish service.
    		ls.registerListenerSecurityConstraint(ListenerType.SERVER, 
    				"/mds-discovery/services/DiscoveryPublish", 
    				discoveryRoles);
    		// The constraint is registered once per listener type, so the secure listener carries
    		// the same DiscoveryPublish restriction as the plain one.
    		ls.registerListenerSecurityConstraint(ListenerType.SECURE_SERVER, 
    				"/mds-discovery/services/DiscoveryPublish", 
    				discoveryRoles);
    	}

		// Configure the security roles for the admin application.
		List<UserRole> adminRoles = new LinkedList<UserRole>();
		// Admin paths admit MDS_ADMIN only; unlike discovery, the constraint covers the whole
		// "/mds-admin" prefix.
		adminRoles.add(UserRole.MDS_ADMIN);

		// Register secured Axis servlet for admin application.
		ls.registerListener(ListenerType.SECURE_SERVER, 
				"/mds-admin/servlet/AxisServlet", secureAxisServlet);
		ls.registerListener(ListenerType.SECURE_SERVER, 
				"/mds-admin/services", secureAxisServlet);

		// Set security constraint for the admin web service.
		ls.registerListenerSecurityConstraint(ListenerType.SECURE_SERVER, 
				"/mds-admin", adminRoles);

		// Unless restricted to https, also expose the Admin WS over http.
		boolean adminWsHttpsOnly =
			ConfigManagerUtil.getPropertyAsBoolean(ADMIN_WS_HTTPS_ONLY, true);

		// Runs only when the property is set to false; the http admin paths then get the same
		// MDS_ADMIN constraint as the https ones.
		if (!adminWsHttpsOnly) {

			// Register non-secured Axis servlet for admin application.
			ls.registerListener(ListenerType.SERVER, 
					"/mds-admin/servlet/AxisServlet", axisServlet);
			ls.registerListener(ListenerType.SERVER, "/mds-admin/services", 
					axisServlet);

			// Set security constraint for the non-secured admin web service.
			ls.registerListenerSecurityConstraint(ListenerType.SERVER, "/mds-admin",
					adminRoles);
    	}
    }
    
    /**
     * Nothing is unregistered or released on stop.
     */
    protected void handleStop() throws AGException {
    }

    protected String getServiceName() {
        return SERVICE_NAME;
    }
}
