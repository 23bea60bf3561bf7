/*
 * Holds one configured SQL statement together with its type code, its execution order, its input
 * and output parameter mappings, an optional return type and the request and response type
 * mappings used for paging. The constructor turns the textual statement kind into an integer code,
 * and the add methods fill their lists lazily on first use. Paging requests must be registered
 * before paging responses, because addPagingResponse pairs each new response with the request at
 * the same position and records that pair in a map keyed by the response element name.
 * getCountStatement wraps the statement text so that it counts the rows the statement would
 * return.
 */
package net.rim.wica.ag.services.connector.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import net.rim.wica.ag.services.application.TypeMapping;

public class StatementInfo
{

    private String _stmt;
    private List<SQLParameterInfo> _sqlParamList;
    /**
     * Maps a paging response element name to its paired request mapping; it stays null until
     * addPagingResponse records a pair or a map is set directly.
     */
    private java.util.Map<QName, TypeMapping> _pagingReqMap;
    private List<TypeMapping> _pagingReqList;
    private List<TypeMapping> _pagingRespList;
    private TypeMapping _returnType;
    private int _sqlType;
    private int _order;

    /**
     * sqlType must not be null, since it is trimmed before matching; matching ignores case, so "
     * Select " gives 0 and "MORE" gives 7.
     */
    StatementInfo(String stmtString, String sqlType, int order)
    {
        _stmt = stmtString;
        _order = order;

        // Statement type codes; anything unrecognised maps to 6
        if(sqlType.trim().equalsIgnoreCase("select")) {
            _sqlType = DBConnectorHelper.SELECT;
        } else if(sqlType.trim().equalsIgnoreCase("insert")) {
            _sqlType = DBConnectorHelper.INSERT;
        } else if(sqlType.trim().equalsIgnoreCase("update")) {
            _sqlType = DBConnectorHelper.UPDATE;
        } else if(sqlType.trim().equalsIgnoreCase("delete")) {
            _sqlType = DBConnectorHelper.DELETE;
        } else if(sqlType.trim().equalsIgnoreCase("procedure")) {
            _sqlType = DBConnectorHelper.PROCEDURE;
        } else if(sqlType.trim().equalsIgnoreCase("function")) {
            _sqlType = DBConnectorHelper.FUNCTION;
        } else if(sqlType.trim().equalsIgnoreCase("more")) {
            _sqlType = DBConnectorHelper.MORE;
        } else if(sqlType.trim().equalsIgnoreCase("close")) {
            _sqlType = DBConnectorHelper.CLOSE;
        } else {
            _sqlType = DBConnectorHelper.BLOCK;
        }
    }

    public String getStmt()
    {
        return _stmt;
    }

    public void setStmt(String stmt)
    {
        _stmt = stmt;
    }

    public List<SQLParameterInfo> getSqlParamList()
    {
        return _sqlParamList;
    }

    public void setSqlParamList(List<SQLParameterInfo> list)
    {
        _sqlParamList = list;
    }

    /**
     * Each call appends a new entry, so the list keeps call order and also keeps duplicates; the
     * position in the list is the order in which parameters are bound.
     */
    public void addParameter(TypeMapping inTm, TypeMapping outTm, int direction)
    {
        if(_sqlParamList == null) {
            _sqlParamList = new ArrayList<SQLParameterInfo>();
        }
        SQLParameterInfo pInfo = new SQLParameterInfo(direction, inTm, outTm);
        _sqlParamList.add(pInfo);
    }

    public int getSqlType()
    {
        return _sqlType;
    }

    public void setSqlType(int sqlType)
    {
        _sqlType = sqlType;
    }

    public int getOrder()
    {
        return _order;
    }

    public TypeMapping getReturnType()
    {
        return _returnType;
    }

    public void setReturnType(TypeMapping returnType)
    {
        _returnType = returnType;
    }

    /**
     * Duplicates are skipped using equals, so the position of a mapping is fixed by its first add,
     * and addPagingResponse relies on that position.
     */
    public void addPagingRequest(TypeMapping pagingType)
    {
        if(_pagingReqList == null) {
            _pagingReqList = new ArrayList<TypeMapping>();
        }
        if(!_pagingReqList.contains(pagingType)) {
            _pagingReqList.add(pagingType);
        }
    }

    /**
     * A response is paired by position: with requests [A, B], a first response R1 has index 0 and
     * maps to A, R2 maps to B, and R3 (index 2, not below 2) is kept in the list but gets no map
     * entry. A repeated response is skipped completely and does not shift later pairings.
     */
    public void addPagingResponse(TypeMapping pagingType)
    {
        if(_pagingRespList == null) {
            _pagingRespList = new ArrayList<TypeMapping>();
        }
        if(!_pagingRespList.contains(pagingType)) {
            _pagingRespList.add(pagingType);
            int index = _pagingRespList.size() - 1;
            if(_pagingReqList != null && index < _pagingReqList.size()) {
                if(_pagingReqMap == null) {
                    _pagingReqMap = new HashMap<QName, TypeMapping>();
                }
                _pagingReqMap.put(pagingType.getQualifiedElementName(), _pagingReqList.get(index));
            }
        }
    }

    /**
     * Returns null both when no pair was ever recorded and when the given name has no entry.
     */
    public TypeMapping getPagingRequestByResponseType(QName resp)
    {
        return _pagingReqMap == null ? null : _pagingReqMap.get(resp);
    }

    public List<TypeMapping> getPagingReqList()
    {
        return _pagingReqList;
    }

    public void setPagingReqList(List<TypeMapping> pagingReqList)
    {
        this._pagingReqList = pagingReqList;
    }

    public List<TypeMapping> getPagingRespList()
    {
        return _pagingRespList;
    }

    public Map<QName, TypeMapping> getPagingReqMap()
    {
        return _pagingReqMap;
    }

    public void setPagingReqMap(Map<QName, TypeMapping> map)
    {
        _pagingReqMap = map;
    }

    public void setPagingRespList(List<TypeMapping> pagingRespList)
    {
        this._pagingRespList = pagingRespList;
    }

    /**
     * Get the count statement string for the primary statement, _stmt.
     * 
     * This method will return a string consisting of the SQL statement that will
     * return the count of the number of rows for the primary statement. To do
     * this the method inserts the primary statement as a nested statement like
     * so: "SELECT COUNT(*) FROM (statement)
     * 
     * @return the string for the count statement
     */

    public String getCountStatement()
    {
        // For example, "SELECT a FROM t" becomes "SELECT COUNT(*) FROM (SELECT a FROM t)"; a null
        // statement gives null rather than a malformed query.
        if(_stmt != null) {
            StringBuffer countStmt = new StringBuffer("SELECT COUNT(*) FROM (");
            countStmt.append(_stmt);
            countStmt.append(")");
            return countStmt.toString();
        } else {
            return null;
        }
    }
}
