/*
 * Mapping-load exception raised with the MAPPING_JDBC_DRIVER_NOT_DEFINED code. It holds the wiclet
 * name and driver id and adds both to log messages after the superclass parameters.
 */
package net.rim.wica.ag.services.application.parser;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.services.application.MappingLoadException;

public class MappingDBDriverException extends MappingLoadException
{

  String _wicletName = null;
  String _driverId = null;

  public MappingDBDriverException(String wicletName, String driverId)
  {
    super(ErrorCode.MAPPING_JDBC_DRIVER_NOT_DEFINED);
    _wicletName = wicletName;
    _driverId = driverId;
  }

  @Override
  public void writeParamsToLogMessage(LogMessage logMessage)
  {
    super.writeParamsToLogMessage(logMessage);
    // The wiclet name is logged under the application URI parameter.
    logMessage.addParm(ErrorCode.PARM_APP_URI, _wicletName);
    logMessage.addParm(ErrorCode.PARM_JDBC_DRIVER_ID, _driverId);
  }
}
