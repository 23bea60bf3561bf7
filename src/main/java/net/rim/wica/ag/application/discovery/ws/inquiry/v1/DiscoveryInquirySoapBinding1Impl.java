/*
 * Answers a SOAP application search by reading the optional criteria fields, asking a discovery
 * registry for matching descriptors, and converting each one into an AppInfo1 stub in registry
 * order. The logger and registry are static, so every instance shares them, and they are created
 * on the first call. Any failure during lookup or conversion is logged and reaches the caller as a
 * RemoteException that carries only the original message.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.rmi.RemoteException;
import java.util.List;

import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.DiscoveryFactory;
import net.rim.wica.ag.application.discovery.DiscoveryRegistry;
import net.rim.wica.ag.application.discovery.ws.StubConverter;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation for DiscoveryInquiry1 WSDL interface.
 */
public class DiscoveryInquirySoapBinding1Impl implements DiscoveryInquiry1 {
    
    // logging related
    private static Log _logger;
    
    // discovery related
    private static volatile boolean _initialized = false;
    private static DiscoveryRegistry _registry;
    
    /**
     * A null criteria object means every pattern, keyword list and locale list passed to the
     * registry is null. The result array length always equals the registry list size, so no
     * matches gives a zero-length array rather than null.
     */
    public AppInfo1[] findApps(AppSearchCriteria1 searchCriteria) throws RemoteException {
        try {
            // The flag is set only after init returns normally, so if registry creation throws,
            // the next call tries initialization again.
            if (!_initialized) {
                synchronized (DiscoveryInquirySoapBinding1Impl.class) {
                    if (!_initialized) {
                        init();
                        _initialized = true;
                    }
                }
            }
            
            String uriPattern = null;
            String namePattern = null;
            String[] keywords = null;
            String[] locales = null;
            if (searchCriteria != null) {
                uriPattern = searchCriteria.getUriPattern();
                namePattern = searchCriteria.getNamePattern();
                keywords = searchCriteria.getKeywords();
                locales = searchCriteria.getLocales();
            }
            
            // The last argument is a fixed application type, so this endpoint never searches by
            // any other type.
            List<ApplicationDescriptor> ads = _registry.findApps(uriPattern, namePattern,
                                            keywords, locales, "MDS Runtime");
            AppInfo1[] appInfo1s = new AppInfo1[ads.size()];
            
            for (int i = 0; i < ads.size(); i++) {
                appInfo1s[i] = StubConverter.convertToAppInfo1(ads.get(i));
            }
            
            return appInfo1s;
        } catch (Throwable t) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.DISCOVERY_SERVICE_NAME, ErrorCode.DISCOVERY_INQUIRY_ERROR);
            _logger.error(logMsg.toString(), t);
            // Only the message crosses the remote boundary; the full stack trace exists only in
            // the log entry written just above.
            throw new RemoteException(t.getMessage());
        }
    }
    
    // ********************************************************************************
    // *********************************** INTERNAL ***********************************
    // ********************************************************************************
    
    // initialization (lazy loading of resources)
    
    private void init() throws Exception {
        _logger = LogFactory.getLog(DiscoveryInquirySoapBinding1Impl.class);
        _registry = DiscoveryFactory.createDiscoveryRegistry();
    }
    
}
