/*
 * An AGException that carries, besides its error code, an array index and a string parameter. Both
 * are set by the constructor and can be changed afterwards through setters.
 */
package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class DBConnectorConfigException extends AGException
{

  /**
   * The -1 default is always replaced, because the only constructor assigns the index.
   */
  private int _arrayIndex = -1;

  private String _param;

  /***************************************************************************
   * public DBConnectorConfigException: Build an exception with the given code,
   * array index and parameter
   * 
   * @param errorCode
   *          ErrorCode
   * @param arrayIndex
   *          int
   * @param param
   *          String
   **************************************************************************/
  public DBConnectorConfigException(ErrorCode errorCode, int arrayIndex,
      String param)
  {
    super(errorCode);
    _arrayIndex = arrayIndex;
    _param = param;
  }

  public int getArrayIndex()
  {
    return _arrayIndex;
  }

  public void setArrayIndex(int arrayIndex)
  {
    _arrayIndex = arrayIndex;
  }

  public String getParam()
  {
    return _param;
  }

  public void setParam(String param)
  {
    _param = param;
  }
}
