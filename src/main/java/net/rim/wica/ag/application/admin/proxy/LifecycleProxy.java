/*
 * Adapts the lifecycle service for the admin web-service layer. Most methods forward directly to
 * the LifecycleService created in the constructor. The find methods then turn the service's Device
 * lists into arrays of the web-service Device type through toDeviceArray. Integer codes choose the
 * query: getDeviceCount and findDevicesByStatus take status codes, and findDevices and
 * findDevicesWithAppOption take an option code that selects the service call. Device detail
 * combines this service with the application service for wiclet data, MessageProxy for
 * subscription counts and the CS config service for the device's MDS URL. PIN-based methods first
 * resolve the PIN to a device ID with getDeviceID.
 */
package net.rim.wica.ag.application.admin.proxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.rim.wica.ag.application.admin.ws.DeviceApp;
import net.rim.wica.ag.application.admin.ws.DeviceDetail;
import net.rim.wica.ag.application.admin.ws.DeviceNotFoundFault;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DeviceNotFoundException;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.LifecycleConstants;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;

/**
 * Implements common functionality for handling device lifecycle.
 *
 */
public class LifecycleProxy {

    /** Reference to the LifecycleService object - interface to Lifecycle Service services. */
    private LifecycleService _lifecycleService;


    /**
     * LifecycleProxy constructor.
     */
    public LifecycleProxy() {
        // Each proxy gets its own service instance, and every other method depends on it being set
        // here.
        _lifecycleService = LifecycleServiceFactory.createLifecycleService();
    }


    /**
     * Gets the count of the online devices.
     * 
     * @return The count of the online devices.
     */
    public int getOnlineDeviceCount() {
        // Passes status code 22, the same code that findOnlineDevices and case 22 of findDevices
        // pass to the service.
        return _lifecycleService.getDeviceCount(LifecycleConstants.DEVICE_ONLINE);
    }


    /**
     * Gets the count of the offline devices.
     * 
     * @return The count of the offline devices.
     */
    public int getOfflineDeviceCount () {        
        // Passes status code 23, the same code that findOfflineDevices and case 23 of findDevices
        // use.
        return _lifecycleService.getDeviceCount(LifecycleConstants.DEVICE_OFFLINE);        
    }


    /**
     * Gets the count of the low memory devices.
     * 
     * @return The count of the low memory devices.
     */
    public int getLowMemoryDeviceCount() {
        // Status code 17 is used only by this count and by no list method in this class.
        return _lifecycleService.getDeviceCount(LifecycleConstants.DEVICE_LOW_MEMORY);
    }


    /**
     * Finds all registered devices.
     * 
     * @return A list of found devices.
     * @throws LifecycleException
     */
    public List<Device> findAllDevices()
        throws LifecycleException
    {
        // Also serves option 25 of findDevices.
        return _lifecycleService.findAllDevices();
    }


    /**
     * Finds all registered devices with 'Online' status.
     * 
     * @return A list of found devices.
     * @throws LifecycleException
     */
    private List<Device> findOnlineDevices()
        throws LifecycleException
    {
        return _lifecycleService.findDevicesByStatus(LifecycleConstants.DEVICE_ONLINE);
    }


    /**
     * Finds all registered devices with 'Offline' status.
     * 
     * @return A list of found devices.
     * @throws LifecycleException
     */
    private List<Device> findOfflineDevices()
        throws LifecycleException
    {
        return _lifecycleService.findDevicesByStatus(LifecycleConstants.DEVICE_OFFLINE);
    }


    /**
     * Finds devices with the specified policy ID.
     * 
     * @param policyID The policy ID to find devices by.
     * @return A list of found devices.
     * @throws LifecycleException
     */
    public List<Device> findDevicesByPolicy(long policyID)
        throws LifecycleException
    {
        return _lifecycleService.findDevicesByPolicy(policyID);
    }


    /**
     * Finds devices with the specified MDS ID.
     * 
     * @param mdsID Used to find devices.
     * @return A list of found devices.
     * @throws LifecycleException
     */
    public List<Device> findDevicesByMDS(long mdsID)
        throws LifecycleException
    {
        return _lifecycleService.findDevicesByMDS(mdsID);
    }


    /**
     * Finds devices with the specified application Id.
     * 
     * @param wicletID The application ID to find devices by.
     * @return A list of found devices.
     * @throws LifecycleException
     */
    public List<Device> findDevicesWithWiclet(long wicletID)
        throws LifecycleException
    {
        // The fixed second argument 1 is a wiclet status code; findDevicesWithAppOption passes its
        // caller's option in this position instead.
        return _lifecycleService.findDevicesByWicletStatus(wicletID, LifecycleConstants.WICLET_INSTALLED);
    }


    /**
     * Finds all devices with a given wiclet that don't have the given version.
     * 
     * @param wicletURI Wiclet URI to find devices by.
     * @param wicletVersion Specified wiclet version.
     * @param locales Search for wiclets with this locale.
     * @return A list of found devices that does not have the given wiclet version.  
     * @throws LifecycleException
     */
    public List<Device> findDevicesWithOldWiclet(String wicletURI, String wicletVersion, String[] locales)
        throws LifecycleException
    {
        // The last argument -1 is the version-comparison value; findDevicesWithAppOption passes 1
        // in the same position for option 14.
        return _lifecycleService.findDevicesByWicletVersion(wicletURI, wicletVersion, locales, -1);
    }


    /**
     * Finds all devices with a given browserpush app that don't have the given version.
     * 
     * @param wicletURI Browserpush wiclet URI to find devices by.
     * @param wicletVersion Specified wiclet version.
     * @return A list of found devices that don't have the given wiclet version.  
     * @throws LifecycleException
     */
    public List<DeviceWiclet> findDevicesWithOldBrowserPushApp(String wicletURI, String wicletVersion)
        throws LifecycleException
    {
        // The -1 matches the verOption that findDevicesWithBrowserPushApp derives for option 13.
        return _lifecycleService.findDevicesByBrowserPushAppVersion(wicletURI, wicletVersion, -1);
    }

    
    /**
     * Get devices with specified application.
     * 
     * @param w   The application to find devices with.
     * @param option The option that determines how to find the devices.
     * 
     * @return The array of devices.
     * @throws AGException
     */                
    public net.rim.wica.ag.application.admin.ws.Device[] findDevicesWithAppOption(Wiclet w, int option)
        throws AGException {
    	        
        List devList = null;
        // Option 13 reuses findDevicesWithOldWiclet with version argument -1, and option 14 runs
        // the same version query with 1. Both version queries search only the wiclet's own locale.
        // Any other option value is passed through as a wiclet status code for the wiclet's ID.
        if (option == LifecycleConstants.WICLET_OLD_VERSION_INSTALLED)
            devList = findDevicesWithOldWiclet(w.getWicletURI(), w.getWicletVersion(), new String[] {w.getLocale()});
        else if (option == LifecycleConstants.WICLET_LATER_VERSION_INSTALLED)
            devList = _lifecycleService.findDevicesByWicletVersion(w.getWicletURI(), w.getWicletVersion(),
            	new String[] {w.getLocale()}, 1);
    	else
        	devList = _lifecycleService.findDevicesByWicletStatus(w.getWicletID(), option);

    	// When nothing matches, toDeviceArray returns null rather than an empty array.
    	return toDeviceArray(devList);
    }
    
    
    /**
     * Finds browserpush devices to send browserpush updates to by specified wiclet URI and version.
     * 
     * @param w The application to find devices with.
     * @param option The option used for finding devices.
     * @return Array of found devices.
     * @throws AGException
     */
    public net.rim.wica.ag.application.admin.ws.Device[] findDevicesWithBrowserPushApp(Wiclet w, int option)
        throws AGException
    {
        
        // Options other than 13 and 14 keep version argument 0; for example, option 13 gives -1
        // and option 14 gives 1.
        int verOption = 0;

        if (option == LifecycleConstants.WICLET_OLD_VERSION_INSTALLED)
            verOption = -1;
        else if (option == LifecycleConstants.WICLET_LATER_VERSION_INSTALLED)
            verOption = 1;
        
        // The service returns PIN strings only, so each resulting Device carries nothing but its
        // PIN.
        List<String> devList = _lifecycleService.findDevicesWithBrowserPushApp(w.getWicletID(), w.getWicletVersion(), verOption);
        
        int len = devList.size();
        // An empty result yields null rather than a zero-length array, the same convention
        // toDeviceArray follows.
        if (len < 1)
            return null;
        // convert List to Device array
        net.rim.wica.ag.application.admin.ws.Device[] devs = new net.rim.wica.ag.application.admin.ws.Device[len];
        for (int i = 0; i < len; i++) {
            devs[i] = new net.rim.wica.ag.application.admin.ws.Device();
            devs[i].setPIN( devList.get(i) );            
        }

        return devs;
    }


    /**
     * Finds devices by the given option.
     * 
     * @param option The finding option to use.
     * @param ID ID of an object by which devices are searched.
     * @return Array of found devices.
     * @throws AGException
     */
    public net.rim.wica.ag.application.admin.ws.Device[] findDevices(int option, String ID)
        throws AGException {
    	// Stays null for an unrecognised option, or when case 31 finds no MDS, and the method then
    	// returns null.
    	List devList = null;
    	  
    	switch (option) {
    	// Find devices by policy
    	case LifecycleConstants.DEVICE_WITH_POLICY:
    		// Long.parseLong throws the unchecked NumberFormatException on a non-numeric ID, and
    		// it propagates to the caller.
    		devList = findDevicesByPolicy(Long.parseLong(ID));
    		break;
    		
    	case LifecycleConstants.DEVICE_WITHOUT_POLICY:
    		// Here the ID is also parsed as a long and handed to the service unchanged.
    		devList = _lifecycleService.findDevicesWithoutPolicy(Long.parseLong(ID));
    		break;
    		
    	case LifecycleConstants.DEVICE_WITH_CONN_SERVICE:
		    	// Use MDS to find all devices on this MDS. First get MDS.
    		CSConfigProxy mdsProxy = new CSConfigProxy();
	        // For this option the ID is the key CSConfigProxy.getCS takes, and the device search
	        // uses the MDS's own csID instead.
	        MDS mds = mdsProxy.getCS(ID);
	        if (mds != null) 
	            devList = findDevicesByMDS(mds.getCsID());
	        break;    	
        	    	
    	// Find devices without application
    	case LifecycleConstants.WICLET_NOT_INSTALLED:
	        // This option passes the ID string through without parsing it.
	        devList = _lifecycleService.findDevicesWithoutWiclet(ID);
	        break;
	        
    	// If more options are relevant, add them here
	    case LifecycleConstants.DEVICE_ONLINE: 	// Find online devices
	    	devList = findOnlineDevices();
	    	break;

	    case LifecycleConstants.DEVICE_OFFLINE: 	// Find offline devices
	    	devList = findOfflineDevices();
	    	break;

	    case LifecycleConstants.DEVICE_REGISTERED: 	// Find all devices
	    	devList = findAllDevices();
	    	break;
    	
    	default:
    		break;
    	}    	
    	
    	// Options 22, 23 and 25 ignore the ID entirely.
    	return toDeviceArray(devList);
    }
    
    
    /**
     * Finds devices with specified identifiers
     * 
     * @param devices Device PINs.
     * @return Array of found devices.
     */
    public net.rim.wica.ag.application.admin.ws.Device[] findDevicesByPIN(String[] devices) {
        
        // Null or empty input returns null without calling the service.
        if ((devices == null) || (devices.length < 1))
            return null;
        
        List list = new ArrayList();
        // getDeviceIDs leaves 0 at the index of any PIN it cannot resolve, and that entry is then
        // looked up like the others.
        long[] IDs = getDeviceIDs(devices);
        
        for (int i = 0; i < IDs.length; i++) {
            try {
                // Any exception while loading or copying one device drops only that device, so the
                // result can be shorter than the input.
                Device dev = getDevice(IDs[i]);
                net.rim.wica.ag.application.admin.ws.Device d = new net.rim.wica.ag.application.admin.ws.Device();
                d.setDeviceID( dev.getDeviceID() );
                d.setOffline( dev.isOffline() );
                d.setPIN( dev.getPIN() );
                d.setRuntimeVersion( dev.getREVersion() );
                // A Calendar is created for every device, but it is attached only when a
                // registration date exists; otherwise the web-service date stays unset.
                Calendar dReg = Calendar.getInstance();
                if (dev.getRegisterDate() != null) {
                    dReg.setTime( dev.getRegisterDate() );
                    d.setRegisterDate( dReg );
                }                    
                list.add(d);
            } 
            catch (Exception e) {            
            }
        }
            
        // Returns null when no PIN produced a device.
        if (list.size() == 0)
            return null;
        else {
            // The untyped list is copied element by element into a typed array.
            Object[] o = list.toArray();
            net.rim.wica.ag.application.admin.ws.Device[] devs = new net.rim.wica.ag.application.admin.ws.Device[o.length];
            for (int i = 0; i < o.length; i++)
                devs[i] = (net.rim.wica.ag.application.admin.ws.Device)o[i];
            return devs;
        }        
    }
    
    
    /**
     * Gets device specified by device ID.
     * 
     * @param deviceID The device ID to get the device by.
     * @return The device that corresponds to specified ID.
     * @throws DeviceNotFoundException
     * @throws LifecycleException
     */
    public net.rim.wica.ag.services.lifecycle.Device getDevice(long deviceID)
        throws DeviceNotFoundException,
               LifecycleException
    {
        return _lifecycleService.getDevice(deviceID);
    }

    
    /**
     * Gets the device detail with installed wiclets and browserpush apps.
     * 
     * @param pin The device PIN.
     * @param includeBrowserPushApps Should the returned list include BrowserPush apps.
     * @return The device detail with installed wiclets and browserpush apps.
     * @throws DeviceNotFoundFault
     * @throws AGException
     */
    public DeviceDetail getDevice(String pin, boolean includeBrowserPushApps)
        throws DeviceNotFoundFault, 
               AGException
    {
        // Only DeviceNotFoundException is translated, into a DeviceNotFoundFault naming the PIN.
        // Other checked failures propagate through the AGException declaration.
        try {
            ApplicationService wicService = ApplicationServiceFactory.createApplicationService();
            // An unknown PIN makes getDeviceID throw DeviceNotFoundException before anything else
            // is loaded.
            long devID = getDeviceID(pin);
            Device dev = getDevice(devID);
            // The wiclets arrive with subscription counts already filled in by
            // findWicletsOnDevice.
            List<DeviceWiclet> list = findWicletsOnDevice(devID);
            // Stays null when the device has no registration date.
            Calendar regDate = null;
            if (dev.getRegisterDate() != null) {
                regDate = Calendar.getInstance();
                regDate.setTime( dev.getRegisterDate() );
            }
            int len = list.size();
            List<DeviceApp> appList = new ArrayList<DeviceApp>();
            if (len > 0) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    DeviceWiclet dw = (DeviceWiclet)it.next();
                    Wiclet w = wicService.getWiclet(dw.getWicletID());
                    // Reserved wiclets are left out of the returned apps, while the browser-push
                    // loop below applies no such check.
                    if ( w.isReservedWiclet() ) {
                        continue; // skip reserved wiclets
                    } else {
                        DeviceApp devApp = new DeviceApp();

                        devApp.setAppID( dw.getWicletID() );
                        devApp.setBackendAlert(dw.isBackendAlert());
                        Calendar t = null;
                        if (dw.getBackendAlertTime() != null) {
                            t = Calendar.getInstance();
                            t.setTime(dw.getBackendAlertTime());
                            devApp.setBackendAlertTime(t);
                        }
                        devApp.setBackendError(dw.isBackendError());
                        devApp.setDevicePIN(pin);
                        devApp.setLocale(w.getLocale());
                        devApp.setMessagingAlert(dw.isMessagingAlert());
                        devApp.setMessagingError(dw.isMessagingError());
                        if (dw.getMessagingAlertTime() != null) {
                            t = Calendar.getInstance();
                            t.setTime(dw.getMessagingAlertTime());
                            devApp.setMessagingAlertTime(t);
                        }
                        if (dw.getProvisionDate() != null) {
                            t = Calendar.getInstance();
                            t.setTime(dw.getProvisionDate());
                            devApp.setProvisionDate(t);
                        }
                        devApp.setQuarantined( dw.isQuarantined() );
                        if (dw.getQuarantineTime() != null) {
                            t = Calendar.getInstance();
                            t.setTime(dw.getQuarantineTime());
                            devApp.setQuarantineTime( t );
                        }
                        
                        // Any positive flow-control state counts as suspended; zero or a negative
                        // value does not.
                        devApp.setSuspended( (dw.getFlowControlState() > 0) );
                        devApp.setUri( w.getWicletURI() );
                        devApp.setVersion( w.getWicletVersion() );
                        devApp.setSubscriptions( dw.getSubscriptions() );
                        
                        appList.add(devApp);
                    }
                }
            }

            if (includeBrowserPushApps) {
                // Browser-push apps are looked up by PIN rather than by device ID. Only the app
                // ID, PIN, locale, provision date, URI, version and subscriptions are set on them
                // here; alert, error, quarantine and suspension fields are not set.
                list = _lifecycleService.findBrowserPushAppsOnDevice(pin);
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    DeviceWiclet dw = (DeviceWiclet)it.next();
                    Wiclet w = wicService.getWiclet(dw.getWicletID());                   
                    DeviceApp devApp = new DeviceApp();                        
                    devApp.setAppID( dw.getWicletID() );
                    devApp.setDevicePIN(pin);
                    devApp.setLocale(w.getLocale());
                    if (dw.getProvisionDate() != null) {
                        Calendar t = Calendar.getInstance();
                        t.setTime( dw.getProvisionDate() );
                        devApp.setProvisionDate( t );                        
                    }
                    devApp.setUri( w.getWicletURI() );
                    devApp.setVersion( w.getWicletVersion() );
                    devApp.setSubscriptions( dw.getSubscriptions() );
                    appList.add(devApp);
                }
            }
                        
            // The device's csID selects the MDS whose URL goes into the detail.
            MDS cs = CSConfigServiceFactory.createCSConfigService().getCS( dev.getCsID() );
            // toArray with a zero-length array returns a DeviceApp array sized to the list, which
            // is empty when the device has no listed apps.
            return new DeviceDetail( dev.getREVersion(), appList.toArray(new DeviceApp[0]), dev.isOffline(),
                                     pin, regDate, dev.getPolicyID(), devID, cs.getURL() );
        } catch (DeviceNotFoundException e) {
            throw new DeviceNotFoundFault("PIN=" + pin);
        }
    }

    
    /**
     * Gets device Id by device PIN. 
     *
     * @param pin The device PIN. 
     * @return Device Id.
     * @throws DeviceNotFoundException
     */
    public long getDeviceID(String pin)
        throws DeviceNotFoundException
    {
        try {
            // The extra getDevice call checks that the resolved ID still loads, and its result is
            // discarded.
            long deviceID = _lifecycleService.getDeviceID(pin);
            _lifecycleService.getDevice(deviceID);
            
            return deviceID;
        } catch (LifecycleException e) {
            // A LifecycleException from either call reaches the caller as DeviceNotFoundException
            // for the PIN, whatever its cause.
            throw new DeviceNotFoundException(pin);
        }
    }
    
    
    /**
     * Gets device Ids by device PINs and puts them in array.
     * 
     * @param pins The list of device PINs.
     * @return Array with device Ids.
     */
    public long[] getDeviceIDs(String[] pins) {
        
        // Output indexes match input indexes, and pins must not be null.
        long[] IDs = new long[pins.length];
        
        for (int i = 0; i < pins.length; i++) {
            try {
                // A PIN that throws LifecycleException keeps the default 0 at its index, so the
                // array always has one slot per PIN.
                IDs[i] = _lifecycleService.getDeviceID(pins[i]);
            } catch (LifecycleException e) {
            }
        }

        return IDs;
    }
    
    
    /**
     * Gets device IDs by devices and puts them in array.
     * 
     * @param deviceList List of devices.
     * @return Array with device IDs
     */
    public long[] getDeviceIDs(List deviceList) {
        // Every element must be a lifecycle Device or the cast throws ClassCastException. Empty
        // input gives an empty array here, unlike toDeviceArray, which returns null.
        int len = deviceList.size();
        if (len < 1)
            return new long[0];        
        
        long[] IDs = new long[len];
        for (int i = 0; i < len; i++) {
            Device d = (Device)deviceList.get(i);
            IDs[i] = d.getDeviceID();
        }
        
        return IDs;
    }

    
    /**
     * Converts device list to device array. 
     * 
     * @param devList List of devices.
     * @return Array of devices.
     */
    private net.rim.wica.ag.application.admin.ws.Device[] toDeviceArray(List devList) {
        // Both null and empty input return null, and the public find methods pass that straight to
        // their callers.
        if (devList == null)
            return null;
        int len = devList.size();
        if (len < 1)
            return null;
        net.rim.wica.ag.application.admin.ws.Device[] devs = new net.rim.wica.ag.application.admin.ws.Device[len];
        // A new Calendar is created for each device that has a date, so array entries never share
        // one instance.
        Calendar d = null;
        for (int i = 0; i < len; i++) {
            devs[i] = new net.rim.wica.ag.application.admin.ws.Device();
            Device dev = (Device)devList.get(i);
            devs[i].setDeviceID( dev.getDeviceID() );
            devs[i].setOffline( dev.isOffline() );
            devs[i].setPIN( dev.getPIN() );
            devs[i].setRuntimeVersion( dev.getREVersion() );
            if (dev.getRegisterDate() != null) {
                d = Calendar.getInstance();
                d.setTime( dev.getRegisterDate() );                    
                devs[i].setRegisterDate( d );
            }
        }
        return devs;
    }

    
    /**
     * Finds the wiclets on a device with the given device ID.
     * 
     * @param deviceID Device ID to find wiclets by.
     * @return List of found wiclets.
     * @throws LifecycleException
     */
    public List<DeviceWiclet> findWicletsOnDevice(long deviceID)
        throws LifecycleException
    {
        // The service's list is returned as is, with its elements updated in place.
        List<DeviceWiclet> list = _lifecycleService.findWicletsOnDevice(deviceID);
        int len = list.size();
        // Get subscription count for non-reserved wiclets.
        if (len > 0) {
            // One MessageProxy serves the whole loop.
            MessageProxy mProxy = new MessageProxy();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                DeviceWiclet dw = (DeviceWiclet)it.next();
                // Reserved wiclets keep whatever subscription value the service gave them.
                if (Wiclet.isReservedWiclet(dw.getWicletID()))
                    continue; // skip subscription count on reserved wiclets.                
                // If counting fails for one wiclet, that wiclet keeps its value and the loop moves
                // on.
                try {
                    dw.setSubscriptions( mProxy.getSubscriptionsCount(deviceID, dw.getWicletID()) );
                } catch (Exception e) {
                }
            }
        }
        return list;
    }
    

    /**
     * Removes devices specified by their PINs.
     * 
     * @param devicePINs The array of device PINs.
     * @throws LifecycleException
     */
    public void removeDevice(String[] devicePINs) 
    	throws LifecycleException
    {
    	// PINs that do not resolve are skipped. A LifecycleException from removeDevice ends the
    	// loop, and devices removed before it stay removed.
    	for (String pin: devicePINs) {
    		try {
                long deviceID = getDeviceID(pin);
                _lifecycleService.removeDevice(deviceID);
    		}
    		catch (DeviceNotFoundException e) {
    		}
    	}    
    }

}
