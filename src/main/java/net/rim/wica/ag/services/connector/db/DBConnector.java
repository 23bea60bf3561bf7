/*
 * Runs one connector request against a backend database as a pooled task and passes the result
 * back to the connector handler. run() calls invoke, which reads the statement list from the
 * request's DB mapping and looks up a data source. It then either executes every statement in one
 * transaction (executeOnDB), or, for a lone paging statement, continues or closes a session kept
 * on the data source. Failures at any stage become a fault set on the request message itself by
 * handleError, which logs and attaches a shared ConnectorErrorMessage. Paging tokens are copied
 * between the mapping and each StatementInfo around execution so that state carries across
 * statements.
 */
package net.rim.wica.ag.services.connector.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.thread.Task;
import net.rim.wica.ag.base.thread.ThreadAllocator;
import net.rim.wica.ag.base.thread.ThreadPoolMgr;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.connector.SimpleConnectorMessage;
import net.rim.wica.ag.services.message.ConnectorErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;

import org.apache.commons.logging.Log;

public class DBConnector extends Task
{
  /**
   * The request being served: its InternalMessage is the input to invoke, and both success and
   * error responses are wrapped together with it.
   */
  private ConnectorMessage _requestMsg;

  /**
   * Given to the statement handler, used with the session id to find a paging session, and passed
   * back with every response.
   */
  private ServerPrincipal _serverPrincipal;

  /**
   * Stays null unless setThreadAllocator is called; getThreadAllocator then falls back to the
   * default pool on first use.
   */
  private ThreadAllocator _threadAllocator;

  private ConnectorHandler _connectorHandler;

  private static Log _logger = LogFactory.getLog(DBConnector.class);

  /**
   * Fault payloads shared by every request; only SQL errors build a new message per call, because
   * they embed the exception text.
   */
  private static final ConnectorErrorMessage DB_CONNECTION_ERROR = new ConnectorErrorMessage(
      4, "DBConnectionError",
      "fail to connect to backend database. Please contact technical support.");

  private static final ConnectorErrorMessage DB_CONNECTOR_ERROR = new ConnectorErrorMessage(
      4, "BackeEndError",
      "MDS Server is malfunctioning. Please contact technical support.");

  private static final ConnectorErrorMessage DB_TYPE_ERROR = new ConnectorErrorMessage(
      1, "ApplicationError",
      "unsupported type found. Please contact technical support.");

  private static final ConnectorErrorMessage DB_APP_MAPPING_ERROR = new ConnectorErrorMessage(
      1, "ApplicationError",
      "application definition error. Please contact technical support.");

  private static final ConnectorErrorMessage DB_APP_INVALID_PAGING_ERROR = new ConnectorErrorMessage(
      1, "ApplicationError",
      "invalid session for request more data, or session timed out.");

  private static final ConnectorErrorMessage DB_APP_OVER_SIZE_ERROR = new ConnectorErrorMessage(
      5, "ApplicationError",
      "result has exceeded the predefined limit and it could not be delivered. Please try to narrow your request"
          + " and try again.");

  /**
   * Cause codes for handleError's switch; each selects one fault message, so the values only need
   * to be distinct.
   */
  private static final int SQL_EXCEPTION = 0;
  private static final int DB_CONN_EXCEPTION = 1;
  private static final int DB_CONNECTOR_EXCEPTION = 2;
  private static final int DB_TYPE_EXCEPTION = 3;
  private static final int DB_APP_EXCEPTION = 4;
  private static final int DB_APP_INVALID_PAGING_REQUEST = 5;
  private static final int DB_APP_RESULT_OVER_SIZE = 6;

  /**
   * create a db connector
   */
  public DBConnector(net.rim.wica.ag.services.connector.ServerPrincipal serverPrincipal,
      ConnectorMessage requestMsg, ConnectorHandler connectorHandler)
  {
    // The constructor only stores references; no database work happens until the task runs.
    _requestMsg = requestMsg;
    _serverPrincipal = serverPrincipal;
    // we need know how to send the response message back
    _connectorHandler = connectorHandler;
  }

  /**
   * This method will be called by the thread allocator to invoke the actual DB
   * specific logic
   */
  @Override
  public void run()
  {
    try
    {
      // A null result means there is nothing to deliver, so the request is only acknowledged.
      InternalMessage internalResponseMsg = invoke(_requestMsg.getMessage());
      if (internalResponseMsg != null)
      {
        // The backend has done the processing and
        // we can send the result back
        sendResponse(_serverPrincipal, new SimpleConnectorMessage(
            internalResponseMsg, _requestMsg));
      }
      else
      {
        // no response to send, only acknowledge the request
        _requestMsg.ack();
      }
    }
    catch (net.rim.wica.ag.services.connector.ConnectorException ce)
    {
      // create an error response
      InternalMessage errorMsg = handleError(_requestMsg.getMessage(),
          DBConnector.DB_CONNECTOR_EXCEPTION, null, ce);
      // On a connector exception the fault is sent as a response first, and the request is then
      // also nacked with the same exception.
      sendResponse(_serverPrincipal, new SimpleConnectorMessage(errorMsg,
          _requestMsg));

      _requestMsg.nack(ce);
    }
  }

  /**
   * Sets the thread pool used to run this task
   * 
   * @param ta
   *          thread allocator
   */
  public void setThreadAllocator(ThreadAllocator ta)
  {
    _threadAllocator = ta;
  }

  /**
   * Method to be implemented for returning a ThreadAllocator to be used for
   * Task invocation
   */
  @Override
  protected ThreadAllocator getThreadAllocator()
  {
    // Lazy fallback, so a task that never had an allocator set still runs on the default pool.
    if (_threadAllocator == null)
    {
      _threadAllocator = ThreadPoolMgr.getInstance().getDefaultThreadPool();
    }
    return _threadAllocator;
  }

  /** MDS Connector invoke call back */
  public InternalMessage invoke(InternalMessage requestMsg)
      throws DBConnectorException
  {
    // The cast requires the request's mapping to be a DBConnectorMapping; any other mapping type
    // fails here with a ClassCastException.
    DBConnectorMapping dbMap = (DBConnectorMapping) requestMsg
        .getConnectorMapping();
    DataSource ds = null;
    // With a null or empty statement list nothing is executed, and the untouched request message
    // is returned as the response.
    InternalMessage respMsg = requestMsg;

    List<StatementInfo> stmtList = dbMap.getStatementInfo();

    if (stmtList != null && stmtList.size() > 0)
    {

      // Look up the data source for statement execution
      try
      {
        // A failed lookup (AGException) is not rethrown; it is returned as a connection fault.
        ds = DataSourceManager.getInstance().lookup(dbMap.getDriver(),
            dbMap.getJdbcURL(), dbMap.getUsername(), dbMap.getPassword());

        // The guard skips building the log message entirely when debug logging is off.
        if (_logger.isDebugEnabled())
        {
          LogMessage logMsg = LogUtil.createLogMessage(
              ErrorCode.CONNECTOR_SERVICE_NAME,
              ErrorCode.CONNECTOR_DB_DATASOURCE_INFO);
          logMsg.addParm(ErrorCode.PARM_APP_NAME, requestMsg.getDeviceAddress()
              .getWicletName());
          logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, requestMsg
              .getDeviceAddress().getDevicePIN());
          logMsg.addParm(ErrorCode.PARM_JDBC_DRIVER_INFO, ds
              .getDataSourceInfo());
          _logger.debug(logMsg);
        }
      }
      catch (AGException e)
      {
        return handleError(requestMsg, DB_CONN_EXCEPTION, null, e);
      }

      // The handler comes from the data source and needs the principal before either the execute
      // path or the paging path uses it.
      SQLStatementHandler handler = ds.getSQLStatementHandler();
      handler.setServerPrincipal(_serverPrincipal);

      // executeOnDB indexes this list by each statement's order, while paging always uses entry 0.
      List<TypeMapping> retList = requestMsg.getMapping().getBackendResponse();
      // Only the first statement decides the mode. For example, a list of two statements runs as a
      // transaction even if the first is type 7, while a single statement of type 7 or 8 takes the
      // session path.
      StatementInfo stmtInfo = stmtList.get(0);

      // Check if the execution will happen in the same transaction,
      // or it needs to lookup the client's session.
      // SQL type 7 requests the next page, SQL type 8 closes the paging session.
      if (stmtList.size() > 1
          || (stmtInfo.getSqlType() != DBConnectorHelper.CLOSE && stmtInfo
              .getSqlType() != DBConnectorHelper.MORE))
      {
        // Not a paging scenario
        respMsg = executeOnDB(requestMsg, ds, handler, stmtList, retList, dbMap);
      }
      else
      {
        // This is a paging scenario. We first need to lookup the client's
        // session on the server.
        String sessionID = getSessionID(requestMsg);
        // The session is keyed by the principal plus the id the client sent; if either is missing,
        // the client gets the invalid-paging fault.
        DBConnectorSession session = ds.getSession(_serverPrincipal, sessionID);
        if (sessionID == null || session == null)
        {
          // The session is invalid or timed out. We need to tell the client about this,
          // so the client side knows what to do next.
          return handleError(requestMsg, DB_APP_INVALID_PAGING_REQUEST, null,
              null);
        }

        // The statement is taken before any close so that checkAndCloseFinishedStatement can still
        // be given it afterwards.
        Statement stmt = session.getStatement();
        if (stmtInfo.getSqlType() == DBConnectorHelper.MORE)
        {
          // The page result becomes the response; for a close request, respMsg remains the request
          // message.
          respMsg = paging(requestMsg, session, handler, stmtInfo, stmtList,
              retList, dbMap);
        }
        else if (stmtInfo.getSqlType() == DBConnectorHelper.CLOSE)
        {
          // Locking the session keeps this close from running at the same time as a nextPage in
          // paging, which holds the same lock.
          synchronized (session)
          {
            session.close();
          }
        }
        // This runs for both next-page and close requests once the session work is done.
        ds.checkAndCloseFinishedStatement(stmt);
      }
    }
    return respMsg;
  }

  /**
   * Runs all statements on one connection in a single transaction and returns the response
   * produced by the last one. Every failure is mapped by exception type to a fault, and the
   * finally block always rolls back if needed, restores auto-commit and closes the connection.
   */
  private InternalMessage executeOnDB(InternalMessage requestMsg,
      DataSource ds, SQLStatementHandler handler, List<StatementInfo> stmtList,
      List<TypeMapping> retList, DBConnectorMapping dbMap)
      throws DBConnectorException
  {
    Connection conn = null;
    InternalMessage respMsg = null;
    // Holds the connection's original auto-commit setting so the finally block can restore it
    // before the connection is returned.
    boolean autoCommit = true;
    // Cleared only after a successful commit, so every exception path leads to a rollback in
    // finally.
    boolean rollback = true;
    try
    {
      conn = ds.getConnection();
      // The handler must have the data source and connection before any statement runs.
      handler.setDataSource(ds);

      handler.setConnection(conn);
      autoCommit = conn.getAutoCommit();
      conn.setAutoCommit(false);

      // Run all statements in one transaction.
      for (Iterator<StatementInfo> i = stmtList.iterator(); i.hasNext();)
      {
        StatementInfo sInfo = i.next();
        TypeMapping tmResponse = null;
        // The statement's order indexes the return mappings; an order outside the list throws, and
        // the Throwable branch reports that as a connector fault.
        tmResponse = retList.get(sInfo.getOrder());
        sInfo.setReturnType(tmResponse);
        // Paging tokens go from the mapping into each statement and are copied back after it
        // executes, so each statement sees what the previous one left.
        sInfo.setPagingReqList(dbMap.getPagingReqList());
        sInfo.setPagingRespList(dbMap.getPagingRespList());
        sInfo.setPagingReqMap(dbMap.getPagingReqMap());
        handler.setStatementInfo(sInfo);

        // Each iteration overwrites respMsg, so only the last statement's response is returned.
        respMsg = handler.execute(requestMsg);

        // Get the tokens out for keeping the state
        dbMap.setPagingReqList(sInfo.getPagingReqList());
        dbMap.setPagingRespList(sInfo.getPagingRespList());
        dbMap.setPagingReqMap(sInfo.getPagingReqMap());
      }
      // The commit happens only after every statement has succeeded.
      conn.commit();
      rollback = false;
      return respMsg;
    }
    catch (SQLException e)
    {
      // The fault is returned, but finally still runs and rolls back because rollback is still
      // true.
      return handleError(requestMsg, SQL_EXCEPTION, conn, e);
    }
    catch (UnSupportedTypeException e)
    {
      return handleError(requestMsg, DB_TYPE_EXCEPTION, conn, e);
    }
    catch (DBAppException e)
    {
      return handleError(requestMsg, DB_APP_EXCEPTION, conn, e);
    }
    catch (ResultOverSizeException e)
    {
      return handleError(requestMsg, DB_APP_RESULT_OVER_SIZE, conn, e);
    }
    catch (DBConnectionException e)
    {
      return handleError(requestMsg, DB_CONN_EXCEPTION, conn, e);
    }
    catch (Throwable e)
    {
      // This catches anything not matched above, runtime errors included, as a generic connector
      // fault.
      return handleError(requestMsg, DB_CONNECTOR_EXCEPTION, conn, e);
    }
    finally
    {
      // If getConnection itself failed, conn is null and there is nothing to clean up.
      if (conn != null)
      {
        if (rollback)
        {
          try
          {
            // Rollback and auto-commit restore failures are swallowed so the connection is still
            // closed.
            conn.rollback();
          }
          catch (Exception e)
          {
          }
        }
        try
        {
          conn.setAutoCommit(autoCommit);
        }
        catch (Exception e)
        {
        }
        ds.closeConnection(conn);
      }
    }
  }

  /**
   * Fetches the next page from an existing session while holding the session's lock. On success it
   * returns the handler's page, and the session stays open. On any failure it writes a session
   * status into a fresh response, builds a fault on that response, closes the session and logs a
   * warning.
   */
  private InternalMessage paging(InternalMessage requestMsg,
      DBConnectorSession session, SQLStatementHandler handler,
      StatementInfo stmtInfo, List<StatementInfo> stmtList,
      List<TypeMapping> retList, DBConnectorMapping dbMap)
  {
    TypeMapping tmResponse = null;

    // Assumes there is only one group of paging result.
    InternalMessage respMsg = handler.createResponseMessage(requestMsg);
    // Only the first return mapping is used for the paging result.
    tmResponse = retList.get(0);

    if (session == null)
    {
      setSessionStatus(respMsg, tmResponse, session.getSessionID(),
          "timeout");
      if (_logger.isDebugEnabled())
      {
        LogMessage logMsg = LogUtil.createLogMessage(
            ErrorCode.CONNECTOR_SERVICE_NAME,
            ErrorCode.CONNECTOR_DB_SESSION_NOT_FOUND);
        logMsg.addParm(ErrorCode.PARM_APP_NAME, requestMsg.getDeviceAddress()
            .getWicletName());
        logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, requestMsg.getDeviceAddress()
            .getDevicePIN());
        logMsg.addParm(ErrorCode.PARM_SESSION_ID, session.getSessionID());
        _logger.debug(logMsg);
      }
      return respMsg;
    }

    // The lock covers both nextPage and the error-path close, so those two steps run in sequence
    // with the close branch in invoke.
    synchronized (session)
    {
      // This is set only in the oversize case, so the final warning includes a stack trace only
      // for that case.
      Throwable th = null;
      try
      {
        stmtInfo.setReturnType(tmResponse);
        stmtInfo.setPagingReqList(dbMap.getPagingReqList());
        stmtInfo.setPagingRespList(dbMap.getPagingRespList());
        handler.setStatementInfo(stmtInfo);

        // A successful page returns here, which skips the close below and leaves the session ready
        // for the next request.
        return (handler.nextPage(requestMsg, session));
      }
      catch (SQLException e)
      {
        setSessionStatus(respMsg, tmResponse, session.getSessionID(), "error");
        respMsg = handleError(respMsg, SQL_EXCEPTION, null,
            e);
      }
      catch (UnSupportedTypeException e)
      {
        setSessionStatus(respMsg, tmResponse, session.getSessionID(), "error");
        respMsg = handleError(respMsg, DB_TYPE_EXCEPTION, null, e);
      }
      catch (DBAppException e)
      {
        setSessionStatus(respMsg, tmResponse, session.getSessionID(), "error");
        respMsg = handleError(respMsg, DB_APP_EXCEPTION, null, e);
      }
      catch (ResultOverSizeException e)
      {
        // An oversized result is the only failure that records the status "oversize" instead of
        // "error".
        setSessionStatus(respMsg, tmResponse, session.getSessionID(),
            "oversize");
        th = e;
        respMsg = handleError(respMsg, DB_APP_RESULT_OVER_SIZE, null, e);
      }
      catch (DBConnectionException e)
      {
        setSessionStatus(respMsg, tmResponse, session.getSessionID(), "error");
        respMsg = handleError(respMsg, DB_CONN_EXCEPTION, null, e);
      }
      catch (Throwable e)
      {
        setSessionStatus(respMsg, tmResponse, session.getSessionID(), "error");
        respMsg = handleError(respMsg, DB_CONNECTOR_EXCEPTION, null, e);
      }

      // fall through for error case
      session.close();

      // Every failure path reaches this point, so any paging error ends the session.
      LogMessage logMsg = LogUtil.createLogMessage(
          ErrorCode.CONNECTOR_SERVICE_NAME,
          ErrorCode.CONNECTOR_DB_PAGING_ERROR);
      logMsg.addParm(ErrorCode.PARM_APP_NAME, requestMsg.getDeviceAddress()
          .getWicletName());
      logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, requestMsg.getDeviceAddress()
          .getDevicePIN());
      logMsg.addParm(ErrorCode.PARM_SESSION_ID, session.getSessionID());
      _logger.warn(logMsg, th);
      return respMsg;
    }
  }

  /**
   * Finds the client's session id among the backend request mappings by looking for an element of
   * type code 40, and returns null if there is none. If there is a single top-level mapping that
   * is not itself the id, the search moves to that mapping's child elements. For example, a single
   * structure holding the id as a child fails the first check, and the loop then finds the child.
   */
  private String getSessionID(InternalMessage msg)
  {
    List<TypeMapping> list = msg.getMapping().getBackendRequest();

    // list should not be null
    if (list.size() == 1)
    {
      TypeMapping tm = list.get(0);
      // type code 40 marks the session id
      if (DBConnectorHelper.getTypeCode(tm.getElementType()) == DBConnectorHelper.PAGING_SESSION_ID_TYPE)
      {
        return (String) msg.getValue(tm);
      }
      list = msg.getMapping().getBackendRequest().get(0)
          .getElements();
    }

    for (Iterator<TypeMapping> i = list.iterator(); i.hasNext();)
    {
      TypeMapping tm = i.next();
      if (DBConnectorHelper.getTypeCode(tm.getElementType()) == DBConnectorHelper.PAGING_SESSION_ID_TYPE)
      {
        return (String) msg.getValue(tm);
      }
    }
    return null;
  }

  /**
   * Walks the return mapping tree depth-first and writes the session id and status into every
   * element with the matching name code. Other elements are descended into, and a node with no
   * elements returns at once.
   */
  private void setSessionStatus(InternalMessage msg, TypeMapping tmRet,
      String sessionID, String sessionStatus)
  {
    if (tmRet.getElements() == null)
      return;

    List<TypeMapping> list = tmRet.getElements();

    for (Iterator<TypeMapping> i = list.iterator(); i.hasNext();)
    {
      TypeMapping tm = i.next();
      int eleNameCode = DBConnectorHelper.getTypeCode(tm.getElementName());

      // 43 is the session id element, 46 the session status element
      if (eleNameCode == DBConnectorHelper.PAGING_SESSION_FIELD)
      {
        msg.setValue(tm, sessionID);
      }
      else if (eleNameCode == DBConnectorHelper.PAGING_SESSION_STATUS_FIELD)
      {
        msg.setValue(tm, sessionStatus);
      }
      else
      {
        setSessionStatus(msg, tm, sessionID, sessionStatus);
      }
    }
  }

  /**
   * Marks the given message as a fault, logs a warning (with the exception when there is one), and
   * attaches the fault payload chosen by cause. It returns the same message, which callers then
   * send as the response.
   */
  private InternalMessage handleError(InternalMessage msg, int cause,
      Connection conn, Throwable e)
  {
    // Set the message to be a fault message
    msg.setType(Message.WICLET_MESSAGE_RESPONSE);

    LogMessage logMsg = LogUtil.createLogMessage(
        ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_DB_ERROR);
    logMsg.addParm(ErrorCode.PARM_APP_NAME, msg.getDeviceAddress()
        .getWicletName());
    logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, msg.getDeviceAddress()
        .getDevicePIN());
    if (e != null)
    {
      _logger.warn(logMsg, e);
    }
    else
    {
      _logger.warn(logMsg);
    }

    // Set the fault message to be the corresponding error message
    switch (cause)
    {
      case SQL_EXCEPTION:
        // This case reads e's message, so it relies on callers always passing the exception with
        // SQL_EXCEPTION, as every caller here does.
        ConnectorErrorMessage sqlError = new ConnectorErrorMessage(
            4,
            "SQLError", "backend database error. '"
                + e.getMessage()
                + "' Please contact technical support.");
        msg.setFaultMessage(sqlError);
        break;
      case DB_CONN_EXCEPTION:
        msg.setFaultMessage(DB_CONNECTION_ERROR);
        break;
      case DB_CONNECTOR_EXCEPTION:
        msg.setFaultMessage(DB_CONNECTOR_ERROR);
        break;
      case DB_TYPE_EXCEPTION:
        msg.setFaultMessage(DB_TYPE_ERROR);
        break;
      case DB_APP_EXCEPTION:
        msg.setFaultMessage(DB_APP_MAPPING_ERROR);
        break;
      case DB_APP_INVALID_PAGING_REQUEST:
        msg.setFaultMessage(DB_APP_INVALID_PAGING_ERROR);
        break;
      case DB_APP_RESULT_OVER_SIZE:
        msg.setFaultMessage(DB_APP_OVER_SIZE_ERROR);
        break;
      // An unknown cause leaves the message typed as a fault but with no fault payload attached.
      default:
        break;
    }
    return msg;
  }

  /**
   * Response method. Should be invoked to give the final response to the
   * ConnectorHandler
   * 
   * @param serverPrincipal
   *          server principal of the request
   * @param connectorResponseMsg
   *          ConnectorMessage for response
   */
  private void sendResponse(ServerPrincipal serverPrincipal,
      ConnectorMessage connectorResponseMsg)
  {
    // Send response back
    _connectorHandler.response(serverPrincipal, connectorResponseMsg);
  }
}
