/*
 * Runs a prepared SQL statement for an incoming request and builds the response message from its
 * results, with subclasses supplying the database-specific execution. execute first calls
 * prepareParameter, which rewrites named parameters into JDBC placeholders, and then dispatches on
 * the statement's SQL type. Result sets are copied into _respMsg row by row through
 * handleResultSet and populateResultSet. When the return type carries a result-set-info element, a
 * DBConnectorSession holds the open cursor so that nextPage can return later pages. Each value
 * written adds to a running size total, and the write fails with ResultOverSizeException once that
 * total passes _maxMsgSize.
 */
package net.rim.wica.ag.services.connector.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageFactory;

import org.apache.commons.logging.Log;

/**
 * This abstract class provides basic handling for application requests.
 * Its subclasses override some of the functions to provide specific
 * behavior for each database type.
 */
public abstract class SQLStatementHandler implements CustomTypeHandler {
  protected DataSource       _ds;
  protected Connection       _conn;
  protected StatementInfo    _stmtInfo;
  /**
   * Principal passed into every DBConnectorSession created by handleResultSet.
   */
  protected ServerPrincipal  _p;
  /**
   * Response being built by the current execute or nextPage call; every setResponseValue writes
   * into it, so it must be created before any result is copied.
   */
  protected InternalMessage  _respMsg;
  /**
   * Running total of value sizes added through isMessageOverSize(size, true); nothing in this
   * class lowers it.
   */
  private int                _msgSize     = 0;
  /**
   * Default limit of 262144, replaced through setMaxMsgSize; compared against _msgSize on every
   * response write.
   */
  private int                _maxMsgSize  = 262144;

  private static Log         _logger      = LogFactory.getLog(SQLStatementHandler.class);

  /**
   * Overwrite by subclasses to take care of SQL select statements.
   */
  abstract void executeSelect(InternalMessage msg, List<SQLParameterInfo> sqlParamList) throws DBConnectorException, SQLException;
  
  /**
   * Returns the affected row count, which execute passes on to handleRowCount.
   */
  abstract int executeInsert(InternalMessage msg, List<SQLParameterInfo> sqlParamList) throws DBConnectorException, SQLException;
  
  abstract int executeUpdate(InternalMessage msg, List<SQLParameterInfo> sqlParamList) throws DBConnectorException, SQLException;
  
  abstract void executeBlock(InternalMessage msg, List<SQLParameterInfo> sqlParamList) throws DBConnectorException, SQLException;
  
  abstract void executeProcedure(InternalMessage msg,  List<SQLParameterInfo> sqlParamList, boolean isFunction) throws DBConnectorException, SQLException;
  
  /**
   * Called by nextPage only after the page parameters have been checked and the session's row and
   * result-set-info mappings have been set.
   */
  abstract void getNextPage(InternalMessage msg, DBConnectorSession session, int pageSize, int offset)   throws DBConnectorException, SQLException;

  abstract Object prepareComplexRequestValue(InternalMessage msg, TypeMapping tm) throws DBConnectorException, SQLException;
  
  public void setMaxMsgSize(int maxMsgSize) {
    _maxMsgSize = maxMsgSize;
  }
  
  public void setServerPrincipal(ServerPrincipal principal) {
    _p = principal;
  }

  /**
   * Serves a further page of a paged query: it reads pageSize and offset from the request, finds
   * the row array and result-set-info mappings in the statement's return type, and then lets
   * getNextPage fill the response. It returns null, after logging, when a paging value is out of
   * range. It returns the empty response when the return type has no paged array.
   */
  public InternalMessage nextPage(InternalMessage msg, DBConnectorSession session) throws DBConnectorException, SQLException {    
    _respMsg = createResponseMessage(msg);

    Map<String, TypeMapping> inParams = new HashMap<String, TypeMapping>();
    int pageSize = -1;
    int offset = -1;

    List<TypeMapping> list = msg.getMapping().getBackendRequest();
    for (TypeMapping tm : list) {
      getAllChildrenMappings(inParams, tm);
    }
    TypeMapping tm = inParams.get("pageSize");
    if (tm != null) {
      try {
        // A missing value or a non-Integer value is swallowed here, which leaves -1 and so fails
        // the check below.
        pageSize = ((Integer)msg.getValue(tm)).intValue();
      }
      catch (Exception e) {};
      if (pageSize < 1) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_DB_INVALID_PAGING_PARAMETER);
        logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, msg.getDeviceAddress().getDevicePIN());
        logMsg.addParm(ErrorCode.PARM_APP_URI, msg.getDeviceAddress().getWicletURI());        
        logMsg.addParm(ErrorCode.PARM_DB_PAGE_SIZE, pageSize);
        _logger.info(logMsg);
        return null;
      }
    }
    tm = inParams.get("offset");
    if (tm != null) {
      try {
        offset = ((Integer)msg.getValue(tm)).intValue();
      }
      catch (Exception e) {};
      // Offset must lie within 1 to the session's total record count; for example, with a total of
      // 50, offsets 1 to 50 are accepted.
      if (offset < 1 || offset > session.getTotalRec()) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_DB_INVALID_PAGING_PARAMETER);
        logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, msg.getDeviceAddress().getDevicePIN());
        logMsg.addParm(ErrorCode.PARM_APP_URI, msg.getDeviceAddress().getWicletURI());        
        logMsg.addParm(ErrorCode.PARM_DB_PAGE_SIZE, pageSize);
        logMsg.addParm(ErrorCode.PARM_DB_OFFSET, offset);
        logMsg.addParm(ErrorCode.PARM_DB_TOTAL, session.getTotalRec());
        _logger.info(logMsg);
        return null;
      }
    }

    TypeMapping tmRow = _stmtInfo.getReturnType();
    TypeMapping tmResultSetInfo = null;

    // A plain wrapper element is unwrapped to its first child before the search for rows.
    if (!tmRow.isArray() && !tmRow.isComponent()) {
      if (tmRow.getElements().size() > 0) {
        tmRow = tmRow.getElements().get(0);
      }
    }

    // In a component, a code-42 child is the result-set info and an array child holds the rows; if
    // several match, the last one wins.
    if (!tmRow.isArray() && tmRow.isComponent()) {
      list = tmRow.getElements();
      for (TypeMapping t : list) {
        // type code 42: result set info
        if (DBConnectorHelper.getTypeCode(t.getElementType()) == DBConnectorHelper.PAGING_RESULTSET_INFO_TYPE) {
          tmResultSetInfo = t;
        }
        else if (t.isArray()) {
          tmRow = t;
        }
      }
    }

    if (tmRow.isArray() && tmResultSetInfo != null) {
      // A requested page that ends at or before the session's current position is rejected, e.g.
      // offset 21 with pageSize 10 fails once the session offset has reached 31.
      if (session.getOffset() >= (offset + pageSize)) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_DB_INVALID_PAGING_PARAMETER);
        logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, msg.getDeviceAddress().getDevicePIN());
        logMsg.addParm(ErrorCode.PARM_APP_URI, msg.getDeviceAddress().getWicletURI());        
        logMsg.addParm(ErrorCode.PARM_DB_PAGE_SIZE, pageSize);
        logMsg.addParm(ErrorCode.PARM_DB_OFFSET, offset);
        logMsg.addParm(ErrorCode.PARM_NAME, "current offset");
        logMsg.addParm(ErrorCode.PARM_VALUE, session.getOffset());
        _logger.info(logMsg);
        return null;
      }
      
      session.setRetTypeMapping(tmRow);
      session.setResultSetInfoTypeMapping(tmResultSetInfo);

      getNextPage(msg, session, pageSize, offset);
    }

    return _respMsg;
  }
  
  /**
   * Parameter parsing runs only once per StatementInfo: the first call rewrites each named
   * ":param" in the statement to "?" and records each parameter's mapping and direction, and later
   * calls reuse the cached list.
   */
  protected List<SQLParameterInfo> prepareParameter(InternalMessage msg) throws DBConnectorException {
    List<SQLParameterInfo> paramList = _stmtInfo.getSqlParamList();

    if (paramList == null) {
      Map<String, TypeMapping> outParams = new HashMap<String, TypeMapping>();
      Map<String, TypeMapping> inParams = new HashMap<String, TypeMapping>();

      List<TypeMapping> list = msg.getMapping().getBackendRequest();

      // Collects every request element by local name, and every return element as well, so that
      // procedure OUT parameters can be matched.
      for (TypeMapping tm : list) {
        getAllChildrenMappings(inParams, tm);
      }

      TypeMapping retMap = _stmtInfo.getReturnType();
      if (retMap != null) {
        getAllChildrenMappings(outParams, retMap);
      }
      StringBuffer str = new StringBuffer(_stmtInfo.getStmt());

      // Each getNextParam call replaces one known parameter and returns its name, so parameters
      // are added in their order of appearance, matching the "?" positions.
      while (true) {
        String pStr = getNextParam(str, inParams, outParams);
        if (pStr == null) {
          break;
        }
        
        // sql types 4 and 5: procedure and function
        if (_stmtInfo.getSqlType() == DBConnectorHelper.PROCEDURE ||
            _stmtInfo.getSqlType() == DBConnectorHelper.FUNCTION) {

          // A name found in both the request and the return type is an in/out parameter, e.g.
          // ":total" present on both sides gets direction 2.
          TypeMapping inTm = inParams.get(pStr);
          TypeMapping outTm = outParams.get(pStr);
          
          // parameter direction: 0 in, 1 out, 2 in/out
          if (inTm != null) {
            if (outTm != null) {
              _stmtInfo.addParameter(inTm, outTm, DBConnectorHelper.INOUT);
            }
            else {
              _stmtInfo.addParameter(inTm, outTm, DBConnectorHelper.IN);
            }
          }
          else if (outTm != null) {
            _stmtInfo.addParameter(inTm, outTm, DBConnectorHelper.OUT);
          }
          else {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_DB_UNKNOWN_PARAM);
            logMsg.addParm(ErrorCode.PARM_FIELD_NAME, pStr);
            _logger.warn(logMsg);
            throw new DBAppException(ErrorCode.CONNECTOR_DB_UNKNOWN_PARAM);
          }
        }
        else if (inParams.get(pStr) != null) {
          _stmtInfo.addParameter(inParams.get(pStr), null, DBConnectorHelper.IN);
        }
        else {
          LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_DB_UNKNOWN_PARAM);
          logMsg.addParm(ErrorCode.PARM_FIELD_NAME, pStr);
          _logger.warn(logMsg);
          throw new DBAppException(ErrorCode.CONNECTOR_DB_UNKNOWN_PARAM);
        }
      }
      _stmtInfo.setStmt(str.toString());
      paramList = _stmtInfo.getSqlParamList();
      // An empty list is stored when the statement had no parameters, so that later calls skip the
      // parsing.
      if (paramList == null) {
        paramList = new ArrayList<SQLParameterInfo>();
        _stmtInfo.setSqlParamList(paramList);
      }
    }
    
    // The cached list is copied so that callers can modify their copy without changing the shared
    // parameter list.
    ArrayList<SQLParameterInfo> pList = new ArrayList<SQLParameterInfo>();
    pList.addAll(paramList);
    return pList;
  }  

  public InternalMessage execute(InternalMessage msg) throws DBConnectorException, SQLException {
    _respMsg = createResponseMessage(msg);
    
    List<SQLParameterInfo> paramList = prepareParameter(msg);

    int rowCount = 0;
    // sql types: 0 select, 1 insert, 2/3 delete/update, 4 procedure, 5 function, 6 block
    switch (_stmtInfo.getSqlType()) {
      case DBConnectorHelper.SELECT:
        executeSelect(msg, paramList);
        break;
      case DBConnectorHelper.INSERT:
        rowCount = executeInsert(msg, paramList);
        handleRowCount(msg, rowCount);
        break;
      case DBConnectorHelper.UPDATE:
      case DBConnectorHelper.DELETE:
        rowCount = executeUpdate(msg, paramList);
        handleRowCount(msg, rowCount);
        break;
      case DBConnectorHelper.PROCEDURE:
        executeProcedure(msg,  paramList, false);
        break;
      case DBConnectorHelper.FUNCTION:
        executeProcedure(msg,  paramList, true);
        break;
      case DBConnectorHelper.BLOCK:
        executeBlock(msg,  paramList);
        break;        
    }
    
    return _respMsg;
  }
  
  public Connection getConnection() {
    return _conn;
  }

  public void setConnection(Connection conn) {
    _conn = conn;
  }

  public DataSource getDataSource() {
    return _ds;
  }

  public void setDataSource(DataSource ds) {
    _ds = ds;
  }

  public void setStatementInfo(StatementInfo stmt) {
    _stmtInfo = stmt;
  }

  /**
   * Response messages are always marked with type 1.
   */
  public InternalMessage createResponseMessage(InternalMessage msg) {
    InternalMessage respMsg = MessageFactory.createInternalMessage(msg);
    respMsg.setType(Message.WICLET_MESSAGE_RESPONSE);
    return respMsg;
  }

  /**
   * Copies up to pageSize rows from the session's cursor into the response and then updates the
   * paging state. hasNext tells whether the cursor is already positioned on a row.
   */
  protected void populateResultSet(InternalMessage msg, DBConnectorSession session, int pageSize, 
                                   int offset, boolean retrieveByIndex, boolean hasNext) throws DBConnectorException, SQLException {
    TypeMapping tmRow = session.getRetTypeMapping();
    ResultSet rs = session.getResultSet();

    int count = 0;
    int retIndex = 0;
    List<TypeMapping> colList = tmRow.getElements();

    // The update step advances the cursor after each row; with pageSize 2 the loop stops after the
    // second row with the cursor already on the third row and hasNext telling whether that row
    // exists.
    for (; hasNext && count < pageSize; hasNext = rs.next(), count++) {
      boolean valueReturned = false;

      if (tmRow.isComponent() && colList.size() > 0) {
        DBValue value = null;
        int i = 0;
        for (TypeMapping tmCol : colList) {
          // Columns are read either by position, using 1-based indexes in mapping order, or by
          // mapping.
          value = retrieveByIndex ? DBConnectorHelper.getResultSetColumnByIndex(rs, tmCol, ++i, this) : DBConnectorHelper.getResultSetColumn(rs, tmCol, this);
          if (value != null) {
            valueReturned = true;
            setResponseValue(retIndex, tmCol, value);
          }
        }
      }
      else {
        DBValue value = retrieveByIndex ? DBConnectorHelper.getResultSetColumnByIndex(rs, tmRow, 1, this) : DBConnectorHelper.getResultSetColumn(rs, tmRow, this);
        if (value != null) {
          valueReturned = true;
          setResponseValue(retIndex, tmRow, value);
        }
      }
      // retIndex advances only for rows that produced a value, so rows that yield no values leave
      // no gaps in the response array.
      if (valueReturned) {
        retIndex++;
      }
    }

    // Without a result-set-info mapping there is no paging, so the offset is not recorded and the
    // session is not closed here.
    if (session.getResultSetInfoType() == null) {
      return;
    }
    
    session.setOffset(offset + count);
    // The session ends when the cursor runs out, the page is short, or offset+count reaches the
    // total; e.g. offset 0 with pageSize 10 and a total of 10 gives "completed".
    if (!hasNext || count < pageSize || (offset + count) >= session.getTotalRec()) {
      setPagingResultSetInfo(msg, session, "completed");
      session.close();
    }
    else {
      setPagingResultSetInfo(msg, session, "more");
    }
  }

  /**
   * Builds a session around a fresh result set and fills the first page. The defaults of pageSize
   * Integer.MAX_VALUE and offset 0 copy the whole result unless the request carries paging values.
   * Returns null when the return type holds no row array.
   */
  protected DBConnectorSession handleResultSet(InternalMessage msg, ResultSet rs, TypeMapping tm, int rsTotal,
      boolean retrieveByIndex) throws DBConnectorException, SQLException {
    TypeMapping tmRow = tm;
    TypeMapping tmResultSetInfo = null;
    String sessionID = null;
    int pageSize = Integer.MAX_VALUE;
    int offset = 0;

    if (!tmRow.isArray() && !tmRow.isComponent()) {
      if (tmRow.getElements().size() > 0) {
        tmRow = tmRow.getElements().get(0);
      }
    }

    if (!tmRow.isArray() && tmRow.isComponent()) {
      List<TypeMapping> tmList = tmRow.getElements();
      for (TypeMapping t : tmList) {
        if (DBConnectorHelper.getTypeCode(t.getElementType()) == DBConnectorHelper.PAGING_RESULTSET_INFO_TYPE) {
          tmResultSetInfo = t;
          // The paging request was registered by getAllChildrenMappings and is found here by the
          // qualified name of the response info element.
          TypeMapping pagingRequestMapping = _stmtInfo.getPagingRequestByResponseType(tmResultSetInfo.getQualifiedElementName());
          if (pagingRequestMapping != null) {
            List<TypeMapping> pagingParamList = pagingRequestMapping.getElements();
            for (TypeMapping map : pagingParamList) {
              int eleNameCode = DBConnectorHelper.getTypeCode(map.getElementName());
              String val = null;
              // name codes: 43 session id, 44 page size, 45 offset
              switch (eleNameCode) {
                case DBConnectorHelper.PAGING_SESSION_FIELD:
                  val = (String)msg.getValue(map);
                  sessionID = val;
                  break;
                case DBConnectorHelper.PAGING_SESSION_PAGE_SIZE_FIELD:
                  try {
                    pageSize = ((Integer)msg.getValue(map)).intValue();
                  }
                  catch (Exception e) {};
                  // todo handle exception
                  break;
                case DBConnectorHelper.PAGING_SESSION_OFFSET_FIELD:
                  try {
                    offset = ((Integer)msg.getValue(map)).intValue();
                  }
                  catch (Exception e) {};
                  // todo handle exception
                  break;
              }
            }
          }
        }
        else if (t.isArray()) {
          tmRow = t;
        }
      }
    }

    // Only an array return type yields a session; for anything else no rows are copied.
    if (tmRow.isArray()) {
      DBConnectorSession session = new DBConnectorSession(_ds, _p, sessionID, rs, tmRow, tmResultSetInfo, rsTotal);
      // The lock is held while the session is registered and its first page is filled.
      synchronized(session) {
        // Only paged results are registered with the data source, where a later nextPage can find
        // them.
        if (tmResultSetInfo != null) {
          _ds.addSession(session);
          session.refresh();
        }
 
        // rs.next() positions the cursor on the first row and reports whether one exists.
        populateResultSet(msg, session, pageSize, offset, retrieveByIndex, rs.next());
      }
      
      return session;
    }

    return null;
  }
  
  /**
   * Indexes a mapping tree by local name; a later element with the same local name replaces an
   * earlier one. It also registers paging request (code 41) and response (code 42) elements with
   * _stmtInfo as a side effect, on every call.
   */
  private void getAllChildrenMappings(Map<String, TypeMapping> map, TypeMapping tm) {    
    map.put(tm.getElementLocalname(), tm);
    
    // look for paging request for the table (type code 41)
    int tmType = DBConnectorHelper.getTypeCode(tm.getElementType());
    if (tmType == DBConnectorHelper.PAGING_NEXT_PAGE_TYPE) {
      _stmtInfo.addPagingRequest(tm);
    }
    
    // look for paging response for the table (type code 42)
    else if (tmType == DBConnectorHelper.PAGING_RESULTSET_INFO_TYPE) {
      _stmtInfo.addPagingResponse(tm);    
    }

    if (tm.getElements() != null) {
      List<TypeMapping> list = tm.getElements();
      for (TypeMapping tmChild : list) {
        getAllChildrenMappings(map, tmChild);
      }
    }
  }


  /**
   * Appends all descendants of tm, excluding tm itself: each node's direct children are appended
   * first, and then each child's subtree.
   */
  protected void getSubTypeMappingFlatList(List<TypeMapping> list, TypeMapping tm) {
    List<TypeMapping> l = tm.getElements();
    if (l == null || l.size() < 1)
      return;
    list.addAll(l);
    for (TypeMapping tmChild : l) {
      getSubTypeMappingFlatList(list, tmChild);
    }
  }
  
  /**
   * Finds the array meant for generated keys; for a component, only its first child is examined,
   * and the search recurses down from it.
   */
  protected TypeMapping getGeneratedKeysTypeMapping(TypeMapping tm) {
    if (tm.isArray()) {
      return tm;
    }
    else if (tm.isComponent()) {
      List<TypeMapping> list = tm.getElements();
      for (Iterator iterator = list.iterator(); iterator.hasNext();) {
        TypeMapping tmKeys = (TypeMapping)iterator.next();
        if (tmKeys.isArray()) {
          return tmKeys;
        }
        else {
          return getGeneratedKeysTypeMapping(tmKeys);
        }
      }
    }

    return null;
  }

  
  /**
   * Writes rowCount into the first return element whose type is DB_ROW_COUNT; when there is no
   * such element the count is not reported.
   */
  private void handleRowCount(InternalMessage msg, int rowCount) throws ResultOverSizeException {
    ArrayList<TypeMapping> retTmList = new ArrayList<TypeMapping>();
    getSubTypeMappingFlatList(retTmList, _stmtInfo.getReturnType());
    if (retTmList != null && retTmList.size() > 0) {
      for (TypeMapping tm : retTmList) {
        if (Constants.DB_ROW_COUNT.equals(tm.getElementType())) {
          DBValue value = new DBValue(rowCount);
          setResponseValue(tm, value);
          return;
        }
      }
    }
  }
  
  /**
   * Finds the next ":name" that starts with a letter or '_' and names a known parameter, and
   * replaces it with "?" in str. For example, "where a = :id" becomes "where a = ?" and "id" is
   * returned. Unknown names are left in place and skipped. Returns null when no parameter is left.
   */
  private String getNextParam(StringBuffer str,
      Map<String, TypeMapping> inParamMap, Map<String, TypeMapping> outParamMap) {
    if (inParamMap.size() < 1 && outParamMap.size() < 1) {
      return null;
    }

    int st = 0;
    int end = -1;
    int idx = -1;

    String temp = str.toString();

    while (true) {
      idx = temp.indexOf(":");
      if (idx < 0) {
        // no more parameters in the statement
        return null;
      }
      st = st + idx + 1;
      // A colon not followed by a letter or '_' (as in "::" or ":1") is not a parameter, and the
      // scan moves past it.
      if (Character.isLetter(str.charAt(st)) || str.charAt(st) == '_') {
        StringBuffer param = new StringBuffer();
        for (int i = st; i < str.length(); i++) {
          char ch = str.charAt(i);
          if (Character.isLetterOrDigit(ch) || ch == '_') {
            param.append(ch);
            end = i;
          }
          else {
            if (st < i - 1) {
              end = i - 1;
            }
            break;
          }
        }
        if (param.length() > 0 && st <= end) {
          if (inParamMap.get(param.toString()) != null
              || outParamMap.get(param.toString()) != null) {
            str.replace(st - 1, end + 1, "?");
            return param.toString();
          }
        }
      }
      else {
        temp = str.substring(st);
        continue;
      }
      temp = str.substring(st + 1);
    }
  }
  
  /**
   * Fills the result-set-info element with the session id, the new offset, the total and the
   * status. The status is written after the loop, once its element has been found.
   */
  private void setPagingResultSetInfo(InternalMessage msg, DBConnectorSession session, String status) throws ResultOverSizeException {
    List<TypeMapping> tmList = session.getResultSetInfoType().getElements();
    TypeMapping tmResultSetStatus = null;
    DBValue value = null;
    
    // name codes: 43 session id, 45 offset, 46 result set status, 47 total
    for (TypeMapping tm : tmList) {
      int eleNameCode = DBConnectorHelper.getTypeCode(tm.getElementName());
      switch (eleNameCode) {
        case DBConnectorHelper.PAGING_SESSION_FIELD:
          value = new DBValue(session.getSessionID());
          setResponseValue(tm, value);
          break;
        case DBConnectorHelper.PAGING_SESSION_OFFSET_FIELD:
          value = new DBValue(session.getOffset());
          setResponseValue(tm, value);
          break;
        case DBConnectorHelper.PAGING_SESSION_STATUS_FIELD:
          tmResultSetStatus = tm;
          break;
        case DBConnectorHelper.PAGING_SESSION_RESULTSET_SIZE_FIELD:
          int total = session.getTotalRec() ;
          // Integer.MAX_VALUE stands for an unknown total and is reported as -1.
          if (total == Integer.MAX_VALUE) {
            total = -1;
          }
          value = new DBValue(total);
          setResponseValue(tm, value);
          break;
      }
    }
    
    if (tmResultSetStatus != null) {
      setResponseValue(tmResultSetStatus, new DBValue(status));
    }
  }

  /**
   * With add true the size is counted before the check, so the rejected value stays in the total.
   * With add false it only tests. E.g. with a limit of 262144 and 262000 already counted, a size
   * of 200 exceeds the limit.
   */
  protected boolean isMessageOverSize(long size, boolean add) {
    if (add) {
      _msgSize += size;
      return _msgSize > _maxMsgSize;
    }
    else {
      return (_msgSize + size > _maxMsgSize);
    }
  }
  
  /**
   * Writes one value into row retIndex of the response array. An array column is addressed
   * directly by index. For any other column the path is rooted at its parent with the index and
   * then ends with the column's name.
   */
  protected void setResponseValue(int retIndex, TypeMapping tmCol, DBValue value) throws ResultOverSizeException {
    if (isMessageOverSize(value.getSize(), true)) {
      throw new ResultOverSizeException();
    }
    Path path = new Path(tmCol.getQualifiedElementName().getLocalPart(), ">");
    path.setIndex(Integer.valueOf(retIndex));
    
    if (!tmCol.isArray()) {
      TypeMapping tmparent = tmCol.getParent();
      path = new Path(tmparent.getQualifiedElementName().getLocalPart(), ">");
      path.setIndex(Integer.valueOf(retIndex));
      path.addPart(tmCol.getElementLocalname());
    }
    
    _respMsg.setValue(path, value.getValue());
  }
  
  /**
   * Writes a value at the mapping's own location, for single values such as row counts and paging
   * info; the size check works the same as for row values.
   */
  protected void setResponseValue(TypeMapping tmCol, DBValue value) throws ResultOverSizeException {
    if (isMessageOverSize(value.getSize(), true)) {
      throw new ResultOverSizeException();
    }
    
    _respMsg.setValue(tmCol, value.getValue());
  }

}
