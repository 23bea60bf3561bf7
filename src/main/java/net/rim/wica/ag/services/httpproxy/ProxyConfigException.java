/*
 * Base exception for proxy configuration errors. It carries an error code plus the position of the
 * offending entry and the text that caused it, so callers can point at the exact input that
 * failed. Each subclass fixes the code and supplies the index and the parameter.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 *
 * Proxy configuration base exception.
 *
 */
public class ProxyConfigException extends AGException
{
    // Array index.
    private int _arrayIndex;
    // Parameter in error.
    private String _param;

    /**
     * Constructor.
     *
     * @param code      Error code.
     * @param arrayIndex Array index.
     * @param param
     * @param t         The throwable.
     */
    public ProxyConfigException(ErrorCode code, int arrayIndex, String param, Throwable t)
    {
        // Callers with no entry position pass -1 as arrayIndex, as ProxyDBAccessException and
        // ProxyMapping do.
        super(code, t);
        _arrayIndex = arrayIndex;
        _param = param;
    }

    public ProxyConfigException(ErrorCode code, int arrayIndex, String param)
    {
        super(code);
        _arrayIndex = arrayIndex;
        _param = param;
    }

    /**
     * @return The array index
     */
    public int getArrayIndex()
    {
        return _arrayIndex;
    }
    
    /**
     * @return The param
     */
    public String getParam()
    {
        return _param;
    }

}
