/*
 * Gives admin and inquiry web services access to the remote discovery registry: listing
 * applications by search criteria, fetching one, and deleting one. The registry, the initialised
 * flag and the instance are static, so every caller shares them. The registry reference stays null
 * until init succeeds, so init must complete before any query or delete. shutdown clears the flag
 * and instance so the next getInstance initialises again.
 */
package net.rim.wica.ag.application.admin.proxy;

import java.util.List;

import net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryException;
import net.rim.wica.ag.application.discovery.DiscoveryFactory;
import net.rim.wica.ag.application.discovery.DiscoveryRegistry;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo1;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria1;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

public class DiscoveryProxy {

    /**
     * Set only by init and shared by all instances.
     */
    private static DiscoveryRegistry _registry;

    /**
     * True only after init has created the registry.
     */
    private static boolean _initialized;
    
    private static DiscoveryProxy _instance;

    private static Log _logger = LogFactory.getLog(DiscoveryProxy.class);

    /**
     * Creates the instance lazily and tries init; an init failure is swallowed, leaving the flag
     * false and the registry unset.
     */
    public static DiscoveryProxy getInstance() {
    	if (_instance == null) {
    		_instance = new DiscoveryProxy();
    		if (!_initialized) {
    		    try {
					init();
				} catch (AGException e) {
					// Ignore.
				}
    		}
    	}
    	return _instance;
    }
    
    DiscoveryProxy() {
    }
    
    /**
     * Does nothing once initialised; the flag is set only after the registry is created, so a
     * failed attempt can be retried.
     */
    public static void init() throws AGException {

		if (!_initialized) {
		    try {
		    	_registry = DiscoveryFactory.createRemoteDiscoveryRegistry();
		    } catch(DiscoveryException e) {
		    	throw new AGException(ErrorCode.DISCOVERY_INIT_ERROR, e);
		    }

		    _initialized = true;
		}
    }

    /**
     * Clears the instance and flag but not the registry reference, which the next init replaces.
     */
    public static void shutdown() {
    	_instance = null;
    	_initialized = false;
    }

	/**
	 * A null filter searches with all criteria null; the last two criteria are always null here.
	 * Returns null, not an empty array, when nothing matches.
	 */
	public AppInfo[] findApps(AppSearchCriteria filter)
			throws Exception {
		
		List<ApplicationDescriptor> list = null;
		if (filter == null) {
			list = _registry.findApps(null, null, null, null, null);
		} else { 
			list = _registry.findApps(filter.getUriPattern(), 
					filter.getNamePattern(), filter.getKeywords(), null, 
					null);
		}
		if (list != null && list.size() > 0) {
			AppInfo[] apps = new AppInfo[list.size()];
			for (int i=0; i < list.size(); i++) {
				ApplicationDescriptor dd = list.get(i);
				// The fourth AppInfo argument is always null in this mapping.
				apps[i] = new AppInfo(dd.getAppURI(), dd.getAppName(),
						dd.getAppDescription(), null, dd.getSize(), dd.getAppVersion());
			}
			return apps;
		} else {
			return null;
		}
	}

	/**
	 * Same search as the AppSearchCriteria overload, but each result also carries the descriptor's
	 * languages.
	 */
	public AppInfo1[] findApps(AppSearchCriteria1 filter)
	throws Exception {
		
		List<ApplicationDescriptor> list = null;
		if (filter == null) {
			list = _registry.findApps(null, null, null, null, null);
		} else { 
			list = _registry.findApps(filter.getUriPattern(), 
					filter.getNamePattern(), filter.getKeywords(), null, 
					null);
		}
		if (list != null && list.size() > 0) {
			AppInfo1[] apps = new AppInfo1[list.size()];
			for (int i=0; i < list.size(); i++) {
				ApplicationDescriptor dd = list.get(i);
				apps[i] = new AppInfo1(dd.getAppURI(), dd.getAppName(),
						dd.getAppDescription(), null, dd.getSize(), 
						dd.getAppVersion(), dd.getLanguages());
			}
			return apps;
		} else {
			return null;
		}
	}

	/**
	 * A null result is what deleteApp treats as not found.
	 */
	public ApplicationDescriptor getApp(String wicletURI) throws Exception{
		return _registry.getApp(wicletURI);
	}

	/**
	 * Checks existence first so a missing URI raises AppNotFoundFault. The delete is logged only
	 * after it succeeds, and only when info logging is on.
	 */
	public void deleteApp(String wicletURI) throws Exception,AppNotFoundFault {
		if (getApp(wicletURI) == null){
			throw new AppNotFoundFault("appURI="+wicletURI);
		}
		_registry.deleteApp(wicletURI);

		if (_logger.isInfoEnabled()) {
			LogMessage logMsg = LogUtil.createLogMessage(
					ErrorCode.ADMIN_SERVICE_NAME,
					ErrorCode.ADMIN_DELETE_FROM_REGISTRY);
			logMsg.addParm(ErrorCode.PARM_APP_URI, wicletURI);
			_logger.info(logMsg);
		}

	}
}
