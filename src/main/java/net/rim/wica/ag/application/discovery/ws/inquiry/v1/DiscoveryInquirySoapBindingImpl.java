/*
 * Serves an older inquiry interface with two paths. findApps turns optional criteria into a
 * registry search and converts each descriptor to an AppInfo stub. getApp converts a single
 * registry lookup into a deployment descriptor. Both methods share the static logger and registry,
 * which are created lazily by whichever method runs first.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.rmi.RemoteException;
import java.util.List;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryFactory;
import net.rim.wica.ag.application.discovery.DiscoveryRegistry;
import net.rim.wica.ag.application.discovery.ws.StubConverter;
import net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DiscoveryInquirySoapBindingImpl implements DiscoveryInquiry
{
	// logging related
	private static Log _logger;
	
	// discovery related
	private static volatile boolean _initialized = false;
	private static DiscoveryRegistry _registry;
	
	public AppInfo[] findApps(AppSearchCriteria searchCriteria) throws RemoteException
	{
	    try 
		{ 
		    if (!_initialized) { init(); _initialized = true; }
	        
	        String uriPattern = null;
	        String namePattern = null;
	        String[] keywords = null;
	        
	        if (searchCriteria != null) {
		        uriPattern = searchCriteria.getUriPattern();
		        namePattern = searchCriteria.getNamePattern();
		        keywords = searchCriteria.getKeywords();
	        }
		    
		    // This criteria type has no locale filter, so the locale argument is always null here,
		    // and the application type is fixed.
		    List<ApplicationDescriptor> ads = _registry.findApps(uriPattern, namePattern,
		    												keywords, null, "MDS Runtime");
		    AppInfo[] appInfos = new AppInfo[ads.size()];
		    
		    for (int i=0; i<ads.size(); i++) {
		        appInfos[i] = StubConverter.convertToAppInfo(ads.get(i));
		    }
		    
		    return appInfos;
		} 
		catch (Throwable t) 
		{
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.DISCOVERY_SERVICE_NAME, ErrorCode.DISCOVERY_INQUIRY_ERROR);
            _logger.error(logMsg.toString(), t);
			throw new RemoteException(t.getMessage());
		}
	}

	/**
	 * The uri, including a null one, goes straight to the registry, and whatever it returns is
	 * handed to StubConverter.convert unchecked.
	 */
	public DeploymentDescriptor getApp(String uri) throws RemoteException 
	{
	    try 
		{
	        if (!_initialized) { init(); _initialized = true; }
	        
	        return StubConverter.convert(_registry.getApp(uri));
		} 
		catch (Throwable t) 
		{
			// Unlike findApps, this path does not log the failure, so the caller's RemoteException
			// message is the only trace of it.
			throw new RemoteException(t.getMessage());
		}
	}
	
	public void registerServer(ServerInfo sInfo) throws RemoteException {
	    
	}
	
	// ********************************************************************************
	// *********************************** INTERNAL ***********************************
	// ********************************************************************************
	
	// initialization (lazy loading of resources)
	
	private void init() throws Exception 
	{
		// Called from either public method on first use; it assigns the static fields that every
		// instance of this class reads.
		synchronized (DiscoveryInquirySoapBindingImpl.class) {
			if (_registry != null) return;
			_logger = LogFactory.getLog(DiscoveryInquirySoapBindingImpl.class);
		    _registry = DiscoveryFactory.createDiscoveryRegistry();
		}
	}
}
