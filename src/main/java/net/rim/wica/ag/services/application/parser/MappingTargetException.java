/*
 * Mapping-load exception raised with the MAPPING_TARGET_ERROR code and no log parameters of its
 * own.
 */
package net.rim.wica.ag.services.application.parser;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.application.MappingLoadException;

public class MappingTargetException extends MappingLoadException
{

  QName _field = null;

  public MappingTargetException()
  {
    super(ErrorCode.MAPPING_TARGET_ERROR);
  }
}
