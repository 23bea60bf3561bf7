/*
 * Exposes a SOAP publishing service that forwards publish and delete requests for applications to
 * a registry created on first use. Both operations share static logger and registry fields, which
 * init() sets the first time either operation runs, guarded by a static flag. Any failure,
 * including a rejected application type, is logged with the application's identifiers. It is then
 * rethrown to the caller as a RemoteException that carries only the original message. The
 * pre-publish version check accepts every version.
 */
package net.rim.wica.ag.application.discovery.ws.publishing.v1;

import java.rmi.RemoteException;

import net.rim.wica.ag.application.discovery.DiscoveryException;
import net.rim.wica.ag.application.discovery.DiscoveryFactory;
import net.rim.wica.ag.application.discovery.DiscoveryRegistry;
import net.rim.wica.ag.application.discovery.ws.StubConverter;
import net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.DiscoveryInquirySoapBindingImpl;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of Discovery Publish Service
 */

public class DiscoveryPublishSoapBindingImpl implements DiscoveryPublish {

    /**
     * These static fields are shared by all instances of the binding and stay null until init()
     * runs from publishApp or deleteApp.
     */
    private static Log _logger;
    private static volatile boolean _initialized = false;
    private static DiscoveryRegistry _registry;

    /**
     * This method publishes an Application.
     * 
     * @param wsdd the Web Service Deployment Descriptor
     * @param appType the application type
     * 
     * @throws RemoteException
     */
    @Override
    public void publishApp(
            DeploymentDescriptor wsdd,
            String appType) throws RemoteException {
        try {
            // The flag is set only after init() returns, so if creating the registry fails, the
            // next call tries again.
            if (!_initialized) {
                synchronized (DiscoveryPublishSoapBindingImpl.class) {
                    if (!_initialized) {
                        init();
                        _initialized = true;
                    }
                }
            }
            // An absent or empty type defaults to MDS Runtime. Other values are matched
            // case-insensitively, so "browser push" passes and reaches the registry in the
            // caller's casing, while "Push" is rejected.
            if (appType == null || appType.equalsIgnoreCase("")) {
                appType = "MDS Runtime";
            } else {
                if (!appType.equalsIgnoreCase("Browser Push")
                        && !appType.equalsIgnoreCase("MDS Runtime")) {
                    // throw an error if the application type doesn't match
                    throw new Exception("Unknown Application Type on publishing!");
                }
            }
            // The web-service descriptor is converted to the registry's own form before it is
            // published.
            _registry.publishApp(StubConverter.convert(wsdd), appType);
        } catch (Exception ex) {
            LogMessage logMsg
                    = LogUtil.createLogMessage(ErrorCode.DISCOVERY_SERVICE_NAME, ErrorCode.DISCOVERY_PUBLISH_ERROR);
            // The URI and version are added to the log only when a descriptor was supplied.
            if (wsdd != null) {
                logMsg.addParm(ErrorCode.PARM_APP_URI, wsdd.getAppURI());
                logMsg.addParm(ErrorCode.PARM_APP_VERSION, wsdd.getAppVersion());
            }
            _logger.error(logMsg.toString(), ex);
            // The cause is not attached here; the full exception appears only in the log entry
            // written above.
            throw new RemoteException(ex.getMessage());
        }
    }

    /**
     * This method checks if the application can be published.
     * 
     * @param minServerVersion minimum MDS version which must be higher or equal to this MDS version
     * @throws RemoteException
     * @throws PublishFault
     */
    @Override
    public void checkPublishApp(String minServerVersion)
            throws RemoteException, PublishFault {
        // not needed
    }

    /**
     * This method deletes an application.
     * 
     * @param uri the App URI
     */
    @Override
    public void deleteApp(String uri) throws RemoteException {
        try {
            if (!_initialized) {
                synchronized (DiscoveryPublishSoapBindingImpl.class) {
                    if (!_initialized) {
                        init();
                        _initialized = true;
                    }
                }
            }
            _registry.deleteApp(uri);
        } catch (Exception e) {
            LogMessage logMsg
                    = LogUtil.createLogMessage(ErrorCode.DISCOVERY_SERVICE_NAME, ErrorCode.DISCOVERY_PUBLISH_ERROR);
            logMsg.addParm(ErrorCode.PARM_APP_URI, uri);
            _logger.error(logMsg.toString(), e);
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * 
     * Initialize application
     * 
     * @throws DiscoveryException
     */
    private void init() throws DiscoveryException {
        _logger = LogFactory.getLog(DiscoveryInquirySoapBindingImpl.class);
        _registry = DiscoveryFactory.createDiscoveryRegistry();
    }
}
