/*
 * Builds a JDBC URL and credentials from the Windows registry and serves connections from a
 * commons-pool GenericObjectPool whose ConnectionFactory opens them through DriverManager. The
 * constructor reads the registry, checks that a URL and type were found and that a username never
 * comes without a password, picks the driver class from the type, and then builds the pool.
 * Callers take connections with getConnection and give them back with closeConnection. After a
 * failed borrow, getConnection can tear down and rebuild the whole pool.
 */
package net.rim.wica.ag.base.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import net.rim.wica.ag.base.windows.registry.RegistryException;
import net.rim.wica.ag.base.windows.registry.RegistryKey;
import net.rim.wica.ag.base.windows.registry.RegistryValue;
import net.rim.wica.ag.base.windows.registry.RootKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * A common JDBC manager that uses pooled connections
 *
 */
public class JdbcManager {
	  private static final Log LOGGER = LogFactory.getLog(JdbcManager.class);
 
  private static final String SQL_SERVER_DRIVER_CLASS = 
	  "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  
  private static final String DB2_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";

  private static final String DB2 = "DB2";
  
  private static final String SQLSERVER = "SQLSERVER";

  //JDBC connection usage tracking
  private Set<Connection> _lentConnections = 
	  Collections.synchronizedSet(new HashSet<Connection>());
  
  private String _jdbcDriverClass;

  private static final String JDBC_URL = "jdbc_url";
  private static final String JDBC_DRIVER_CLASS = "jdbc_driverclass";
  private static final String JDBC_TYPE = "databaseType";
  private static final String JDBC_USERNAME = "Login";
  private static final String JDBC_PASSWORD = "Password";
  private static final String DB2_CURRENT_SCHEMA = "DB2Schema";
  
  private static final String BES_DB_KEY_NAME = 
	"SOFTWARE\\Research In Motion\\BlackBerry Enterprise Server\\Database";

  private static final String DATABASE_NAME = "DatabaseName"; 

  private static final String DATABASE_TYPE = "DatabaseType"; 

  private static final String HOST_NAME = "DatabaseServerMachineName";
  
  private static final String SQL_SERVER_MIRROR_HOST = "FailoverServerMachineName";

  private static final String DB_PORT = "Port";
  
  //in seconds
  private static final String JDBC_LOGIN_TIMEOUT = "loginTimeout";
  
  /**
   * Cap on connections lent out at once; a borrower beyond it waits for a return.
   */
  private static final int JDBC_CONN_CNT_MAX = 70;

  /**
   * Seconds a borrower waits on an exhausted pool; createConnectionPool multiplies this by 1000
   * because the pool takes milliseconds.
   */
  private static final int JDBC_BLOCK_TIMEOUT_MAX = 40;

  private static final int JDBC_DEFAULT_RECONNECT_RETRIES = 1;

  private static final int JDBC_MIN_RECONNECT_RETRIES = 0; //no reconnect at all

  private static final int JDBC_MAX_RECONNECT_RETRIES = 1;

  private static final long JDBC_DEFAULT_RECONNECT_INTERVAL = 10*1000; // 10 seconds

  private static final long JDBC_MIN_RECONNECT_INTERVAL = 1000; // 1 seconds

  private static final long JDBC_MAX_RECONNECT_INTERVAL = 30000; // 30 seconds

  private static final int JDBC_MAX_LOGIN_TIMEOUT = 10; //in seconds. 

  private static final int JDBC_DEFAULT_LOGIN_TIMEOUT = 5; //in seconds. 
  private static final int JDBC_MIN_LOGIN_TIMEOUT = 1; //in seconds. 

  private String _jdbcUrl;
  private String _jdbcType;

  private String _jdbcUsername;

  private String _jdbcPassword;
  
  private String _sqlServerMirrorHost;
  
  private GenericObjectPool _connPool;
  
  private String _jdbcCurrentSchema;
  
  private String _datasourceName;

  /**
   * Read by getConnection's retry loop, which passes _reconnectTimeout to Thread.sleep, so that
   * value is in milliseconds.
   */
  private int _maxReconnectRetries = JDBC_DEFAULT_RECONNECT_RETRIES;

  private long _reconnectTimeout = JDBC_DEFAULT_RECONNECT_INTERVAL;
  
  public JdbcManager() throws SQLException {
    // readDBWinRegConfigure returns false only when a registry key is absent; other registry
    // problems reach here as SQLException.
    if(!readDBWinRegConfigure()) {
      LOGGER.info("DB configuration not found from Windows registry.");
    }
    
    // A username without a password is rejected; a password alone passes, but makeObject then
    // sends neither.
    if(_jdbcUrl == null || _jdbcUrl.length() == 0 || 
    		_jdbcType == null || _jdbcType.length() == 0 ||
    		(_jdbcUsername != null && _jdbcPassword == null)) {
    	LOGGER.error("Failed to find DB configuration!");
        throw new SQLException();
    }
    // Upper-cased so that a registry value such as "db2" matches the constants; any other type was
    // already rejected while reading the registry.
    String jdbcType = _jdbcType.toUpperCase();
    
    if(SQLSERVER.equals(jdbcType)) {
    	_jdbcDriverClass = SQL_SERVER_DRIVER_CLASS;
    }else if(DB2.equals(jdbcType)) {
    	_jdbcDriverClass = DB2_DRIVER_CLASS;
    }
    
    // Runs last because ConnectionFactory reads the URL, credentials and driver class set above.
    createConnectionPool();
  }

  /**
   * This function attempts to close the Statement stmt
   * This function does not throw exceptions on error, it
   * just traps exceptions that occur.
   *
   * @param stmt - Statement object to close
   */
  public void closeStatement(Statement stmt) {
    if(stmt == null) {
      return;
    }
    try {
      stmt.close();
    }
    catch (Exception e) { /* ignore close errors */ }
  } 

  /**
   * This function attempts to close the ResultSet rs
   * This function does not throw exceptions on error, it
   * just traps exceptions that occur.
   *
   * @param rs - ResultSet object to close
   */
  public void closeResultSet(ResultSet rs) {
    if (rs == null) {
      return;
    }
    try {
      rs.close();
    }
    catch (Exception e) { /* ignore close errors */ }
  }
  
  /**
   * Create the pool of JDBC connections
   */
  private void createConnectionPool() {
      int maxConn = JDBC_CONN_CNT_MAX;
      long waitTimeout = JDBC_BLOCK_TIMEOUT_MAX;
      LOGGER.debug("JDBC URL=" + _jdbcUrl );
      // Arguments: at most 70 active connections; block when exhausted (1 is commons-pool's
      // WHEN_EXHAUSTED_BLOCK) for up to 40,000 ms; no idle limit (-1); validate on borrow through
      // validateObject but not on return.
      _connPool = new GenericObjectPool(new ConnectionFactory(),
    		  maxConn, (byte)1, waitTimeout*1000, -1, true, false);
  }
  
  private String readWinRegistryStringValue(RegistryKey rr, String valueName)
		throws RegistryException {
	RegistryValue rv = rr.getValue(valueName);
    return (String) rv.getData();
  }
  
  private int readWinRegistryValue(RegistryKey rr, String valueName)
		throws Exception {
	RegistryValue rv = rr.getValue(valueName);
	// The cast to Integer means a port stored as text fails here, and the caller treats any
	// failure as no port.
	Integer value = (Integer)rv.getData();
    return value.intValue();
  }

  /**
   * Gets the local BES DB configuration from Windows Registry
   *
   * Sets the following attributes:
   * _jdbcUrl
   * _jdbcUsername
   * _jdbcPassword
   *
   * @return boolean true for success, false for failure
   */
  private boolean readDBWinRegConfigure() throws SQLException {
	  try {
        //first try to read from Current_User registry
	    //in order to support multi-user access
		RegistryKey regCurrentUser = new RegistryKey(RootKey.HKEY_CURRENT_USER, BES_DB_KEY_NAME);
		// Credentials come from the current user's key while server settings come from the local
		// machine key, so both keys must exist.
		if( !regCurrentUser.exists()) {
	      LOGGER.warn("Failed to find Registry key:" + RootKey.HKEY_CURRENT_USER + "\\" + BES_DB_KEY_NAME);
	      return false;
		}
	    
        RegistryKey regLocalMachineBES = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, BES_DB_KEY_NAME);
	    if( !regLocalMachineBES.exists()) {
          LOGGER.warn("Failed to find Registry key:" + RootKey.HKEY_LOCAL_MACHINE + "\\" + BES_DB_KEY_NAME);
          return false;
	    }

	    //there is no problem if we cannot find Login and Password
	    try {
			// A missing Login or Password leaves the field null; with both null, the SQLSERVER URL
			// uses integrated security and makeObject sends no credentials.
			_jdbcUsername = readWinRegistryStringValue(regCurrentUser, JDBC_USERNAME);
	    }catch(Exception e) {};
	    try {
	      _jdbcPassword = readWinRegistryStringValue(regCurrentUser, JDBC_PASSWORD);
	    }catch(Exception e) {};
        
	    // Not wrapped in its own try, so a RegistryException here aborts the whole read.
	    String primaryServer = 
		  readWinRegistryStringValue(regLocalMachineBES, HOST_NAME);
	    if(!isServerNameValid(primaryServer)) {
	    	LOGGER.error("Invalid Primary server: " + primaryServer);
            throw new SQLException("Invalid SQL Server Primary server: " + primaryServer);
	    }

	    try {
	    	// An unreadable or invalid failover name disables mirroring instead of failing the
	    	// configuration.
	    	_sqlServerMirrorHost = 
	    	  readWinRegistryStringValue(regLocalMachineBES, SQL_SERVER_MIRROR_HOST);
	    	if(!isServerNameValid(_sqlServerMirrorHost)) {
	  	    	LOGGER.warn("Invalid Failover server: " + _sqlServerMirrorHost +
		    			". Mirroring is ignored!!!");
	    		_sqlServerMirrorHost = null;
	    	}
	    }catch(Exception e) {};
	    
	    String host;
	    if(_sqlServerMirrorHost == null) {
	    	host = primaryServer;
	    }else {
	    	// With a mirror the instance part is dropped, so db01\INST becomes host db01 and the
	    	// SQLSERVER URL then carries a port, which the static-port check requires.
	    	String[] serverValues = primaryServer.split("\\\\");
	    	host = serverValues[0];
	    }
	    
	    try {
	      _jdbcCurrentSchema = 
	    	  readWinRegistryStringValue(regLocalMachineBES, DB2_CURRENT_SCHEMA);
	    }catch(Exception e) {};

	    int port = -1;
	    try {
	      // A missing or non-integer Port leaves -1, meaning no static port.
	      port = readWinRegistryValue(regLocalMachineBES, DB_PORT);
	    }catch(Exception e) {};

	    if (port < 0 && _sqlServerMirrorHost != null) {
	    	LOGGER.error("No static port is found in the Registry for mirrored DB configuration.");
	    	throw new SQLException("No static port is found in the Registry for mirrored DB configuration.");
	    }

	    String dbName = 
	    	  readWinRegistryStringValue(regLocalMachineBES, DATABASE_NAME);
	    
	    try {
	      _jdbcType =
	        readWinRegistryStringValue(regLocalMachineBES, DATABASE_TYPE);
	    }catch (RegistryException e) {};
	    
	    //By default SQLSERVER configured
	    if(_jdbcType == null || dbName == null) {
	    	_jdbcType = SQLSERVER;
	    }
	    
        if(DB2.equalsIgnoreCase(_jdbcType)) {
	    	if(port < 0) {
	    		port = 50000; //default port
	    	}
	    	_jdbcUrl = "jdbc:db2://" + host + ":" + port + "/" + dbName;
	    }else if(SQLSERVER.equalsIgnoreCase(_jdbcType)) {
        	StringBuffer sbuf = new StringBuffer("jdbc:sqlserver://");
        	sbuf.append(host);
        	if(host.indexOf('\\')<0) { //no named instance, so a port is used
        		if(port < 0) {
            		port = 1433; //default port
            	}
        		sbuf.append(":");
        		sbuf.append(port);
        	}
        	sbuf.append(";databaseName=");
        	sbuf.append(dbName);
        	//if user credential present, integraged security does not apply.
			if(_jdbcUsername == null && _jdbcPassword == null) {
        		sbuf.append(";integratedSecurity=true");
        	}
        	if(_sqlServerMirrorHost != null) { //the credential is from the Current_User regsitry, 
        		                               //so use the same for the mirrored sqlserver
        		sbuf.append(";failoverPartner=");
        		sbuf.append(_sqlServerMirrorHost);

          	    // With a failover partner the URL also gets a 5-second login timeout, for example
          	    // ...;failoverPartner=db02;loginTimeout=5.
          	    int loginTimeout = JDBC_DEFAULT_LOGIN_TIMEOUT;
        		sbuf.append(";");
        		sbuf.append(JDBC_LOGIN_TIMEOUT);
        		sbuf.append("=");
        		sbuf.append(loginTimeout);
        	}
        	_jdbcUrl = sbuf.toString();
        	// The logged URL holds host, database and partner names; credentials travel separately
        	// in makeObject's Properties.
        	LOGGER.info(_jdbcUrl);
        }else {
            LOGGER.error("Unsupported JDBC type: " + _jdbcType);
        	throw new SQLException("Unsupported JDBC type: " + _jdbcType);
        }
        return true;
      }catch(RegistryException e) {
    	  LOGGER.error(e);
        throw new SQLException("Error reading database configuration information from Windows Registry, " + e.getMessage());
      }
  }
  
  private boolean isServerNameValid(String serverName) {
	if(serverName == null) {
      return false;
	}
	// Valid when the text before the first backslash is non-blank: db01\INST passes, while a blank
	// name or \INST fails.
	String[] parts = serverName.split("\\\\");
	if(parts[0] == null) {
 	  return false;
	}
	if(parts[0].trim().length() == 0) {
	  return false;
	}
	return true;
  }

  /**
   * This function attempts to create a database connection.
   * The values for the connection are retrieved from the class variables
   * set during construction.
   * NOTE: Caller must make sure to close this connection when done.
   *
   * @return Connection to the database
   * @throws SQLException if no connection could be obtained
   */
  public synchronized Connection getConnection() throws SQLException {
    // Synchronized, so only one thread at a time borrows or rebuilds the pool; a borrower waiting
    // on an exhausted pool holds this monitor for up to 40 seconds.
    Connection connection = null;

    try {
      connection = (Connection)_connPool.borrowObject();
    }catch(Exception e) {
      // On each allowed retry, close the old pool and ignore errors, sleep _reconnectTimeout ms,
      // rebuild, and borrow again; the first successful borrow ends the loop.
      for(int i=0; i<_maxReconnectRetries; i++) {
    	try {
          _connPool.close();
    	}catch(Exception e1) {};
    	try {
    	  Thread.sleep(_reconnectTimeout);
    	}catch(InterruptedException e1) {};
        createConnectionPool();
        try {
    	  connection = (Connection)_connPool.borrowObject();
        }catch(Exception e1) {
    	  continue;
        }
        break;
      }
      // Reached when every retry failed, or when no retries are allowed, turning the borrow
      // failure into SQLException.
      if(connection == null) {
        throw new SQLException("Failed to get DB connection.");
      }
    }
    return connection;
  }

  /**
   * This returns the connection to the pool
   *
   * @param conn Connection object to return to pool.
   */
  public void closeConnection(Connection conn) {
    try {
      // Connections from getConnection must come back here rather than through Connection.close,
      // or the pool keeps counting them against the 70-connection limit.
      _connPool.returnObject(conn);
    }catch(Exception e) {
      //this should never happen
      //log the exception
      LOGGER.warn("Encountered an error while returning connection to pool", e);
    }
  }

  /**
   * This is class that implements the connection factory for the pool
   */
  private class ConnectionFactory implements PoolableObjectFactory {
	/**
	* Create the JDBC connection - pool callback
	*
	* @return the connection as an Object
	*/
    public Object makeObject() throws Exception {
      // Loading the driver class registers it with DriverManager before getConnection; the class
      // was chosen in the constructor from the database type.
      Class.forName(_jdbcDriverClass);
      Properties info = new java.util.Properties();
      // Credentials are sent only as a pair; otherwise the URL decides how authentication works.
      if(_jdbcUsername != null && _jdbcPassword != null) {
    	info.put("user", _jdbcUsername);
        info.put("password", _jdbcPassword);
      }
      // Sent whenever the DB2Schema registry value was found, whatever the database type.
      if (_jdbcCurrentSchema != null) {
    	info.put("currentSchema", _jdbcCurrentSchema);
      }
      return DriverManager.getConnection(_jdbcUrl, info);
    }

	/**
	* Destroy the JDBC connection - pool callback
	*
	* @param  JDBC connnection as an Object
	*/
    public void destroyObject(Object o) throws Exception {
      ((Connection)o).close();
    }

	/**
	* Validate that we can use this connection from the pool - pool callback
	*
	* @param  JDBC connnection as an Object
	* @return true if can use, false if we should create one
	*/
    public boolean validateObject(Object o) {
      try {
        ((Connection)o).getMetaData();
        // Flips auto-commit and back, so the connection must accept a state change while its
        // visible setting ends unchanged; any SQLException makes the pool discard it.
        boolean autoCommit = ((Connection)o).getAutoCommit();
        ((Connection)o).setAutoCommit(!autoCommit);
        ((Connection)o).setAutoCommit(autoCommit);
        return true;
      }catch(SQLException e) {
        return false;
      }
    }

	/**
	* Make sure the JDBC connection start in autocommit mode - pool callback
	*
	* @param  JDBC connnection as an Object
	*/
    public void activateObject(Object o) throws Exception {
      ((Connection)o).getMetaData();
      ((Connection)o).setAutoCommit(true);
    }
  
    /**
     * Nothing is reset on return, because activateObject restores auto-commit on the next borrow.
     */
    public void passivateObject(Object o) throws Exception {
    }
  }
}
