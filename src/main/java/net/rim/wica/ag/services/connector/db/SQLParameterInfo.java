/*
 * Holds one statement parameter: its direction code plus the input and output type mappings, fixed
 * at construction. GenericSQLStatementHandler reads direction 0 as IN, 1 as OUT and 2 as IN/OUT.
 * It uses the input mapping unless the direction is 1, and the output mapping for 1 and 2.
 */
package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.services.application.TypeMapping;

public class SQLParameterInfo
{
    private int _paramDirection;
    private TypeMapping _inParamTypeMap;
    private TypeMapping _outParamTypeMap;

    public SQLParameterInfo( int paramDirection, TypeMapping inTm, TypeMapping outTm )
    {
        _paramDirection = paramDirection;
        _inParamTypeMap = inTm;
        _outParamTypeMap = outTm;
    }

    public TypeMapping getOutParamTypeMap()
    {
        return _outParamTypeMap;
    }

    public int getParamDirection()
    {
        return _paramDirection;
    }

    public TypeMapping getInParamTypeMap()
    {
        return _inParamTypeMap;
    }
}
