/*
 * Negotiates feature versions between a device and the server during a handshake. At start, a
 * static table maps each feature name to a handler holding the server's supported range, and the
 * maxima of the reserved wiclet and system message handlers are then raised from the wiclets the
 * application service finds. handshakeMatch asks each handler for a match against the device's
 * range and collects the results, while getDeviceVersionInfo merges the device ranges and the
 * server's current versions into FeatureVersion records. handleStart must run before any matching,
 * since the table is empty until then.
 */
package net.rim.wica.ag.services.versioning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DeviceNotFoundException;
import net.rim.wica.ag.services.lifecycle.FeatureVersion;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.compatibility.versionranges.IntVersionRange;
import net.rim.wica.compatibility.versionranges.WicletVersionRange;
import net.rim.wica.transport.message.TransportMessageFactory;
import net.rim.wica.transport.security.SecureMessageFactory;
import net.rim.wica.versioning.DeviceFeatureVersion;
import net.rim.wica.versioning.DeviceVersions;
import net.rim.wica.versioning.ServerFeatureVersion;
import net.rim.wica.versioning.ServerVersions;

import org.apache.commons.logging.Log;

public class VersioningServiceImpl extends AbstractManagedService implements VersioningService {
	/***************************************************************************
	 * Service context
	 **************************************************************************/

	private static final String SERVICE_NAME = "VersioningService";

	protected String getServiceName () {
		return SERVICE_NAME;
	}

	protected void handleStop () throws AGException {
		// Nothing to clean up
	}



	/***************************************************************************
	 * Member variables
	 **************************************************************************/

	private static final Log _logger = LogFactory.getLog (VersioningServiceImpl.class);
	//this is a table for association of name and their supported handlers.
	private static HashMap<String, Handler> handlersTbl = new HashMap<String, Handler>();
	//properties for min and max supported security version
	private static final String MIN_SECURITY_VER = "minSecurityVer";
	private static final String MAX_SECURITY_VER = "maxSecurityVer";
	private static final String MIN_TRANSPORT_VER = "minTransportVer";
	private static final String MAX_TRANSPORT_VER = "maxTransportVer";

	//hold the min and max for supported security version extracted out of properties
	private int _minSecurityVersion = ConfigManagerUtil.getPropertyAsInt (VersioningServiceImpl.class, MIN_SECURITY_VER,
			SecureMessageFactory.MIN_VERSION,
			SecureMessageFactory.MIN_VERSION,
			SecureMessageFactory.MAX_VERSION);
	/**
	 * Both security bounds are read once per instance through ConfigManagerUtil, with
	 * SecureMessageFactory's MIN_VERSION and MAX_VERSION supplied as the remaining arguments; the
	 * getters below return them unchanged.
	 */
	private int _maxSecurityVersion = ConfigManagerUtil.getPropertyAsInt (VersioningServiceImpl.class, MAX_SECURITY_VER,
			SecureMessageFactory.MAX_VERSION,
			SecureMessageFactory.MIN_VERSION,
			SecureMessageFactory.MAX_VERSION);

	/**
	 * Only logs the security range; the handler table stays empty until handleStart fills it.
	 */
	public VersioningServiceImpl() {
		if (_logger.isDebugEnabled()) {
			_logger.debug ("Supported range for Security is " + _minSecurityVersion + ":" + _maxSecurityVersion);
		}

	}
	// Interface methods
	/***************************************************************************
	 * Called to start the service.
	 * 
	 * @throws AGException
	 *           if there is a failure
	 *           Sets up the range for each feature based on their defaults and the existing Wiclets.
	 * @see AbstractManagedService.handleStart()
	 **************************************************************************/
	public void handleStart () throws AGException {
		// Each reserved wiclet gets its own WicletVersionHandler starting at 1.1.0:1.1.0, so
		// raising one feature's maximum never touches another's; because handlersTbl is static,
		// each call replaces the entries seen by every instance.
		Handler  hd;

		//for three reserved wiclets
		hd = new WicletVersionHandler();
		//will check for the max
		handlersTbl.put("Discovery", hd);

		hd = new WicletVersionHandler();
		//will check for the max
		handlersTbl.put("Provisioning", hd);

		hd = new WicletVersionHandler();
		//will check for the max
		handlersTbl.put("ControlCenter", hd);

		//for system
		hd = new IntVersionHandler (1, 4);
		//will check for the max
		handlersTbl.put ("System", hd);

		//for transport
		int minTransportVer =  ConfigManagerUtil.getPropertyAsInt (VersioningServiceImpl.class, MIN_TRANSPORT_VER,
						TransportMessageFactory.MIN_VERSION,
						TransportMessageFactory.MIN_VERSION,
						TransportMessageFactory.MAX_VERSION);
		// Transport bounds come from configuration, limited by TransportMessageFactory's versions,
		// rather than from fixed numbers like System's 1 to 4.
		int maxTransportVer =  ConfigManagerUtil.getPropertyAsInt (VersioningServiceImpl.class, MAX_TRANSPORT_VER,
						TransportMessageFactory.MAX_VERSION,
						TransportMessageFactory.MIN_VERSION,
						TransportMessageFactory.MAX_VERSION);
		hd = new IntVersionHandler (minTransportVer, maxTransportVer);
		handlersTbl.put ("Transport", hd);

		// These scans look up handlers by name, so they must run after every put above; their
		// failures are logged, leaving the starting ranges in place.
		findSupportedSystemMessages();// for system
		findSupportedReservedWiclets();// for three reserved wiclets 

		if (_logger.isDebugEnabled()) {
			Iterator debugIter = handlersTbl.keySet().iterator();
			while (debugIter.hasNext()) {
				String name = (String)debugIter.next();
				Handler vh = handlersTbl.get (name);
				_logger.debug ("Supported range for " + name + " is " + vh.getMinVer() + ":" + vh.getMaxVer());
			}

		}
	}

	/**
	 * Raises each reserved wiclet's maximum from every wiclet deployed at its URI, passing each
	 * version through setMaxVer. An ApplicationServiceException is logged and skips the remaining
	 * lookups, so later features keep the maxima they already had.
	 */
	private void findSupportedReservedWiclets() {
		ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
		try {
			List<Wiclet> wiclets = applicationService.findWicletsByURI("rim.net/mds/discovery");
			Handler hd = handlersTbl.get ("Discovery");
			for ( int i =0; i < wiclets.size(); i++ ) {
				String version = wiclets.get(i).getWicletVersion();
				hd.setMaxVer(version);
			}

			wiclets = applicationService.findWicletsByURI("rim.net/mds/provisioning");
			hd = handlersTbl.get ("Provisioning");
			for ( int i =0; i < wiclets.size(); i++ ) {
				String version = wiclets.get(i).getWicletVersion();
				hd.setMaxVer(version);
			}

			wiclets = applicationService.findWicletsByURI("rim.net/mds/controlcentre");
			hd = handlersTbl.get ("ControlCenter");
			for ( int i =0; i < wiclets.size(); i++ ) {
				String version = wiclets.get(i).getWicletVersion();
				hd.setMaxVer(version);
			}

		}
		catch (ApplicationServiceException exc) {
			_logger.error (ErrorCode.VERSIONING_RESERVED_WICLETS, exc);
		}

	}

	/**
	 * Uses the second dot-separated part of each system message wiclet version as an integer
	 * version; for example "1.3.0" yields "3", which setMaxVer applies if the current range does
	 * not cover it. Any exception, such as a version with fewer than two parts, is logged and ends
	 * the scan.
	 */
	private void findSupportedSystemMessages ()
	{
		// the version information is on the system messages; the second part of
		// each system message wiclet version extends the supported max
		try {
			Handler hd = handlersTbl.get ("System");
			//find out what are the existing Wiclets
			List<Wiclet> lst = (ApplicationServiceFactory.createApplicationService()).findWicletsByURI("rim.net/mds/systemmessages");

			Iterator<Wiclet> iter = lst.iterator();
			while (iter.hasNext()) {
				Wiclet we = iter.next();
				String ver = we.getWicletVersion();
				StringTokenizer tk = new StringTokenizer (we.getWicletVersion(), ".");
				tk.nextToken();
				ver = tk.nextToken();
				hd.setMaxVer (ver);
			}
		} catch (Exception e) {
			_logger.error (ErrorCode.VERSIONING_SYSTEM_MESSAGES, e);
		}
	}

	public int getMinSupportedSecurityVersion() {
		return _minSecurityVersion;
	}

	public int getMaxSupportedSecurityVersion() {
		return _maxSecurityVersion;
	}

	/*
	 * Method process the client versions and returns the server versions.
	 * It also uses the table it has.
	 */
	public ServerVersions handshakeMatch (DeviceVersions devVers) throws NoMatchException {
		Vector vec = new Vector();
		List lst = devVers.getFeatureVersions();
		Iterator iter = lst.iterator();
		
		// Results keep the device's order; a feature with no server handler is skipped, while a
		// NoMatchException from any handler propagates, so one unmatched feature fails the whole
		// handshake.
		while (iter.hasNext()) {
			DeviceFeatureVersion.Handler devVer = (DeviceFeatureVersion.Handler)iter.next();
			String name = devVer.getFeatureName();
			//ok now lets find the name of the feature in the table
			Handler hd = handlersTbl.get (name);
			if (hd != null) {
				//OK, we have this feature on the server we go and ask for a match
				ServerFeatureVersion serVer = hd.getMatch (devVer);
				vec.add (serVer);
			} else {
				//Unknown feature with name. 
				//report it with log and continue.
				_logger.debug ("Did not find Handler for version: " + name);
				continue;
			}
		}		
		// Built from whatever matched, so a device list that is empty or holds only unknown
		// features yields no features.
		return ServerVersions.createFromFeatures (vec);
	}

	public FeatureVersion[] getDefaultVersions ()
	{
		// Fixed records independent of the handler table, each with equal min, max and current:
		// 1.1.0 for the reserved wiclets and 1 for the integer features, with Security included
		// although it has no handler.
		FeatureVersion[] vers = new FeatureVersion[6];
		FeatureVersion fVer;

		fVer = new FeatureVersion ("Discovery", "1.1.0", "1.1.0", "1.1.0");
		vers[0] = fVer;

		fVer = new FeatureVersion ("Provisioning", "1.1.0", "1.1.0", "1.1.0");
		vers[1] = fVer;

		fVer = new FeatureVersion ("ControlCenter", "1.1.0", "1.1.0", "1.1.0");
		vers[2] = fVer;

		fVer = new FeatureVersion ("System", "1", "1", "1");
		vers[3] = fVer;

		fVer = new FeatureVersion ("Transport", "1", "1", "1");
		vers[4] = fVer;

		fVer = new FeatureVersion ("Security", "1", "1", "1");
		vers[5] = fVer;

		return vers;
	}
	/**
	 * Device entries are indexed by feature name so each server feature can be paired with the
	 * range the device sent. Integer ranges are turned into strings, and any other entry is
	 * treated as a string range. Only features present in the server versions appear, followed by
	 * a Security record built from the two given numbers, since the handshake never produces a
	 * Security entry.
	 */
	public FeatureVersion[] getDeviceVersionInfo (DeviceVersions devVers, ServerVersions serVers, int devSecurityVer, int serverSecurityVer )
	{
		//For each feature this computes three values: the min and max versions coming from the device
		//and the current version coming from the server
		HashMap devTbl = new HashMap ();
		//just put it into temporary table
		Iterator iter = devVers.getFeatureVersions().iterator();
		while (iter.hasNext()) {
			DeviceFeatureVersion.Handler devVer = (DeviceFeatureVersion.Handler)iter.next();
			devTbl.put (devVer.getFeatureName(), devVer);
		}
		iter = serVers.getFeatureVersions().iterator();
		ArrayList<FeatureVersion> vers = new ArrayList<FeatureVersion>();
		while (iter.hasNext()) {
			ServerFeatureVersion serVer = (ServerFeatureVersion)iter.next();
			String name = serVer.getFeatureName();
			DeviceFeatureVersion.Handler devVer = (DeviceFeatureVersion.Handler) devTbl.get (name);
			String min = null;
			String max = null;
			if (devVer instanceof DeviceFeatureVersion.MinMaxVersionHandler) {
				min ="" +  ((DeviceFeatureVersion.MinMaxVersionHandler) devVer).getMinVersion();
				max ="" +  ((DeviceFeatureVersion.MinMaxVersionHandler) devVer).getMaxVersion();
			}
			else {
				min =  ((DeviceFeatureVersion.StringMinMaxVersionHandler)devVer).getMinVersion();
				max =  ((DeviceFeatureVersion.StringMinMaxVersionHandler)devVer).getMaxVersion();
			}
			//now create a feature version and add it to the list
			FeatureVersion fVer = new FeatureVersion (name, min, max, serVer.getCurrentVersion());
			vers.add (fVer);
		}

		//OK, now add one that is not in the serVers but in devVers - this is security
		FeatureVersion fVer = new FeatureVersion ("Security", "" +devSecurityVer , "" +devSecurityVer,
				 "" +serverSecurityVer);
		vers.add (fVer);

		return vers.toArray (new FeatureVersion[0]);
	}

	//this is a handler for a reserved name
	private static class WicletVersionHandler implements Handler {
		/**
		 * Both bounds start at 1.1.0, and only the maximum ever moves, through setMaxVer.
		 */
		private String _minVersion = "1.1.0";
		private String _maxVersion = "1.1.0";

		public ServerFeatureVersion getMatch (DeviceFeatureVersion.Handler devVer)
		throws NoMatchException {
			DeviceFeatureVersion.StringMinMaxVersionHandler strVer = ((DeviceFeatureVersion.StringMinMaxVersionHandler)devVer);
			WicletVersionRange wr = new WicletVersionRange (_minVersion, _maxVersion);
			// The device minimum must lie inside the server range; otherwise the exception carries
			// both ranges for logging.
			if (!wr.isInRange (strVer.getMinVersion() )) {
				//this min is not in range
				//no match
				//lets construct the parms
				throw new NoMatchException (strVer.getFeatureName(), strVer.getMinVersion(), strVer.getMaxVersion(), _minVersion, _maxVersion);
			}

			//falls here, so we know that the min version is fine. check the max version.
			return ServerFeatureVersion.createFromValues( devVer.getFeatureName(), getMaxVersion (strVer.getMaxVersion()));
		}

		public void setMaxVer (String ver)
		{
			// Replaces the maximum only when the current range rejects the version; versions it
			// already covers leave the maximum unchanged.
			WicletVersionRange wr = new WicletVersionRange (_minVersion, _maxVersion);
			if (!wr.isInRange (ver)) {
				_maxVersion = ver;
			}
		}

		// To find the max version in the server to send to the device
		private String getMaxVersion (String devVer) {
			String ret = devVer;
			WicletVersionRange wr = new WicletVersionRange (_minVersion, _maxVersion);
			if (!wr.isInRange (devVer)) {
				//not in range - take what the server has and hope for the best
				ret = _maxVersion;
			}

			return ret;
		}

		public String getMinVer() {
			return _minVersion;
		}
		public String getMaxVer() {
			return _maxVersion;
		}
	}

	//this is a handler for a feature with integer versions
	private static class IntVersionHandler implements Handler {
		/**
		 * Integer bounds used by System and Transport, always set through the public constructor
		 * in handleStart.
		 */
		private int _minVersion = 1;
		private int _maxVersion = 1;

		private IntVersionHandler() {
		}

		public IntVersionHandler (int min, int max) {
			_minVersion = min;
			_maxVersion = max;
		}


		public ServerFeatureVersion getMatch (DeviceFeatureVersion.Handler devVer)
		throws NoMatchException {
			DeviceFeatureVersion.MinMaxVersionHandler intVer = ((DeviceFeatureVersion.MinMaxVersionHandler)devVer);
			// Only the device minimum is tested, against the server maximum: with a server range
			// of 1:4, a device range of 5:6 throws, while 2:6 passes.
			if (intVer.getMinVersion() > _maxVersion) {
				//error for min
				throw new NoMatchException (devVer.getFeatureName(), String.valueOf (intVer.getMinVersion()), String.valueOf (intVer.getMaxVersion()),
						String.valueOf (_minVersion), String.valueOf (_maxVersion));
			}
			//falls here, so we know that the min version is fine. check the max version.
			return ServerFeatureVersion.createFromValues( devVer.getFeatureName(), getMaxVersion (intVer.getMaxVersion()));
		}

		public void setMaxVer (String ver)
		{
			// IntVersionRange decides whether ver is already covered; if it is not, ver is parsed
			// with Integer.parseInt and becomes the new maximum.
			IntVersionRange wr = new IntVersionRange (_minVersion, _maxVersion);
			if (!wr.isInRange (ver)) {
				_maxVersion = Integer.parseInt (ver);

			}
		}

		/**
		 * Sends the smaller of the two maxima: with a server range of 1:4, a device maximum of 6
		 * yields 4 and a device maximum of 3 yields 3.
		 */
		private int getMaxVersion (int devVer) {
			return ((devVer > _maxVersion) ? _maxVersion : devVer);
		}

		public String getMinVer() {
			return String.valueOf (_minVersion);
		}
		public String getMaxVer() {
			return String.valueOf (_maxVersion);
		}
	}

	/**
	 * getMatch turns one device range into the version the server chooses or throws
	 * NoMatchException, setMaxVer widens the maximum from a version string, and the getters report
	 * the bounds as strings for the start-up debug log.
	 */
	private interface Handler {
		public ServerFeatureVersion getMatch (DeviceFeatureVersion.Handler devVer)
		throws NoMatchException;

		public void setMaxVer (String ver);

		public String getMinVer();
		public String getMaxVer();
	};

    /**
     * A device may receive reserved wiclets only if its recorded security version is 2 or higher;
     * a missing device or a lifecycle failure is swallowed and answers false.
     */
    public boolean canPushReservedWiclets(long deviceId) {
        boolean canPushReservedWiclets = false;
        LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
        try {
            Device device = lifecycleService.getDevice(deviceId);
            int securityVersion = device.getSecurityVersion();
            canPushReservedWiclets = securityVersion>=2;
        } catch (DeviceNotFoundException e) {
        } catch (LifecycleException e) {
        }
        
        return canPushReservedWiclets;
    }

    /**
     * These three return fixed strings, ignoring deviceId and the ranges held in the handler
     * table.
     */
    public String getDiscoveryVersion(long deviceId) {
        return "1.2.0"; 
    }

    public String getControlCentreVersion(long deviceId) {
        return "1.1.0";
    }

    public String getProvisioningVersion(long deviceId) {
        return "1.1.0";
    }
}
