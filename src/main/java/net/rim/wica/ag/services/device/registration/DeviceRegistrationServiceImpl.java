/*
 * Managed service that, when started, mounts a new DeviceInitListener on the server listener so
 * that device handshake requests reach it. handleStop does nothing, so the registration made at
 * start is left in place.
 */
package net.rim.wica.ag.services.device.registration;

import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;

/**
 * Device Registration Service implementation
 */
public class DeviceRegistrationServiceImpl extends AbstractManagedService implements DeviceRegistrationService {
	
	/* (non-Javadoc)
	 * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStart()
	 */
	@Override
	public void handleStart() throws Exception {
		ListenerService ls = ListenerServiceFactory.getListenerService();
		HttpServlet deviceInitListener = new DeviceInitListener();
	    // Devices post to this path; changing the string changes the endpoint they must call, and
	    // each start registers a fresh listener object.
	    ls.registerListener(ListenerType.SERVER, "/mds/DeviceInitListener", deviceInitListener);
	}

	/* (non-Javadoc)
	 * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStop()
	 */
	@Override
	public void handleStop() throws Exception {
	}
	
	/**
	 * @see net.rim.wica.ag.base.util.ManagedService#getServiceName()
	 */
	@Override
	public String getServiceName() {
		// Name this managed service reports through getServiceName.
		return "Device Registration Service";
	}

}
