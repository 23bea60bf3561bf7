/*
 * Mapping-load exception raised with the MAPPING_EXTENSION_ERROR code. It holds a field's
 * qualified name and adds it to log messages as the element parameter, after the superclass
 * parameters.
 */
package net.rim.wica.ag.services.application.parser;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.services.application.MappingLoadException;

public class MappingExtensionException extends MappingLoadException
{

  QName _field = null;

  public MappingExtensionException(QName field)
  {
    super(ErrorCode.MAPPING_EXTENSION_ERROR);
    _field = field;
  }

  @Override
  public void writeParamsToLogMessage(LogMessage logMessage)
  {
    super.writeParamsToLogMessage(logMessage);
    logMessage.addParm(ErrorCode.PARM_ELEMENT, _field);
  }
}
