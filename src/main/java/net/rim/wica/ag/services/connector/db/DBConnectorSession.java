/*
 * Tracks one open database result set that a client pages through across requests, along with the
 * type mappings used to convert its rows, the record count and the current read offset. The
 * session registers with its DataSource, which stores it under the key from toString and counts
 * how many result sets still use each Statement. Each use should be followed by refresh, which
 * replaces any pending scheduler task with one set to the data source's session timeout; if that
 * task fires, run closes the session. close cancels the task, unregisters from the data source and
 * closes the result set, leaving the Statement for the data source to close.
 */
package net.rim.wica.ag.services.connector.db;

import java.sql.ResultSet;
import java.sql.Statement;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.thread.Scheduler;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;

import org.apache.commons.logging.Log;

/**
 * Keeps track of a connector session. 
 * 
 */
public class DBConnectorSession implements Runnable
{
    private TypeMapping _retType;
    private TypeMapping _rsInfoType;
    private int _totalRec;
    private int _offset;
    private String _sessionID;
    private ServerPrincipal _p;
    private Object _taskID; // task ID in the scheduler
    private ResultSet _rs;
    private Statement _stmt;
    private DataSource _ds;

    /**
     * Builds a lookup probe only: with no result set or data source it serves
     * DataSource.getSession, which needs just the principal and session ID to form the key.
     */
    public DBConnectorSession(ServerPrincipal p, String sessionID)
    {
        _p = p;
        _sessionID = sessionID;
    }

    // constructor to be used by client code
    public DBConnectorSession(DataSource ds, ServerPrincipal p, String sessionID, ResultSet rs, TypeMapping retType,
            TypeMapping rsInfoType, int totalRec)
    {
        _p = p;
        _sessionID = sessionID;
        _rs = rs;
        _retType = retType;
        _rsInfoType = rsInfoType;
        _totalRec = totalRec;
        _offset = 0;
        _ds = ds;
        // If the result set is null or getStatement fails, _stmt stays null and the data source
        // cannot tie this session to a Statement.
        try
        {
            _stmt = _rs.getStatement();
        }
        catch(Exception e){}
    }

    public void close()
    {
        // Cancelling first keeps the scheduler from calling run on a session already closed;
        // clearing the ID makes a second close skip this step.
        if(_taskID != null)
        {
            Scheduler.cancelTask(_taskID);
            _taskID = null;
        }

        // Each step swallows its own failure, so the result set is still closed when the data
        // source is unset or removal fails.
        try
        {
            _ds.removeSession(this);
        }
        catch(Exception e){}
        try
        {
            _rs.close();
        }
        catch(Exception e){}
    }

    public void refresh()
    {
        // Only one timeout task is pending at a time: each refresh restarts the idle countdown
        // from now.
        if(_taskID != null)
            Scheduler.cancelTask(_taskID);

        // idle timeout comes from the data source configuration.
        _taskID = Scheduler.addTask(this, _ds.getSessionTimeout());
    }

    // the call back function from scheduler to cancel a long-time idle session.
    // this function should not throw exception!!!
    public void run()
    {
        // close already swallows its errors; this extra guard keeps any exception from reaching
        // the scheduler.
        try
        {
            close();
        }
        catch(Exception e){}

        // The timeout is logged at debug level with the application name, device PIN and session
        // ID, the first two derived from the principal.
        if(_logger.isDebugEnabled())
        {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME,
                    ErrorCode.CONNECTOR_DB_SESSION_TIMEOUT);

            logMsg.addParm(ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletDisplayName(_p.getWicletId()));
            logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(_p.getDeviceId()));
            logMsg.addParm(ErrorCode.PARM_SESSION_ID, _sessionID);
            _logger.debug(logMsg);
        }
    }

    public ResultSet getResultSet()
    {
        return _rs;
    }

    public Statement getStatement()
    {
        return _stmt;
    }

    public int getTotalRec()
    {
        return _totalRec;
    }

    public DataSource getDataSource()
    {
        return _ds;
    }

    public void setDataSource(DataSource ds)
    {
        _ds = ds;
    }

    public void setTotalRec(int totalRec)
    {
        _totalRec = totalRec;
    }

    public int getOffset()
    {
        return _offset;
    }

    public void setOffset(int offset)
    {
        _offset = offset;
    }

    public TypeMapping getRetTypeMapping()
    {
        return _retType;
    }

    public void setRetTypeMapping(TypeMapping retType)
    {
        _retType = retType;
    }

    public void setResultSetInfoTypeMapping(TypeMapping rsInfoType)
    {
        _rsInfoType = rsInfoType;
    }

    public TypeMapping getResultSetInfoType()
    {
        return _rsInfoType;
    }

    public String getSessionID()
    {
        return _sessionID;
    }

    public String toString()
    {
        // The principal and session ID form the key of DataSource's session map: principal text P
        // with session 42 gives "P:42". If either is null, the default Object text is returned
        // instead, which is unique per instance, so such a session never matches another.
        if(_sessionID != null && _p != null)
        {
            return _p.toString() + ":" + _sessionID;
        }
        return super.toString();
    }
    
    private static Log _logger = LogFactory.getLog(DBConnectorSession.class);
}
