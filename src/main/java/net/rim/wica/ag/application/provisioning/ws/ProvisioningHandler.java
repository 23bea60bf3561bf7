/*
 * Provisions wiclets through the provisioning service and records each failure in a structured log
 * message before passing it on. A single eagerly created instance holds the logger. Each call
 * obtains its own service from the factory, so the handler keeps no per-request state.
 */
package net.rim.wica.ag.application.provisioning.ws;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.provisioning.ProvisioningException;
import net.rim.wica.ag.services.provisioning.ProvisioningFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningService;
import net.rim.wica.ag.services.provisioning.WirelessBundleReference;

import org.apache.commons.logging.Log;

public class ProvisioningHandler {
  private static final ProvisioningHandler INSTANCE = new ProvisioningHandler();
  
  public static ProvisioningHandler getInstance() {
    return INSTANCE;
  }

  private Log _logger;

  private ProvisioningHandler() {
    _logger = LogFactory.getLog(ProvisioningHandler.class);
  }

  /**
   * Passes null for the service's fourth argument, which has no counterpart among this method's
   * parameters, and returns the bundle reference unchanged.
   */
  public WirelessBundleReference provisionWiclet(String uri,
                                                           String version,
                                                           String locale,
                                                           String bundleURL,
                                                           String dedicatedURL) throws ProvisioningException{
    try {
      ProvisioningService provisioning = ProvisioningFactory.createProvisioningService();
      WirelessBundleReference wbRef = provisioning.provisionWiclet(uri, version, locale,
                                                                    null, bundleURL, dedicatedURL);
      return wbRef;
    } catch(ProvisioningException e){
      // Logs every request parameter and then rethrows the same exception, so callers still decide
      // how to report it. Only ProvisioningException is caught; other exceptions propagate without
      // this log entry.
      logApplicationDeploymentFailure(uri,version,locale,bundleURL,dedicatedURL,e);
      throw e;
    }
  }

  private void logApplicationDeploymentFailure(String uri,
                                               String version,
                                               String locale,
                                               String bundleURL,
                                               String dedicatedURL,
                                               Exception e) {
    LogMessage logMsg = LogUtil.createLogMessage(
                            ErrorCode.PROVISIONING_NAME,
                            ErrorCode.PROVISIONING_APP_PROVISIONING_ERROR);

    logMsg.addParm(ErrorCode.PARM_APP_URI,uri);
    logMsg.addParm(ErrorCode.PARM_APP_VERSION,version);
    logMsg.addParm(ErrorCode.PARM_APP_LOCALE,locale);
    logMsg.addParm(ErrorCode.PARM_BUNDLE_URL,bundleURL);
    logMsg.addParm(ErrorCode.PARM_DEDICATED_URL,dedicatedURL);
    // The exception is both attached to the message and passed to the logger, so its details
    // appear alongside the parameters.
    logMsg.addException(e);

    _logger.error(logMsg,e);
  }

}
