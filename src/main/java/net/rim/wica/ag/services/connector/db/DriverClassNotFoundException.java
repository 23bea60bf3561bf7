package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.base.error.ErrorCode;

public class DriverClassNotFoundException extends DBConnectorConfigException
{
  /**
   * Constructor
   * @param errorCode error code
   * @param arrayIndex index in the array
   */
  public DriverClassNotFoundException(ErrorCode errorCode, int arrayIndex, String param)
    {
      super(errorCode, arrayIndex, param);
    }
}
