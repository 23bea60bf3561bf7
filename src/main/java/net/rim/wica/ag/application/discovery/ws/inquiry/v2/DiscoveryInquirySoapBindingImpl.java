/*
 * Handles v2 inquiry requests, where search criteria and the uri arrive wrapped in request objects
 * and results leave wrapped in response objects holding v2 deployment descriptors. Both operations
 * take the same path. They first set up the shared static logger and registry once, on first use.
 * Then they query the registry, convert the result through StubConverter and wrap it. Any
 * Throwable is logged under the discovery inquiry error code and rethrown as a RemoteException.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v2;

import java.rmi.RemoteException;
import java.util.List;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryFactory;
import net.rim.wica.ag.application.discovery.DiscoveryRegistry;
import net.rim.wica.ag.application.discovery.ws.StubConverter;
import net.rim.wica.ag.application.discovery.ws.common.v2.DeploymentDescriptor;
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
	
	public FindAppsResponse findApps (FindAppsRequest findAppsRequest) throws RemoteException 
	{
		try 
		{ 
		    if (!_initialized) { init(); _initialized = true; }
		    
	        String uriPattern = null;
	        String namePattern = null;
	        String[] keywords = null;
	        String[] locales = null;
	        
	        // Only the criteria inside the request may be null; the request itself is dereferenced
	        // without a check, so a null request ends in the catch block as a RemoteException.
	        AppSearchCriteria appSearchCriteria = findAppsRequest.getAppSearchCriteria();
	        if (appSearchCriteria != null) {
		        uriPattern = appSearchCriteria.getUriPattern();
		        namePattern = appSearchCriteria.getNamePattern();
		        keywords = appSearchCriteria.getKeywords();
		        locales = appSearchCriteria.getLocales();
	        }
		    
		    // Locales are forwarded here, but the application type stays fixed whatever the
		    // request contains.
		    List<ApplicationDescriptor> ads = _registry.findApps(uriPattern, namePattern,
		    												keywords, locales, "MDS Runtime");
		    DeploymentDescriptor[] dds = new DeploymentDescriptor[ads.size()];
		    
		    for (int i = 0; i < ads.size(); i++) {
		        ApplicationDescriptor ad = ads.get(i);
				dds[i] = StubConverter.convertToDeploymentDescriptorV2(ad);
		    }
		    
		    return new FindAppsResponse(dds);
		} 
		catch (Throwable t) 
		{
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.DISCOVERY_SERVICE_NAME, ErrorCode.DISCOVERY_INQUIRY_ERROR);
            _logger.error(logMsg.toString(), t);
			throw new RemoteException(t.getMessage());
		}
	}
	
	public GetAppResponse getApp (GetAppRequest getAppsRequest) throws RemoteException
	{
		try
		{
			if (!_initialized) { init(); _initialized = true; }
			
			String uri = null;
			
	        // Unlike findApps, a null request is accepted here and simply yields a null uri for
	        // the registry.
	        if (getAppsRequest != null) {
		        uri = getAppsRequest.getUri();
	        }
            
	        ApplicationDescriptor ad = _registry.getApp(uri);
	        DeploymentDescriptor dd = StubConverter.convertToDeploymentDescriptorV2(ad);
	        
	        // When the converter returns null, the caller gets a null response rather than a
	        // response that wraps null.
	        return dd == null ? null : new GetAppResponse(dd);
	    }
	    catch (Throwable t)
	    {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.DISCOVERY_SERVICE_NAME, ErrorCode.DISCOVERY_INQUIRY_ERROR);
			_logger.error(logMsg.toString(), t);
	        throw new RemoteException(t.getMessage());
	    }
	}
    
	// ********************************************************************************
	// *********************************** INTERNAL ***********************************
	// ********************************************************************************
	
	// initialization (lazy loading of resources)
	
	private void init() throws Exception 
	{
		synchronized (DiscoveryInquirySoapBindingImpl.class) {
			if (_initialized) return;
			_logger = LogFactory.getLog(DiscoveryInquirySoapBindingImpl.class);
		    _registry = DiscoveryFactory.createDiscoveryRegistry();
		    _initialized = true;
		}
	}
}
