/*
 * Holds one configured JDBC data source: it loads the driver through a class loader built from
 * configured and shared library jars, pools connections with commons-pool, and tracks the paging
 * sessions open on it. Connections are borrowed with getConnection and must be handed back with
 * closeConnection; both record the last-use time that isIdle compares with the pool timeout.
 * Sessions are keyed by their toString text. A second map lists the result sets still open on each
 * Statement, so checkAndCloseFinishedStatement closes a Statement only after its last session is
 * removed. The SQL handler class named in configuration for the driver type is resolved through
 * the same class loader and instantiated per call.
 */
package net.rim.wica.ag.services.connector.db;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.wica.ag.application.admin.ws.DbDriverType;
import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.connector.ServerPrincipal;

import org.apache.commons.logging.Log;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Keeps track of all the JDBC data source.
 * The connection pooling and jar loading is done in this class.
 * 
 */
class DataSource
{
    // the following variables defined below are for accessing the external files. 
    private static final String LIB = "lib";
    private static final String EXT = "ext";

    /**
     * Session key (principal:sessionID) to session.
     */
    private Map _sessionMap;
    /**
     * Statement to the list of result sets of live sessions still reading from it; an empty list
     * means the Statement may be closed.
     */
    private Map _stmtMap;
    private int _maxPoolSize;
    private int _maxMsgSize;
    /**
     * Pool idle limit in milliseconds: idle connections older than this are evicted, and isIdle
     * requires this much time since last use.
     */
    private long _timeout;
    /**
     * Idle timeout each session hands to the scheduler in refresh.
     */
    private long _sessionTimeout;
    
    private String _name;
    private String _driverName;
    private String _jarPath;
    private String _jarFiles;
    private DbDriverType _dbType;
    private String _driverClass;
    private String _username;
    private String _password;
    private String _jdbcURL;
    
    private GenericObjectPool _connPool;    // the connection pool.
    private URLClassLoader _classLoader = null;
    private URL[] _jarUrls = null;    
    private Class _sqlHandlerClass = null;
    private transient String _dsInfo;
    /**
     * Set on every borrow and return; it starts at 0, so a data source that was never used counts
     * as long idle.
     */
    private long _lastUsedTime;

    public DataSource(String name, String driverName, String jarPath, String jarFiles, DbDriverType dbType,
            String driverClass, String username, String password, String jdbcURL, int poolSize, long timeout,
            long sessionTimeout, int maxMsgSize) throws DBConnectionException
    {
        _name = name;
        _driverName = driverName;
        _jarPath = jarPath;
        _jarFiles = jarFiles;
        _dbType = dbType;
        _driverClass = driverClass;
        _username = username;
        _password = password;
        _jdbcURL = jdbcURL;
        _maxPoolSize = poolSize;
        _timeout = timeout;
        _sessionTimeout = sessionTimeout;
        _dsInfo = null;
        _maxMsgSize = maxMsgSize;

        try
        {
            URL[] urls = getJarURLs();
            _classLoader = new URLClassLoader(urls, getClass().getClassLoader());
            // Pool settings in order: at most _maxPoolSize borrowed connections, borrowing fails
            // at once instead of waiting when all are out, no cap on idle connections, validation
            // on borrow but not on return, and an evictor that every _timeout/3 ms tests up to 10
            // idle connections and drops those idle for _timeout ms or failing validation. A
            // timeout of 60000, for example, runs the evictor every 20000 ms.
            _connPool = new GenericObjectPool(new DataSourceConnectionFactory(), _maxPoolSize,
                    GenericObjectPool.WHEN_EXHAUSTED_FAIL, 0L, -1, true, false, _timeout / 3L, 10, _timeout, true);
        }
        catch(Throwable e)
        {
            // Any failure, such as a bad jar path or a class loader error, surfaces as a
            // DBConnectionException; the session maps are never created in that case.
            throw new DBConnectionException(e);
        }

        _sessionMap = Collections.synchronizedMap(new HashMap());
        _stmtMap = Collections.synchronizedMap(new HashMap());
    }  

    public long getSessionTimeout()
    {
        return _sessionTimeout;
    }
    
    public Connection getConnection() throws DBConnectionException
    {
        try
        {
            // The pool activates and validates the connection before handing it out; when all
            // connections are out the call fails rather than blocking, and the failure is logged
            // with the driver details and rethrown.
            Connection conn = (Connection) _connPool.borrowObject();
            _lastUsedTime = System.currentTimeMillis();
            return conn;
        }
        catch(Exception e)
        {
            LogMessage msg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME,
                    ErrorCode.CONNECTOR_DB_GET_CONNECTION_ERROR);

            msg.addParm(ErrorCode.PARM_JDBC_URL, _jdbcURL);
            msg.addParm(ErrorCode.PARM_JDBC_DRIVER_ID, _driverName);
            msg.addParm(ErrorCode.PARM_JDBC_DRIVER_CLASS, _driverClass);
            msg.addParm(ErrorCode.PARM_JDBC_DRIVER_JARS, _jarPath + File.separator + _jarFiles);
            _logger.warn(msg);

            throw new DBConnectionException(e);
        }
    }

    public void closeConnection(Connection conn)
    {
        try
        {
            _lastUsedTime = System.currentTimeMillis();
            // Connections from getConnection must come back here so the pool's active count falls;
            // until then isIdle stays false.
            _connPool.returnObject(conn);
        }
        catch(Exception e)
        {
            // do nothing here.
        }
    }

    public void close()
    {
        try
        {
            // Closing the pool destroys its idle connections through
            // DataSourceConnectionFactory.destroyObject; the maps are then cleared without closing
            // the statements or result sets they list.
            _connPool.close();
        }
        catch(Exception e)
        {
            // do nothing here.
        }

        _sessionMap.clear();
        _stmtMap.clear();
    }

    public boolean isIdle()
    {
        // Idle means no borrowed connections, no sessions, and at least _timeout ms since the last
        // borrow or return; with a 60000 ms timeout and last use 30000 ms ago the result is false.
        if(getConnectionCount() <= 0 && _sessionMap.isEmpty())
        {
            // Has been idle for too long time, data source can be removed
            if((System.currentTimeMillis() - _lastUsedTime) < _timeout)
                return false;
            return true;
        }
        else
            return false;
    }

    public synchronized int getConnectionCount()
    {
        return _connPool.getNumActive();
    }

    /**
     * Returns the datasource info, formatted as
     * DatabaseName=...;DatabaseVersion=...;DriverName=...;DriverVersion=...
     */
    public String getDataSourceInfo()
    {
        // Built once from the connection metadata and cached; on failure the fallback text is
        // returned without caching, so a later call tries again.
        if(_dsInfo == null)
        {
            Connection conn = null;
            try
            {
                StringBuffer sBuf = new StringBuffer();
                conn = getConnection();
                DatabaseMetaData mData = conn.getMetaData();
                sBuf.append("DatabaseName=" + mData.getDatabaseProductName() + ";");
                sBuf.append("DatabaseVersion=" + mData.getDatabaseProductVersion() + ";");
                sBuf.append("DriverName=" + mData.getDriverName() + ";");
                sBuf.append("DriverVersion=" + mData.getDriverVersion());
                _dsInfo = sBuf.toString();
            }
            catch(Exception e)
            {
                return "Not Available.";
            }
            finally
            {
                if(conn != null)
                    closeConnection(conn);
            }
        }
        return _dsInfo;
    }

    public void addSession(DBConnectorSession session) throws SQLException
    {
        // Sessions with the same principal and session ID share this key, so a new session
        // replaces the old one, whose result set is first removed from its Statement's list.
        String key = session.toString();
        DBConnectorSession s = (DBConnectorSession) _sessionMap.get(key);
        if(session.equals(s))
        {
            return;
        }
        if(s != null)
        {
            removeSession(s);
        }

        // Listing the result set against its Statement keeps that Statement open until every
        // session using it is removed; the contains check stops a result set from being listed
        // twice.
        Statement stmt = session.getStatement();
        if(stmt != null)
        {
            List list = (List) _stmtMap.get(stmt);
            if(list == null)
            {
                list = new ArrayList();
            }
            if(!list.contains(session.getResultSet()))
            {
                list.add(session.getResultSet());
            }
            _stmtMap.put(stmt, list);
            _sessionMap.put(key, session);
        }

        // The same registration runs when the session has a data source, so a session whose
        // Statement is null is still stored in the session map.
        DataSource ds = session.getDataSource();
        if(ds != null)
        {
            List list = (List) _stmtMap.get(stmt);
            if(list == null)
            {
                list = new ArrayList();
            }
            if(!list.contains(session.getResultSet()))
            {
                list.add(session.getResultSet());
            }
            _stmtMap.put(stmt, list);
            _sessionMap.put(key, session);
        }
    }

    public void removeSession(DBConnectorSession session) throws SQLException
    {
        // Removal goes by key, so it drops whatever session is stored under this principal and
        // session ID; unknown keys are ignored.
        String key = session.toString();
        DBConnectorSession s = (DBConnectorSession) _sessionMap.get(key);
        if(s == null)
        {
            return;
        }
        _sessionMap.remove(key);

        Statement stmt = session.getStatement();
        if(stmt != null)
        {
            // The list stays in the map even when it becomes empty; checkAndCloseFinishedStatement
            // removes it when it closes the Statement.
            List list = (List) _stmtMap.get(stmt);
            if(list != null && list.contains(session.getResultSet()))
            {
                list.remove(session.getResultSet());
            }
        }
    }

    /**
     * Returns false and leaves the Statement open while any session still lists a result set on
     * it; otherwise removes its entry, closes it while ignoring SQL errors, and returns true. A
     * null Statement counts as already closed.
     */
    public boolean checkAndCloseFinishedStatement(Statement stmt)
    {
        if(stmt == null)
        {
            return true;
        }
        List list = (List) _stmtMap.get(stmt);
        if(list != null && !list.isEmpty())
        {
            return false;
        }
        _stmtMap.remove(stmt);
        try
        {
            stmt.close();
        }
        catch(SQLException e)
        {
            // do nothing here.
        }
        return true;
    }

    public DBConnectorSession getSession(ServerPrincipal p, String sessionID)
    {
        // A throwaway session yields the same key text that addSession used, so the lookup needs
        // only the principal and session ID.
        DBConnectorSession s = new DBConnectorSession(p, sessionID);
        return (DBConnectorSession) _sessionMap.get(s.toString());
    }

    private URL[] getJarURLs() throws Exception
    {
        // Built once and cached; the constructor's class loader is made from this list.
        if (_jarUrls == null)
        {        
            List jarList = new ArrayList();
            // An empty jar path skips the configured list; otherwise jarFiles is split on ';' or
            // ',', so path /drivers with "a.jar,b.jar" yields /drivers/a.jar and /drivers/b.jar.
            if (_jarPath.length() > 0)
            {    
    			StringTokenizer st = new StringTokenizer(_jarFiles, ";,");
                
    			while (st.hasMoreTokens()) 
                {
                    URL url = new File(_jarPath, st.nextToken()).toURL();                    
    				jarList.add(url);
    			}
            }
            
            // Also load every file in the data directory's lib folder,
            // or in the ext folder of SERVER_LIB_DIR when that property is set.
            String agLibDir = System.getProperty("SERVER_LIB_DIR");
            if (agLibDir == null)
                agLibDir = AdminServiceFactory.createAdminService().getDataDir() + File.separator + LIB;
            else 
                agLibDir = agLibDir + File.separator + EXT;
            File libDir = new File(agLibDir);
            // Every file in the directory is added, not only jars; a missing directory makes
            // listFiles return null, and nothing is added.
            File[] jars = libDir.listFiles();
            if (jars != null)
            {
                for (File jarFile : jars)
                    jarList.add(jarFile.toURL());
            }
            
            _jarUrls =  (URL[])jarList.toArray(new URL[0]);
        }
       
        return _jarUrls;
    }

    public SQLStatementHandler getSQLStatementHandler() throws DBConnectorException
    {
        if(_sqlHandlerClass == null)
        {
            // The property name is the driver type followed by ".HandlerClass"; the class is
            // loaded through the driver class loader, so it may come from the same jars, and it is
            // cached after the first success.
            String handlerClass = ConfigManager.getInstance().getProperty(DataSource.class, _dbType.toString()
                    + ".HandlerClass");

            if(handlerClass == null)
            {
                throw new DBConnectorException(ErrorCode.CONNECTOR_DB_HANDLER_CLASS_NOT_DEFINE);
            }
            try
            {
                _sqlHandlerClass = Class.forName(handlerClass, true, _classLoader);
            }
            catch(ClassNotFoundException e)
            {
                throw new DBConnectorException(ErrorCode.CONNECTOR_DB_HANDLER_CLASS_NOT_DEFINE, e);
            }
        }

        try
        {
            // A fresh handler is made on every call, each limited to this data source's maximum
            // message size; any instantiation failure maps to the same error code as a missing
            // class.
            SQLStatementHandler o = (SQLStatementHandler) _sqlHandlerClass.newInstance();
            o.setMaxMsgSize(_maxMsgSize);
            return o;
        }
        catch(Throwable e)
        {
            throw new DBConnectorException(ErrorCode.CONNECTOR_DB_HANDLER_CLASS_NOT_DEFINE);
        }
    }

    /**
     * Implement abstract method <code>makeObject</code> to establish database
     * connection.
     * 
     */
    class DataSourceConnectionFactory implements PoolableObjectFactory
    {
        /**
         * Creates each pooled connection by instantiating the driver from the custom class loader
         * and calling connect on it directly, so the driver need not be registered with
         * DriverManager; user and password are sent only when set.
         */
        public Object makeObject() throws Exception
        {
            Class drvClass = Class.forName(_driverClass, true, _classLoader);
            Driver driver = (Driver) drvClass.newInstance();

            Properties props = new Properties();
            if(_username != null)
                props.setProperty("user", _username);
            if(_password != null)
                props.setProperty("password", _password);

            return driver.connect(_jdbcURL, props);
        }

        public void destroyObject(Object o) throws Exception
        {
            try
            {
                ((Connection) o).close();
            }
            catch(Exception e)
            {
            }
        }

        /**
         * Called on borrow and by the evictor; if the metadata call throws, the connection is
         * logged at info with the driver details and reported invalid, so the pool discards it.
         */
        public boolean validateObject(Object o)
        {
            try
            {
                ((Connection) o).getMetaData();
                return true;
            }
            catch(SQLException ex)
            {
                LogMessage msg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME,
                        ErrorCode.CONNECTOR_DB_VALIDATE_CONN_ERROR);
                msg.addParm(ErrorCode.PARM_JDBC_URL, _jdbcURL);
                msg.addParm(ErrorCode.PARM_JDBC_DRIVER_ID, _driverName);
                msg.addParm(ErrorCode.PARM_JDBC_DRIVER_CLASS, _driverClass);
                msg.addParm(ErrorCode.PARM_JDBC_DRIVER_JARS, _jarPath + File.separator + _jarFiles);
                _logger.info(msg, ex);

                return false;
            }
        }

        /**
         * Runs on each borrow before validation: the metadata call fails on a broken connection,
         * and autocommit is reset to true in case an earlier borrower turned it off.
         */
        public void activateObject(Object o) throws Exception
        {
            ((Connection) o).getMetaData();
            ((Connection) o).setAutoCommit(true);
        }

        public void passivateObject(Object o) throws Exception
        {
            // do nothing here.
        }
    }

    private static Log _logger = LogFactory.getLog(DataSource.class);
}
