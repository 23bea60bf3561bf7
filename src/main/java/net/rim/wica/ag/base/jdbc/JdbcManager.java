/*
 * Hands out pooled JDBC connections for the "Server" data source and takes them back; managers
 * made with the public constructor do the same for the enterprise server's database ("BES"). init
 * builds a PooledJDBCMgr, which reads database settings from the Windows registry, or from the
 * properties file when a registry key is missing, and builds a GenericObjectPool whose
 * ConnectionFactory opens driver connections. getConnection borrows through that handler, wraps
 * the result in a proxy, records it in the lent set and reports each step to the profiler, and
 * close returns only connections found in that set. A static counter tallies transactions per
 * reporting period, and helpers close statements and result sets while logging failures instead of
 * throwing them.
 */
package net.rim.wica.ag.base.jdbc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.windows.registry.RegistryException;
import net.rim.wica.ag.base.windows.registry.RegistryKey;
import net.rim.wica.ag.base.windows.registry.RegistryValue;
import net.rim.wica.ag.base.windows.registry.RootKey;

import org.apache.commons.logging.Log;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class JdbcManager {

    private static final Log LOGGER = LogFactory.getLog(JdbcManager.class);

    /**
     * Static, synchronized map whose values are ActiveConnection records; hasActiveConnections and
     * logActiveConnections only read it.
     */
    private static final Map _activeConnections = Collections.synchronizedMap(new HashMap());

    /**
     * All access to Agent Jdbc database must go through the connection manager
     * which provides the pooled JDBC connections
     */
    private static final JdbcManager _agInstance = new JdbcManager("Server");

    /**
     * Name of the data source of the enterprise server's own database, which the console reads
     * through managers made with the public constructor.
     */
    private static final String BES = "BES";

    /**
     * The manager that lent each connection not yet closed, so that the static closeConnection
     * gives a connection back to the manager it came from.
     */
    private static final Map<Connection, JdbcManager> _lenders =
        Collections.synchronizedMap(new HashMap<Connection, JdbcManager>());

    private static final String SQL_SERVER_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    
    private static final String DB2_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
    
    private static final String DB2 = "DB2";
    private static final String SQLSERVER = "SQLSERVER";
    private static final String DERBY = "DERBY";

    /**
     * Set to true only at the end of init, after the handler has initialized, so a failed init
     * leaves this false and a later init call tries again.
     */
    private boolean _initialized = false;

    /**
     * The number of database transactions the JdbcManager has executed for
     * the current reporting period.
     */
    private static int _txCount;

    private JDBCMgrHandler _handler = null;
    private JdbcProfiler _profiler;
    private String _dataSourceName;
    /**
     * Connections handed out by getConnection and not yet closed; close consults it, so a
     * connection is returned to the pool at most once and foreign connections are ignored.
     */
    private Set<Connection> _lentConnections = Collections.synchronizedSet(new HashSet<Connection>());
    /**
     * Chosen by PooledJDBCMgr.init from the database type and loaded by
     * ConnectionFactory.makeObject before each DriverManager call.
     */
    private String _jdbcDriverClass;

    /**
     * Whether failures of this manager's connections count towards the server's shutdown on
     * database errors; they do for the server's own database only.
     */
    private boolean _countFailures = true;
    
    private JdbcManager(String dsName) {
    	this._dataSourceName = dsName;
    }

    /**
     * Creates and initializes a manager for the enterprise server's database (data source "BES"),
     * whose settings come from the Windows registry or, when its keys are missing, from the
     * properties of this class prefixed "BES.", such as "BES.jdbc_url". Failures of its
     * connections are not counted by the JdbcFailureManager.
     *
     * @throws SQLException If the settings are missing or invalid.
     */
    public JdbcManager() throws SQLException {
        this(BES);
        _countFailures = false;
        try {
            init();
        } catch (JdbcException e) {
            throw new SQLException("Failed to initialize the connections of data source " + BES, e);
        }
    }
    
    public static JdbcManager getInstance() {
        return _agInstance;
    }

    /**
     * This increments the transaction count of the JdbcManager for the current
     * reporting period. On reaching the upper limit, the count restarts at one.
     */
    static synchronized void incrementTxCount() {
        // Guarded by the class lock, as is retriveAndResetTxCount, so an increment cannot be lost
        // between that method's read and its reset.
        if (_txCount < Integer.MAX_VALUE) {
            _txCount++;
        } else {			
            _txCount = 1;
        }
    }

    /**
     * Retrieve the current transaction count from the JdbcManager, and reset
     * the stored count to zero to start the count again for the next report.
     *
     * @return An int value indicating how many transactions the JdbcManager
     *         have executed.
     */
    public static synchronized int retriveAndResetTxCount() {
        // Read and reset under one lock: if the count is 7, this returns 7 and the next increment
        // makes it 1.
        int value = _txCount;
        _txCount = 0;
        return value;
    }

    /**
     * Sets the profiler that will be used to record what the connection manager
     * does.
     *
     * @param profiler The profiler implementation that will be used.
     */
    public void setProfiler(JdbcProfiler profiler) {
        _profiler = profiler;
    }

    /**
     * Initializes the connection manager by making sure all of its driver and
     * connection information are valid. Does nothing if already initialized.
     *
     * @throws JdbcException If errors occur during its own initialization.
     */
    public void init() throws JdbcException {
    	if (_initialized) {
            return;
        }

        // Add a default do-nothing profiler.
        setProfiler(new DefaultProfiler());
        // The handler reads its settings and builds the pool here; a JdbcException from it escapes
        // before _initialized is set.
        this._handler = new PooledJDBCMgr(this._dataSourceName);
        _handler.init();
        // Discards any count left from before initialization so the first reporting period starts
        // at zero.
        if (this == _agInstance) {
            retriveAndResetTxCount();
        }
        _initialized = true;
    }

    public boolean isInitialized() {
        return _initialized;
    }

    /**
     * Get a connection from the connection manager.
     *
     * @return A JDBC connection.
     * @throws JdbcException If a JDBC error occurs, or something unexpected
     * happens during the connection retrieval process.
     */
    public Connection getConnection() throws JdbcException {
        if (!_initialized) {
            // Callers must call init first; an uninitialized manager fails with the same error
            // code as a failed connection.
            throw new JdbcException(ErrorCode.JDBC_MGR_CONNECTION_FAILURE);
        }

        Connection connection = null;
        try {
            _profiler.createConnRequest();
            connection = _handler.getConnection();
            // Every lent connection starts in auto-commit mode, whatever an earlier borrower left
            // it in.
            connection.setAutoCommit(true);
            _profiler.createConnSuccess(connection);
		} catch (SQLException e) {
			_profiler.createConnError(e);
			throw new JdbcException(ErrorCode.JDBC_MGR_CONNECTION_FAILURE, e);
		} catch (RuntimeException e) {
			_profiler.createConnError(e);
			throw new JdbcException(ErrorCode.JDBC_MGR_CONNECTION_FAILURE, e);
		} catch (Throwable e) {
			// We should never reach here.  But in case we do, we had better
			// properly cleanup and possibly write information out for
			// debugging purposes.
			_profiler.createConnError(e);
			throw new JdbcException(ErrorCode.JDBC_MGR_CONNECTION_FAILURE, e);
		}
        // Added only after a successful borrow, so close later recognizes exactly the objects this
        // method returned.
        _lentConnections.add(connection);
        _lenders.put(connection, this);

        return connection;
	}

    public void close(Connection conn) {
    	// Null, unknown or already-closed connections fall to the else branch and are silently
    	// ignored.
    	if ((conn != null) && (_lentConnections.contains(conn))) {
    		// Removed from the lent set before the handler call, so a second close of the same
    		// connection does nothing even if returning it to the pool fails.
    		_lentConnections.remove(conn);
    		_lenders.remove(conn);
    		 _profiler.closeConnRequest(conn);
    		 _handler.closeConnection(conn);
    		 _profiler.closeConnSuccess();
		} else {
			return;
		}
    }
    
    /**
     * Close a connection retrieved from the connection manager back to it.
     *
     * @param conn The JDBC connection that should be closed.
     */
    public static void closeConnection(final Connection conn) {
    	// Static convenience that delegates to the manager that lent the connection, so callers
    	// need no reference to the manager; other connections are ignored.
    	JdbcManager lender = _lenders.get(conn);
    	if (lender != null) {
    		lender.close(conn);
    	}
    }

    /**
     * Closes a JDBC Statement in a safe manner.
     *
     * @param stmt The JDBC Statement to close
     */
    public static void closeStatement(final Statement stmt) {
        if (stmt == null) {
            return;
        }

        // Failures on close are logged at info level and swallowed, so this can sit in a finally
        // block without masking the caller's own exception.
        try {
            stmt.close();
        } catch (Exception e) {
            LogMessage logMsg = LogUtil.createLogMessage(
                    ErrorCode.JDBC_MGR_COMPONENT,
                    ErrorCode.JDBC_MGR_CLOSE_STMT_ERROR);
            logMsg.addException(e);
            LOGGER.info(logMsg, e);
        }
    }

    /**
     * Closes a JDBC ResultSet in a safe manner.
     *
     * @param rs The JDBC ResultSet to close
     */
    public static void closeResultSet(final ResultSet rs) {
        if (rs == null) {
            return;
        }

        // Same pattern as closeStatement: any close failure is logged with the result-set error
        // code and never rethrown.
        try {
            rs.close();
        } catch (Exception e) {
            LogMessage logMsg = LogUtil.createLogMessage(
                    ErrorCode.JDBC_MGR_COMPONENT,
                    ErrorCode.JDBC_MGR_CLOSE_RSET_ERROR);
            logMsg.addException(e);
            LOGGER.info(logMsg, e);
        }

    }

    /**
     * A default profiler implementation, so we could make sure none of the
     * profiler calls are null.
     */
    private static class DefaultProfiler implements JdbcProfiler {
        public void createConnRequest() {
        }

        public void createConnSuccess(Connection conn) {
        }

        public void createConnError(Throwable err) {
        }

        public void closeConnRequest(Connection conn) {
        }

        public void closeConnSuccess() {
        }

        public void executeDBTransaction() {
            JdbcManager.incrementTxCount();
        }
    }

    public static boolean hasActiveConnections() {
        // True as soon as the map holds one entry.
        return _activeConnections.size() > 0;
    }

    public static void logActiveConnections() {
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);

        // Iterating a Collections.synchronizedMap view requires holding the map's own lock,
        // otherwise concurrent changes can break the iterator.
        synchronized (_activeConnections) {
            if (_activeConnections.size() > 0) {
                out.println("Connection borrowers:");
                Iterator borrowerIter = _activeConnections.values().iterator();
                while (borrowerIter.hasNext()) {
                    ActiveConnection borrower = (ActiveConnection)
                            borrowerIter.next();
                    out.println(borrower.toString());
                }
            }
        }
        // Logged at error level even when the map is empty, in which case the message is an empty
        // string.
        LOGGER.error(sw.toString());
    }

    /**
     * Records which thread borrowed a connection and where, for leak diagnostics printed by
     * logActiveConnections.
     */
    private static class ActiveConnection {
        private Thread _thread;
        private Throwable _stackTrace;
        private Connection _conn;

        public ActiveConnection(Connection conn) {
            _conn = conn;
            _thread = Thread.currentThread();
            // Throwing and catching an exception captures the constructing thread's stack trace at
            // the moment of borrowing; the exception is kept, not rethrown.
            try {
                throw new Exception("Connection Borrowed");
            } catch (Exception e) {
                _stackTrace = e;
            }
        }

        public Connection getActiveConnection() {
            return _conn;
        }

        public Thread getThread() {
            return _thread;
        }

        public Throwable getStackTrace() {
            return _stackTrace;
        }

        public boolean equals(Object o) {
            // Equality is identity of the wrapped connection, matching hashCode below, so two
            // records for the same connection count as one map key.
            return(_conn == ((ActiveConnection) o)._conn);
        }

        public int hashCode() {
            return _conn.hashCode();
        }

        public String toString() {
            StringWriter trace = new StringWriter();
            PrintWriter pw = new PrintWriter(trace);
            // Prints the captured stack of the borrowing call into the string so the log shows
            // where the connection was taken.
            _stackTrace.printStackTrace(pw);

            return "ActiveConnection: thread=" + _thread +
                    " trace=" + trace.toString() +
                    " borrowed conn=" + _conn;

        }
    }
    
    /**
     * Seam between JdbcManager and the pool: init once, then getConnection and closeConnection for
     * each lend.
     */
    private interface JDBCMgrHandler {
    	public void init() throws JdbcException;
    	public Connection getConnection() throws JdbcException;
    	public void closeConnection(Connection conn);
    }
    
    /**
     * Inner (non-static) class because it sets the outer _jdbcDriverClass, which its
     * ConnectionFactory later reads.
     */
    private class PooledJDBCMgr implements JDBCMgrHandler {
    	
    	private static final String JDBC_URL = "jdbc_url";
    	private static final String JDBC_DRIVER_CLASS = "jdbc_driverclass";
        private static final String JDBC_TYPE = "databaseType";
        private static final String JDBC_USERNAME = "Login";
        private static final String JDBC_PASSWORD = "Password";
        private static final String JDBC_CONN_CNT = "jdbc_max_conn";
        private static final String JDBC_BLOCK_TIMEOUT = "jdbc_block_timeout";
        private static final String JDBC_RECONNECT_RETRIES = "jdbc_reconnect_retries";
        private static final String JDBC_RECONNECT_INTERVAL = "jdbc_reconnect_interval";
        private static final String DB2_CURRENT_SCHEMA = "DB2Schema";

        /**
         * Registry paths: the data-source key under this one holds the type and database name,
         * while the other path is read under both the current-user and local-machine roots.
         */
        private static final String DB_KEY_NAME = "SOFTWARE\\Research In Motion\\BlackBerry MDS Services\\Database";
        private static final String BES_DB_KEY_NAME = "SOFTWARE\\Research In Motion\\BlackBerry Enterprise Server\\Database";
        private static final String DATABASE_NAME = "DatabaseName";
        private static final String DATABASE_TYPE = "DatabaseType";
        private static final String HOST_NAME = "DatabaseServerMachineName";
        private static final String SQL_SERVER_MIRROR_HOST = "FailoverServerMachineName";
        private static final String DB_PORT = "Port";
        
        private static final String JDBC_LOGIN_TIMEOUT = "loginTimeout";
        /**
         * Each default/minimum/maximum triple below is passed together to ConfigManagerUtil for
         * the matching property key.
         */
        private static final int JDBC_CONN_CNT_DEFAULT = 20;
        private static final int JDBC_CONN_CNT_MIN = 1;
        private static final int JDBC_CONN_CNT_MAX = 70;
        private static final int JDBC_BLOCK_TIMEOUT_DEFAULT = 20;
        private static final int JDBC_BLOCK_TIMEOUT_MIN = 10;
        private static final int JDBC_BLOCK_TIMEOUT_MAX = 40;
        
        private static final int JDBC_DEFAULT_RECONNECT_RETRIES = 1;
        private static final int JDBC_MIN_RECONNECT_RETRIES = 0;
        private static final int JDBC_MAX_RECONNECT_RETRIES = 1;
        
        /**
         * Interval is in milliseconds and is passed directly to Thread.sleep between the pool
         * rebuild attempts.
         */
        private static final long JDBC_DEFAULT_RECONNECT_INTERVAL = 10000; // 10 seconds
        private static final long JDBC_MIN_RECONNECT_INTERVAL = 1000; // 1 seconds
        private static final long JDBC_MAX_RECONNECT_INTERVAL = 30000; // 30 seconds

        private static final int JDBC_MAX_LOGIN_TIMEOUT = 10;
        private static final int JDBC_DEFAULT_LOGIN_TIMEOUT = 5;
        private static final int JDBC_MIN_LOGIN_TIMEOUT = 1;
        
    	/**
    	 * Connection settings filled by either readDBWinRegConfigure or loadDBConfigProperties and
    	 * read later by ConnectionFactory on every new connection.
    	 */
    	private String _jdbcUrl;
    	private String _jdbcType;
    	private String _jdbcUsername;
    	private String _jdbcPassword;
    	private String _sqlServerMirrorHost;

        private GenericObjectPool _connPool;
        private String _jdbcCurrentSchema;
        private String _datasourceName;
        
        /**
         * Read after the pool exists, and used only by getConnection when a borrow fails with
         * SQLException.
         */
        private int _maxReconnectRetries;
        private long _reconnectTimeout;

    	public PooledJDBCMgr(String datasourceName) {
    		_datasourceName = datasourceName;
    	}
    	
    	public void init() throws JdbcException {

            // The registry is tried first; a false return means a required key is absent, while
            // invalid registry values throw and skip the properties fallback.
            ConfigManager config = ConfigManager.getInstance();
            
            if (!readDBWinRegConfigure()) {
				LOGGER.info("DB configuration not found from Windows registry, load from properties file.");
				loadDBConfigProperties(config);
			}

			// URL and type are required; a username without a password is rejected, while a
			// password alone or neither is accepted.
			if (_jdbcUrl == null || _jdbcUrl.length() == 0 || _jdbcType == null || _jdbcType.length() == 0 || (_jdbcUsername != null && _jdbcPassword == null)) {
				LOGGER.error("Failed to find DB configuration!");
				throw new JdbcException(ErrorCode.JDBC_MGR_CONNECTION_FAILURE);
			}
            
			String jdbcType = _jdbcType.toUpperCase();

			// The type is upper-cased, so "sqlserver" and "SqlServer" both match; the driver class
			// comes from property "jdbc_driverclass.<TYPE>" with the built-in name as default.
			if (SQLSERVER.equals(jdbcType)) {
				_jdbcDriverClass = ConfigManagerUtil.getPropertyAsString(JdbcManager.class, JDBC_DRIVER_CLASS + "." + jdbcType, SQL_SERVER_DRIVER_CLASS);
			} else if (DB2.equals(jdbcType)) {
				_jdbcDriverClass = ConfigManagerUtil.getPropertyAsString(JdbcManager.class, JDBC_DRIVER_CLASS + "." + jdbcType, DB2_DRIVER_CLASS);
			} else if (DERBY.equals(jdbcType)) {
				_jdbcDriverClass = ConfigManagerUtil.getPropertyAsString(JdbcManager.class, JDBC_DRIVER_CLASS + "." + jdbcType, DB2_DRIVER_CLASS);
			}

    		createConnectionPool();
    		_maxReconnectRetries = ConfigManagerUtil.getPropertyAsInt(JdbcManager.class,
                    JDBC_RECONNECT_RETRIES, JDBC_DEFAULT_RECONNECT_RETRIES, JDBC_MIN_RECONNECT_RETRIES, JDBC_MAX_RECONNECT_RETRIES);
            _reconnectTimeout = ConfigManagerUtil.getPropertyAsLong(JdbcManager.class,
                    JDBC_RECONNECT_INTERVAL, JDBC_DEFAULT_RECONNECT_INTERVAL, JDBC_MIN_RECONNECT_INTERVAL, JDBC_MAX_RECONNECT_INTERVAL);
    	}

        /**
         * Also called from getConnection to rebuild the pool after a failed borrow, so it must
         * depend only on fields already set by init.
         */
        private void createConnectionPool() {
            // first, try to get the maximum number of connections.
            // This defaults to 20.
            int maxConn = ConfigManagerUtil.getPropertyAsInt(JdbcManager.class,
                    JDBC_CONN_CNT, JDBC_CONN_CNT_DEFAULT, JDBC_CONN_CNT_MIN, JDBC_CONN_CNT_MAX);
            // Second, try to get the amount of time to wait for a connection when
            // the maximum has been reached.  This defaults to 20.
            long waitTimeout = ConfigManagerUtil.getPropertyAsLong(JdbcManager.class,
                    JDBC_BLOCK_TIMEOUT, JDBC_BLOCK_TIMEOUT_DEFAULT, JDBC_BLOCK_TIMEOUT_MIN, JDBC_BLOCK_TIMEOUT_MAX);

            LOGGER.debug("JDBC URL=" + _jdbcUrl);

            // Pool blocks callers for up to waitTimeout seconds when all maxConn connections are
            // out, e.g. 20 seconds becomes 20000 ms, and tests each connection with validateObject
            // before lending it.
            _connPool = new GenericObjectPool(
                    new ConnectionFactory(),
                    maxConn,	// num of connections that the pool may have
                    GenericObjectPool.WHEN_EXHAUSTED_BLOCK,
                    waitTimeout*1000L,	// number of ms users wait for connection
                    -1,			// no limit on idle connections
                    true,		// validate connection before lending out
                    false 		// don't validate connection when it is returned
            );
        }

        private void loadDBConfigProperties(ConfigManager config) {
        	// Every key is prefixed with the data-source name, e.g. "Server.jdbc_url"; absent keys
        	// leave the field null, which init's check then rejects for URL and type.
        	_jdbcUrl = config.getProperty(JdbcManager.class, this._datasourceName + "." + JDBC_URL);
			_jdbcType = config.getProperty(JdbcManager.class, this._datasourceName + "." + JDBC_TYPE);
			_jdbcUsername = config.getProperty(JdbcManager.class, this._datasourceName + "." + JDBC_USERNAME);
			_jdbcPassword = config.getProperty(JdbcManager.class, this._datasourceName + "." + JDBC_PASSWORD);
			_jdbcCurrentSchema = config.getProperty(JdbcManager.class, this._datasourceName + "." + DB2_CURRENT_SCHEMA);
        }
        
		/**
		 * A missing value or non-string data surfaces as an exception; callers either ignore it
		 * for optional values or let it fail the registry load.
		 */
		private String readWinRegistryStringValue(RegistryKey regKey, String valueName) throws RegistryException {
			RegistryValue regValue = regKey.getValue(valueName);
			return (String) regValue.getData();
		}

		/**
		 * Data is cast to Integer, so a value stored in another form throws and the caller's catch
		 * leaves the port unset.
		 */
		private int readWinRegistryValue(RegistryKey regKey, String valueName) throws Exception {
			RegistryValue regValue = regKey.getValue(valueName);
			Integer value = (Integer) regValue.getData();
			return value.intValue();
		}

		private boolean readDBWinRegConfigure() throws JdbcException {
			try {
				// With a data-source name of "Server", the type and name are read from the
				// Database key's "Server" subkey; the enterprise server's database has them under
				// its own key.
				String dsRootKeyName = this._datasourceName == null ? DB_KEY_NAME :  DB_KEY_NAME + "\\" + this._datasourceName;
				if (BES.equals(this._datasourceName)) {
					dsRootKeyName = BES_DB_KEY_NAME;
				}
				RegistryKey regCurrentUser = new RegistryKey(RootKey.HKEY_CURRENT_USER, BES_DB_KEY_NAME);
				// Each missing key returns false rather than throwing, which lets init fall back
				// to the properties file.
				if (!regCurrentUser.exists()) {
					LOGGER.warn(("Failed to find Registry key:" + RootKey.HKEY_CURRENT_USER + "\\" + BES_DB_KEY_NAME));
					return false;
				}

				RegistryKey regLocalMachineBES = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, BES_DB_KEY_NAME);
				if (!regLocalMachineBES.exists()) {
					LOGGER.warn(("Failed to find Registry key:" + RootKey.HKEY_LOCAL_MACHINE + "\\" + BES_DB_KEY_NAME));
					return false;
				}

				RegistryKey regLocalMachineMDSIS = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, dsRootKeyName);
				if (!regLocalMachineMDSIS.exists()) {
					LOGGER.warn("Failed to find Registry key:" + RootKey.HKEY_LOCAL_MACHINE + "\\" + dsRootKeyName);
					return false;
				}

				// Found all keys

				// JDBC username and password are optional in the registry.
				try {
					// Credentials come from the current-user key; if both stay null, a SQLSERVER
					// URL below gets integratedSecurity=true.
					_jdbcUsername = readWinRegistryStringValue(regCurrentUser, JDBC_USERNAME);
				} catch (Exception e) {
					// Nothing found, ignore
				}
				
				try {
					_jdbcPassword = readWinRegistryStringValue(regCurrentUser, JDBC_PASSWORD);
				} catch (Exception e) {
					// Nothing found, ignore
				}
				
				String primaryServer = readWinRegistryStringValue(regLocalMachineBES, HOST_NAME);
				// A primary host is mandatory here; an invalid one fails initialization instead of
				// falling back to properties.
				if (!isServerNameValid(primaryServer)) {
					LOGGER.error("Invalid Primary server: " + primaryServer);
					throw new JdbcException(ErrorCode.JDBC_MGR_INITIALIZATION_FAILED);
				}
				
				try {
					_sqlServerMirrorHost = readWinRegistryStringValue(regLocalMachineBES, SQL_SERVER_MIRROR_HOST);
					// An invalid failover host is dropped with a warning, so the connection
					// proceeds without mirroring rather than failing.
					if (!isServerNameValid(_sqlServerMirrorHost)) {
						LOGGER.warn("Invalid Failover server: " + _sqlServerMirrorHost + ". Mirroring is ignored!!!");
						_sqlServerMirrorHost = null;
					}
				} catch (Exception e) {
					// no mirror host in the registry
				}
				
				// With a failover host, only the part before the first backslash is kept, e.g.
				// "dbhost\\inst" gives host "dbhost"; without one the full value, instance
				// included, is used.
				String host;
				if (_sqlServerMirrorHost == null) {
					host = primaryServer;
				} else {
					// FIXME - workaround for mirrored DB configuration with server instance,
					// e.g. primary=dbhost.example\\instance, hostname and instance name are not separated
					String[] serverValues = primaryServer.split("\\\\");
					host = serverValues[0];
				}
				
				try {
					_jdbcCurrentSchema = readWinRegistryStringValue(regLocalMachineBES, DB2_CURRENT_SCHEMA);
				} catch (Exception e) {
					// Nothing found, ignore
				}

				// -1 marks "no port configured" and selects the per-type default below.
				int port = -1;
				try {
					port = readWinRegistryValue(regLocalMachineBES, DB_PORT);
				} catch (Exception e) {
					// Nothing found, ignore
				}
				
				// A mirrored setup demands an explicit port from the registry; no default is
				// applied in that case.
				if (port < 0 && _sqlServerMirrorHost != null) {
					LOGGER.error("No static port is found in the Registry for mirrored DB configuration.");
					throw new JdbcException(ErrorCode.JDBC_MGR_INITIALIZATION_FAILED);
				}
				
				_jdbcType = readWinRegistryStringValue(regLocalMachineMDSIS, DATABASE_TYPE);
				String dbName = readWinRegistryStringValue(regLocalMachineMDSIS, DATABASE_NAME);
				if (_jdbcType == null || dbName == null) {
					LOGGER.error("No JDBC type or DB name is found in the Registry.");
					throw new JdbcException(ErrorCode.JDBC_MGR_INITIALIZATION_FAILED);
				}
				
				if (DB2.equalsIgnoreCase(_jdbcType)) {
					if (port < 0) {
						port = 50000;
					}
					_jdbcUrl = "jdbc:db2://" + host + ":" + port + "/" + dbName;
					return true;
				}
				
				if (!SQLSERVER.equalsIgnoreCase(_jdbcType)) {
					LOGGER.error("Unsupported JDBC type: " + _jdbcType);
					throw new JdbcException(ErrorCode.JDBC_MGR_INITIALIZATION_FAILED);
				}
				
				StringBuffer sbuf = new StringBuffer("jdbc:sqlserver://");
				sbuf.append(host);
				// FIXME: if using instance format, Port will be ignored
				if (host.indexOf('\\') < 0) {
					if (port < 0) {
						port = 1433;
					}
					sbuf.append(":").append(port);
				}

				sbuf.append(";databaseName=").append(dbName);
								
				if (_jdbcUsername == null && _jdbcPassword == null) {
					sbuf.append(";integratedSecurity=true");
				}
				
				// Failover partner and a login timeout (default 5, bounds 1 to 10) are added only
				// for mirrored setups.
				if (_sqlServerMirrorHost != null) {
					sbuf.append(";failoverPartner=").append(_sqlServerMirrorHost);
					int loginTimeout = ConfigManagerUtil.getPropertyAsInt(JdbcManager.class,
			                JDBC_LOGIN_TIMEOUT, JDBC_DEFAULT_LOGIN_TIMEOUT, JDBC_MIN_LOGIN_TIMEOUT, JDBC_MAX_LOGIN_TIMEOUT);
					sbuf.append(";loginTimeout=").append(loginTimeout);
				}
				
				_jdbcUrl = sbuf.toString();
				LOGGER.info(_jdbcUrl);
				return true;
			} catch (RegistryException e) {
				LOGGER.error(e);
				throw new JdbcException(ErrorCode.JDBC_MGR_INITIALIZATION_FAILED, e);
			}
		}
		
		private boolean isServerNameValid(String serverName) {
			if (serverName == null) {
				return false;
			}
			
			// Checks only the host part before any backslash instance suffix: "dbhost\\inst"
			// passes, while "\\inst" or "  " fails because the host part is empty after trimming.
			String[] parts = serverName.split("\\\\");
			if (parts[0] == null) {
				return false;
			}
			
			if (parts[0].trim().length() == 0) {
				return false;
			}
			
			return true;
		}

		/**
		 * Synchronized, so while a retry sleeps and rebuilds the pool every other caller waits on
		 * this handler.
		 */
		public synchronized Connection getConnection() throws JdbcException {
			Connection connection = null;
						
			try {
				connection = (Connection) _connPool.borrowObject();
			} catch (SQLException e) {
                // Retry path for SQLException only, such as the driver failing inside makeObject:
                // close the old pool, wait the reconnect interval, build a fresh pool and borrow
                // once more, up to _maxReconnectRetries times (at most 1 with the shown bounds).
                for (int i = 0; i < _maxReconnectRetries; i++) {
                    try {
                        _connPool.close();
                    } catch (Exception e1) {
                        // Ignore
                    }
                    try {
                        Thread.sleep(_reconnectTimeout);
                    } catch (InterruptedException e1) {
                        // Ignore
                    }
                    createConnectionPool();
                    try {
                        connection = (Connection) _connPool.borrowObject();
                    } catch (Exception e1) {
                        // Ignore
                        continue;
                    }
                    break;
                }

                // Still null means every retry failed or none were allowed; the original
                // SQLException, not the retry errors, is reported and wrapped.
                if (connection == null) {
                    // Database connection failed permanently
                    if (_countFailures) {
                        JdbcFailureManager.getInstance().registerConnectionRetrievalFailure(e);
                    }
                    throw new JdbcException(e);
                }
            } catch (Exception e) {
                // Database connection failed permanently
                if (_countFailures) {
                    JdbcFailureManager.getInstance().registerConnectionRetrievalFailure(e);
                }
                throw new JdbcException(e);
            }
            // Callers receive the proxy, not the driver connection, with the failure manager
            // handed to the proxy, unless failures are not counted.
            if (!_countFailures) {
                return connection;
            }
            return JdbcConnectionProxy.newInstance(connection, JdbcFailureManager.getInstance());
		}

		public void closeConnection(Connection conn) {
			try {
				// Failures returning the object are logged and swallowed, so close never throws to
				// the caller.
				_connPool.returnObject(conn);
			} catch (Exception e) {
				LOGGER.warn("Encountered an error while returning connection to pool", e);
			}
		}
		
        private class ConnectionFactory implements PoolableObjectFactory {

            public Object makeObject() throws Exception {
                // Loads the driver class chosen in init so DriverManager can find it; an unknown
                // class name makes the borrow fail.
                Class.forName(_jdbcDriverClass);

                Properties info = new Properties();
                // Credentials are sent only as a pair; with either one missing the driver gets
                // neither, as the integrated-security URL expects.
                if ((_jdbcUsername != null) && (_jdbcPassword != null)) {
                    info.put("user", _jdbcUsername);
                    info.put("password", _jdbcPassword);
                }
                if (_jdbcCurrentSchema != null) {
                    info.put("currentSchema", _jdbcCurrentSchema);
                }

                return DriverManager.getConnection(
                        _jdbcUrl,
                        info);
            }

            /**
             * Called by the pool when it discards a connection, closing the physical driver
             * connection.
             */
            public void destroyObject(Object o) throws Exception {
                ((Connection) o).close();
            }

            /**
             * Run before each lend because the pool is built with test-on-borrow; flipping
             * auto-commit and restoring it forces a real exchange with the driver, and any
             * SQLException marks the connection invalid.
             */
            public boolean validateObject(Object o) {
                try {
                    ((Connection) o).getMetaData();
                    boolean autoCommit = ((Connection) o).getAutoCommit();
                    ((Connection) o).setAutoCommit(!autoCommit);
                    ((Connection) o).setAutoCommit(autoCommit);
                } catch (SQLException e) {
                    return false;
                }
                return true;
            }

            /**
             * Touches metadata and forces auto-commit on whenever a pooled connection is
             * activated, so an exception here surfaces from borrowObject.
             */
            public void activateObject(Object o) throws Exception {
                ((Connection) o).getMetaData();
                ((Connection) o).setAutoCommit(true);
            }

            /**
             * Nothing is reset on return; connections come back in whatever state the borrower
             * left and are normalized by activateObject and by JdbcManager.getConnection.
             */
            public void passivateObject(Object o) throws Exception {
            }
        }
    }
}
