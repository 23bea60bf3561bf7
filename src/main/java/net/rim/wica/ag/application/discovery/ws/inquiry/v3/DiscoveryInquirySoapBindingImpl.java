/*
 * Serves v3 inquiries, where the caller chooses the application type instead of the fixed type
 * used by earlier versions. findApps and getApp convert registry descriptors into v3 deployment
 * descriptors. findApplications returns the registry's ApplicationDescriptor objects as an array
 * without conversion. All three share the static logger and registry created lazily by the first
 * call, and all turn any failure into a logged RemoteException.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v3;

import java.rmi.RemoteException;
import java.util.List;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryFactory;
import net.rim.wica.ag.application.discovery.DiscoveryRegistry;
import net.rim.wica.ag.application.discovery.ws.StubConverter;
import net.rim.wica.ag.application.discovery.ws.common.v3.DeploymentDescriptor;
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
	        
	        // The request itself must be non-null, since it is dereferenced here; only the
	        // criteria inside it are optional.
	        AppSearchCriteria appSearchCriteria = findAppsRequest.getAppSearchCriteria();
	        if (appSearchCriteria != null) {
		        uriPattern = appSearchCriteria.getUriPattern();
		        namePattern = appSearchCriteria.getNamePattern();
		        keywords = appSearchCriteria.getKeywords();
		        locales = appSearchCriteria.getLocales();
	        }
		    
            String appType = "MDS Runtime";
		    // The application type comes from the request, so a request with no type passes null
		    // to the registry, and the result then depends on how the registry treats it.
		    List<ApplicationDescriptor> ads = _registry.findApps(uriPattern, namePattern,
		    												keywords, locales, findAppsRequest.getAppType());
		    DeploymentDescriptor[] dds = new DeploymentDescriptor[ads.size()];
		    
		    for (int i = 0; i < ads.size(); i++) {
		        ApplicationDescriptor ad = ads.get(i);
				dds[i] = StubConverter.convertToDeploymentDescriptorV3(ad);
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
			
	        // A null request leaves uri null, and that null is still passed to the registry.
	        if (getAppsRequest != null) {
		        uri = getAppsRequest.getUri();
	        }
            
	        ApplicationDescriptor ad = _registry.getApp(uri);
	        DeploymentDescriptor dd = StubConverter.convertToDeploymentDescriptorV3(ad);
	        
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

    /**
     * Extracts the criteria and searches by type exactly as findApps does, but skips
     * StubConverter, so callers receive the registry descriptors themselves. A search with no
     * matches yields an empty array, and a null parameters object fails into the catch block.
     */
    public FindApplicationsResponse findApplications(FindAppsRequest parameters) throws RemoteException 
    {
        try 
        { 
            if (!_initialized) { init(); _initialized = true; }
            
            String uriPattern = null;
            String namePattern = null;
            String[] keywords = null;
            String[] locales = null;
            
            AppSearchCriteria appSearchCriteria = parameters.getAppSearchCriteria();
            if (appSearchCriteria != null) {
                uriPattern = appSearchCriteria.getUriPattern();
                namePattern = appSearchCriteria.getNamePattern();
                keywords = appSearchCriteria.getKeywords();
                locales = appSearchCriteria.getLocales();
            }
            
            List<ApplicationDescriptor> ads = _registry.findApps(uriPattern, namePattern,
                    keywords, locales, parameters.getAppType());
            
            // Passing a zero-length array lets toArray allocate a new array of the exact list size
            // with the ApplicationDescriptor element type.
            return new FindApplicationsResponse(ads.toArray(new ApplicationDescriptor[0]));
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
		// Because the flag is shared, this runs once per class rather than once per instance. The
		// flag is set only after both resources are created, so a failed registry creation is
		// retried on the next request.
		synchronized (DiscoveryInquirySoapBindingImpl.class) {
			if (_initialized) return;
			_logger = LogFactory.getLog(DiscoveryInquirySoapBindingImpl.class);
		    _registry = DiscoveryFactory.createDiscoveryRegistry();
		    _initialized = true;
		}
	}
}
