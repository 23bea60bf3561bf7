/*
 * Exception raised when a device's version range for a feature cannot be matched by the server's
 * range; it keeps both ranges so they can be written to the log.
 */
package net.rim.wica.ag.services.versioning;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * Used to report an error when there is no match to the query.
 * 
 */
@SuppressWarnings("serial")
public class NoMatchException extends AGException {

  private String _featureName;
  private String _devMin;
  private String _devMax;
  private String _serverMin;
  private String _serverMax;

  public NoMatchException (String featureName, String devMin, String devMax, String serverMin, String serverMax) {
    super (ErrorCode.VERSIONING_NO_MATCH);
    _featureName = featureName;
    _devMin = devMin;
    _devMax = devMax;
    _serverMin = serverMin;
    _serverMax = serverMax;
  }
	
  @Override
  public void writeParamsToLogMessage (LogMessage logMessage) {
    // The base exception writes its parameters first, then the feature name and both device and
    // server bounds are added as parameters under their versioning error codes.
    super.writeParamsToLogMessage (logMessage);
    logMessage.addParm (ErrorCode.VERSIONING_FEATRUE, _featureName);
    logMessage.addParm (ErrorCode.VERSIONING_DEV_MIN, _devMin);
    logMessage.addParm (ErrorCode.VERSIONING_DEV_MAX, _devMax);
    logMessage.addParm (ErrorCode.VERSIONING_SRV_MIN, _serverMin);
    logMessage.addParm (ErrorCode.VERSIONING_SRV_MAX, _serverMax);
  }
}
