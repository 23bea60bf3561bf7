/*
 * Wraps an ApplicationService for the admin layer. Lookups pass through filteReservedWiclets,
 * which drops reserved wiclets and fills each remaining one's device and subscription counts
 * through syncWicletStatus. Count methods pass a status code to getWicletCount. findApplicatons
 * routes a search option to a URI, name or status query. findWicletsForUpgrade joins the discovery
 * depot's listing with the locally provisioned versions. Each instance keeps one service created
 * in the constructor, while a lifecycle service and a MessageProxy are created anew for every
 * wiclet synced.
 */
package net.rim.wica.ag.application.admin.proxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.DMF;
import net.rim.wica.ag.services.lifecycle.LifecycleConstants;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;

public class WicletProxy
{
    private ApplicationService _applicationService;

    public WicletProxy()
    {
        _applicationService = ApplicationServiceFactory.createApplicationService();
    }
    
    /**
     * Scans the same status code that getQuarantinedWiclets counts and needs an exact,
     * case-sensitive match on both URI and version. The list comes straight from the service, so
     * reserved wiclets are included and no counts are synced. A null or empty list gives false.
     */
    public boolean isWicletQuarantined(String wicletURI, String wicletVersion) throws ApplicationServiceException {
    	List<Wiclet> list = _applicationService.findWicletsByStatus(LifecycleConstants.WICLET_QUARANTINED);
    	if(list == null || list.isEmpty()) return false;
    	else {
    		for(Wiclet w : list) {
    			if (w.getWicletURI().equals(wicletURI) && w.getWicletVersion().equals(wicletVersion)) return true;
    		}
    		return false;
    	}
    }
    
    public int getProvisionedWiclets() {
    	int num =_applicationService.getWicletCount(LifecycleConstants.WICLET_INSTALLED);
    	// Reserved wiclets are subtracted and the result is floored at zero, so a count of 3 with
    	// 5 reserved returns 0 rather than -2.
    	num -= _applicationService.getNumOfReservedWiclets();
    	if(num < 0) return 0;
    	return num;
    }
    
    public int getQuarantinedWiclets() {
    	return _applicationService.getWicletCount(LifecycleConstants.WICLET_QUARANTINED);
    }

    public int getAlertingWiclets() {
    	return _applicationService.getWicletCount(LifecycleConstants.WICLET_ALERT);
    }

    public int getErrorWiclets() {
    	return _applicationService.getWicletCount(LifecycleConstants.WICLET_ERROR);
    }

    public int getProblemWiclets() {
    	return _applicationService.getWicletCount(LifecycleConstants.WICLET_PROBLEM);
    }
    
    
    /**
     * Edits the given list in place and returns that same list. The index steps back after each
     * removal so the element shifted into slot i is not skipped: removing the reserved item at 0
     * of [R, A] makes A the new item 0, which is checked next.
     */
    private List<Wiclet> filteReservedWiclets(List<Wiclet> list) {
    	for(int i = 0; i < list.size(); i++) {
    		Wiclet w = list.get(i);
    		if(w.isReservedWiclet()) {
    			list.remove(w);
    			i--;
    		} else {
    			syncWicletStatus(w);
    		}
    	}
    	return list;
    }

    public List<Wiclet> findAllWiclets(boolean reservedIncluded) throws ApplicationServiceException {
    	List<Wiclet> all = _applicationService.findAllWiclets();
    	// Only the filtered path syncs counts; with reservedIncluded true the service's list is
    	// returned as it came, with reserved wiclets and unsynced counts.
    	if(!reservedIncluded) return filteReservedWiclets(all);
		else return all;
    }
    
    
    /**
     * Returns depot apps whose version ranks above the lowest provisioned version of the same URI,
     * matched case-insensitively. Every early exit returns an empty array, never null.
     */
    public AppInfo[] findWicletsForUpgrade() throws Exception {
    	net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria wsCriteria = 
    		new net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria();
        wsCriteria.setUriPattern("*");
        DiscoveryProxy dProxy = new DiscoveryProxy();
        AppInfo[] wInfo = dProxy.findApps(wsCriteria);
    	if(wInfo == null || wInfo.length <= 0) return new AppInfo[0];
    	List<Wiclet> wList = findWicletByStatus(LifecycleConstants.WICLET_INSTALLED);
    	if(wList.size() <= 0) return new AppInfo[0];

    	HashMap<String, String> map = new HashMap<String, String>();
    	
    	// keep the lowest provisioned version of each URI
    	for(Wiclet w : wList) {
    		// getDevicesProvisioned was filled by syncWicletStatus inside findWicletByStatus, so a
    		// wiclet with no provisioned devices sets no baseline and its URI can never yield an
    		// upgrade.
    		if(w.getDevicesProvisioned() < 1) continue;
    		String ver = map.get(w.getWicletURI().toLowerCase());
    		if(ver == null || compareVersion(ver, w.getWicletVersion()) > 0) 
    			map.put(w.getWicletURI().toLowerCase(), w.getWicletVersion());
    	}

    	ArrayList<AppInfo> list = new ArrayList<AppInfo>();

    	for(AppInfo app : wInfo) {
    		// If DMF ranks these numerically, "App" provisioned at 1.0 and 1.2 leaves "app" mapped
    		// to 1.0, so a depot "APP" at 1.1 is returned and one at 1.0 is not.
    		String verDepot = map.get(app.getUri().toLowerCase());
    		if(verDepot!= null && compareVersion(app.getVersion(), verDepot) > 0)
    			list.add(app);
    	}
    	
    	int len = list.size();
    	if(len > 0) {
    		AppInfo[] returns = new AppInfo[len];
    		for(int i = 0; i < len; i++) {
    			returns[i] = list.get(i);
    		}
    		return returns;
    	}
    	
    	return new AppInfo[0];
    }    

    public List<Wiclet> findApps(int option, String param) throws AGException {
    	return findApplicatons(option, param);
    }
    
    public List<Wiclet> searchApplications(int option, String param) throws AGException {
    	return findApplicatons(option, param);
    }
    
    /**
     * Option 26 searches by URI and option 32 by name; any other value is passed through as a
     * status code to findWicletByStatus. A blank URI or name returns an empty list.
     */
    private List<Wiclet> findApplicatons(int option, String param) throws AGException {
	    List<Wiclet> appList = null;
	    switch (option) {
	        case LifecycleConstants.WICLET_URI:
	        	if(param == null || param.trim().length() < 1) return new ArrayList<Wiclet>(); 
	            appList = findWicletsByURI(param); 
	            break;
	        case LifecycleConstants.WICLET_NAME:
	        	if(param == null || param.trim().length() < 1) return new ArrayList<Wiclet>();
	            appList =  findWicletsByName(param);
	            break;	            
	        default:
	            appList =  findWicletByStatus(option); 
	            break;
	    }
		return appList;
    }
    
    
    public List<Wiclet> findWicletsByURI(String wicletURI) throws ApplicationServiceException {
    	return filteReservedWiclets(_applicationService.findWicletsByURI(wicletURI));
    }
    
    private List<Wiclet> findWicletsByName(String wicletName) throws ApplicationServiceException
    {
    	return filteReservedWiclets(_applicationService.findWicletsByName(wicletName));
    }
        
    private List<Wiclet> findWicletByStatus(int searchCriteria) throws ApplicationServiceException
    {
    	return filteReservedWiclets(_applicationService.findWicletsByStatus(searchCriteria));
    }

    public Wiclet getWiclet(long wicletID) throws AppNotFoundFault, ApplicationServiceException
    {
    	Wiclet wic = null;
    	try {
    		wic = _applicationService.getWiclet(wicletID);
    	} catch(WicletNotFoundException e) {
            // The service's WicletNotFoundException becomes AppNotFoundFault with the id in its
            // message, so callers see only the fault type this method declares.
            throw new AppNotFoundFault("appID="+ wicletID);
    	}
	    syncWicletStatus(wic);
        return wic;
    }

    public Wiclet findWiclet(long wicletID) throws ApplicationServiceException, AppNotFoundFault
    {
    	Wiclet wic = null;
    	try{
    		wic = _applicationService.getWiclet(wicletID);
    		syncWicletStatus(wic); 
    		return wic;
    	} catch(WicletNotFoundException e) {
    		throw new AppNotFoundFault("appID=" + wicletID);
    	}
    }
   
    public void removeWiclet(long wicletID) throws AGException {
    	_applicationService.removeWiclet(wicletID);
    }
    
    private int compareVersion(String ver1, String ver2) {
		DMF dmf1 = new DMF(ver1);
		DMF dmf2 = new DMF(ver2);
		return dmf1.compare(dmf2);
    }

    /**
     * Non-PUSHMARK wiclets get five per-status device counts, each from a separate lifecycle
     * query. PUSHMARK wiclets get only the provisioned count, read under a different status code,
     * and their alert and quarantine counts are left untouched.
     */
    private void syncWicletStatus(Wiclet wic) {    	
		LifecycleService devService = LifecycleServiceFactory.createLifecycleService();
    	if(wic.getType() != Constants.APPLICATION_TYPE_PUSHMARK) {
    		wic.setBackendAlerts(devService.getDeviceNumByWicletStatus(wic.getWicletID(), LifecycleConstants.WICLET_BACKEND_PROBLEM));
    		wic.setDeviceAlerts(devService.getDeviceNumByWicletStatus(wic.getWicletID(), LifecycleConstants.WICLET_DEVICE_ALERT));
    		wic.setMsgAlerts(devService.getDeviceNumByWicletStatus(wic.getWicletID(), LifecycleConstants.WICLET_MESSAGING_PROBLEM));
    		wic.setDevicesProvisioned(devService.getDeviceNumByWicletStatus(wic.getWicletID(), LifecycleConstants.WICLET_INSTALLED));
    		wic.setDevicesQuarantined(devService.getDeviceNumByWicletStatus(wic.getWicletID(), LifecycleConstants.WICLET_QUARANTINED));
    	} else {
    		wic.setDevicesProvisioned(devService.getDeviceNumByWicletStatus(wic.getWicletID(), LifecycleConstants.BROWSER_PUSH_APP_INSTALLED));
    	}
    	// sync subscription
    	MessageProxy mProxy = new MessageProxy();
    	// Any exception from the subscription count is caught, so a lookup still returns the
    	// wiclet, with its subscriptions not set by this call.
    	try {
    		wic.setSubscriptions(mProxy.getWicletSubscriptionsCount(wic.getWicletID()));
    	} catch(Exception e) {}
    }
}
