package net.rim.wica.ag.services.connector.db;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.rim.wica.ag.application.admin.ws.DatabaseDriverFilter;
import net.rim.wica.ag.application.admin.ws.DatabaseDriverInfo;
import net.rim.wica.ag.application.admin.ws.DbDriverType;
import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.thread.Scheduler;

import org.apache.commons.logging.Log;

/**
 * Singleton that keeps the DataSource objects in use and manages the JDBC
 * drivers stored in the JDBC_DRIVER table.
 */
public class DataSourceManager
{

    /**
     * The singleton object.
     */
    private static DataSourceManager _instance;

    /**
     * A flag that distinguishes whether the singleton has been fully
     * constructed.
     */
    private static boolean _initialized;

    private final static String GET_DB_DRIVERS = "select DRIVER_ID, CLASS_NAME, " +
        "DB_DRIVER_TYPE, DESCRIPTION, DOWNLOAD_URL, LOCATION_PATH, " +
        "JAR_NAME, MODIFY_NOT_ALLOWED, MODIFICATION_TIME " +
        "from JDBC_DRIVER";

    private final static String DB_DRIVER_FILTER_DRIVER_ID =
        "lower(DRIVER_ID)=";
    private final static String DB_DRIVER_FILTER_CLASS_NAME = "CLASS_NAME=";
    private final static String DB_DRIVER_FILTER_DRIVER_TYPE = "DB_DRIVER_TYPE=";

    private final static String ADD_DB_DRIVER =
        "insert into JDBC_DRIVER (DRIVER_ID, CLASS_NAME, " +
        "DB_DRIVER_TYPE, DESCRIPTION, DOWNLOAD_URL, " +
        "LOCATION_PATH, JAR_NAME, MODIFY_NOT_ALLOWED) " +
        "values(?,?,?,?,?,?,?,?)";

    private final static String DELETE_DB_DRIVER =
        "delete JDBC_DRIVER where lower(DRIVER_ID) = ?";

    private final static String UPDATE_DB_DRIVER =
        "update JDBC_DRIVER set CLASS_NAME=?, DB_DRIVER_TYPE=?, " +
        "DESCRIPTION=?, DOWNLOAD_URL=?, LOCATION_PATH=?, JAR_NAME=?, " +
        "MODIFICATION_TIME=? " +
        "where lower(DRIVER_ID)=?";

    private final static String WHERE_CLAUSE = " where ";
    private final static String AND = " and ";

    private final static String FILTER_DESCR = "DESCRIPTION=";

    /**
     * Config key for the number of connections in the pool.
     */
    private static final String MAX_POOL_SIZE = "MaxPoolSize";
    /**
     * Config key for the database connection timeout in milliseconds.
     */
    private static final String CONNECTION_TIMEOUT = "ConnectionTimeout";
    /**
     * Config key for the session timeout in milliseconds.
     */
    private static final String SESSION_TIMEOUT = "SessionTimeout";
    /**
     * Config key for the maximum size of a result set.
     */
    private static final String MAX_RESULTSET_SIZE = "MaxResultSetSize";


    /**
     * Number of connections in the pool.
     */
    private static int _maxPoolSize = 10;

    /**
     * Max bytes in a result set
     */
    private static int _maxMsgSize = 32 * 1024;

    /**
     * Connection timeout passed to each data source.
     *
     * Stored in milis.
     */
    private static long _connectionTimeout = (1000 * 60 * 30);

    /**
     * Session timeout passed to each data source; also the interval at
     * which idle data sources are checked.
     *
     * Stored in milis.
     */
    private static long _sessionTimeout = (1000 * 60 * 3);

    /**
     * The log object.
     */
    private static Log _logger = LogFactory.getLog(DataSourceManager.class);

    /**
     * Map of data source names to DataSource objects.
     */
    private static Map<String, DataSource> _dsMap;

    private static Object _taskID;

    /**
     * Returns the singleton instance, creating and initializing it on first
     * use.
     */
    public static synchronized DataSourceManager getInstance() throws AGException
    {
        if (_instance == null)
        {
            _instance = new DataSourceManager();
            _instance.init();
        }
        return _instance;
    }

    /**
     * Checks whether the driver with the given ID exists and its driver
     * class can still be loaded.
     */
    public boolean isDriverValid(String driverID) {
        try {
            DatabaseDriverInfo driverInfo = getDriver(driverID.toLowerCase());
            if (driverInfo == null ||
                    (!driverInfo.isModifyNotAllowed() &&
                            (driverInfo.getLocationPath() == null ||
                            driverInfo.getLocationPath().trim().length() <= 0)) ) {
                return false;
            }
            try {
                validateDriverClass(driverInfo.getLocationPath(),
                                    driverInfo.getJarName(),
                                    driverInfo.getClassName(),
                                    0);
                return true;
            } catch (DBConnectorConfigException e) {
                LogMessage logMsg = LogUtil.createLogMessage(
                                               ErrorCode.CONNECTOR_SERVICE_NAME,
                                               ErrorCode.CONNECTOR_DB_DRIVER_NOT_VALID_ANY_MORE);
                logMsg.addParm(ErrorCode.PARM_JDBC_DRIVER_ID, driverID);
                logMsg.addParm(ErrorCode.PARM_JDBC_DRIVER_CLASS,
                               driverInfo.getClassName());

                logMsg.addParm(ErrorCode.PARM_JDBC_DRIVER_JARS,
                               driverInfo.getLocationPath() + File.separator +
                               driverInfo.getJarName());
                _logger.error(logMsg, e);
                return false;
            }
        }
        catch (Exception e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME,
                                                         ErrorCode.CONNECTOR_DB_ERROR);
            logMsg.addParm(ErrorCode.PARM_JDBC_DRIVER_ID, driverID);
            _logger.error(logMsg);
            return false;
        }
    }

    /**
     * Initialize all information for this data source manager
     */
    private void init() throws AGException
    {
        if (!_initialized) {
            _dsMap = Collections.synchronizedMap(new HashMap<String,DataSource>());

            // Check to see if the properties are in the configuration
            // If there are they will override the defaults.
            try
            {
                _connectionTimeout = Long.parseLong(ConfigManager.getInstance().getProperty(DataSourceManager.class, CONNECTION_TIMEOUT));
            }
            catch (Exception e)
            {
                // Leave the default
            }
            try
            {
                _maxPoolSize = Integer.parseInt(ConfigManager.getInstance().getProperty(DataSourceManager.class, MAX_POOL_SIZE));
            }
            catch (Exception e)
            {
                // Leave the default
            }
            try
            {
                _sessionTimeout = Long.parseLong(ConfigManager.getInstance().getProperty(DataSourceManager.class, SESSION_TIMEOUT));
            }
            catch (Exception e)
            {
                // Leave the default
            }
            try
            {
                _maxMsgSize = Integer.parseInt(ConfigManager.getInstance().getProperty(DataSourceManager.class, MAX_RESULTSET_SIZE));
            }
            catch (Exception e)
            {
                // Leave the default
            }

            // Schedule the idle data source monitor
            _taskID = Scheduler.addTask(new DSUsageMonitor(), _sessionTimeout);

            // Done initializing.
            _initialized = true;
        }
    }

    public void stop()
    {
        if (_initialized)
        {
            synchronized (_dsMap) {
            Iterator<DataSource> it = _dsMap.values().iterator();
            while (it.hasNext())
            {
                DataSource ds = it.next();
                ds.close();
            }

            _dsMap.clear();
            }

            Scheduler.cancelTask(_taskID);
        }
        _initialized = false;
        _instance = null;
    }

    /**
     * Constructor to prevent the DataSourceManager from being instantiated
     * outside of its singleton except within this file.
     */
    private DataSourceManager()
    {
        _initialized = false;
    }

    /**
     * Attempts to lookup the data source with the specified name.
     *
     * @return A DataSource object, null if the data source couldn't be found.
     */
    public synchronized DataSource lookup(String dataSourceName)
    {
        return _dsMap.get(dataSourceName);
    }

    /**
     * Attempts to lookup the data source for the given driver, URL and
     * credentials.  If the data source cannot be found a new one is created
     * with the configured defaults and registered.
     *
     * @param driverName Name of the driver.
     * @param jdbcURL String that defines the URL to the data source.
     * @param username The Username for a given connection.
     * @param password The password for the given user.
     */
    public synchronized DataSource lookup(String driverName, String jdbcURL, String username, String password) throws DBConnectionException
    {
        try {
            // See if we can find the correct driver
            DatabaseDriverInfo driver = getDriver(driverName);
            if (driver == null) {
                throw new DBConnectionException(ErrorCode.CONNECTOR_DB_DRIVER_NOT_FOUND);
            }


            // Create the name used as the hashkey based on the param passed in
            StringBuffer dsName = new StringBuffer(driverName.trim());
            dsName.append("-");
            dsName.append(jdbcURL.trim());
            if (username != null) {
                dsName.append("-");
                dsName.append(username.trim());
            }
            if (password != null) {
                dsName.append("-");
                dsName.append(password.trim());
            }

            // Attempts to find the dataSource, and if it cannot be found, then
            // creates it, and 'registers' it.
            DataSource ds = lookup(dsName.toString());
            if (ds == null)
            {
                ds = new DataSource(dsName.toString(),
                                    driverName,
                                    // JDBC Driver info
                                    driver.getLocationPath(),
                                    driver.getJarName(),
                                    driver.getType(),
                                    driver.getClassName(),
                                    username,
                                    password,
                                    jdbcURL,
                                    // Attributes
                                    _maxPoolSize,
                                    _connectionTimeout,
                                    _sessionTimeout,
                                    _maxMsgSize);
                // Place the new DataSource object on the map, enabling other
                // users to use it.
                _dsMap.put(dsName.toString(), ds);
            }
            return ds;
        }
        catch (Throwable e) {
            throw new DBConnectionException(e);
        }
    }


    /**
     * add database driver
     */
    public void addDatabaseDriver(DatabaseDriverInfo[] dbDrivers)
        throws AGException, DBConnectorConfigException
    {
        for (int i=0; i<dbDrivers.length; i++)
          {
            if (getDriver(dbDrivers[i].getDriverID().toLowerCase()) != null)
              {
                LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME,
                                             ErrorCode.CONNECTOR_DB_DRIVER_EXIST);
                logMsg.addParm(ErrorCode.PARM_JDBC_DRIVER_ID, dbDrivers[i].getDriverID());
                _logger.info(logMsg);
              throw new DriverDuplicateException(ErrorCode.CONNECTOR_DB_DRIVER_EXIST, i, dbDrivers[i].getDriverID());
              }
          }

        // The only reference into addUpdateDbDriverMethod is here and below,
        // it equates to a true/false.  If we wanted we could call an add and update method, which
        // would make it clearer, but it seems unnecessary.
        addUpdateDbDriver(dbDrivers, true);
    }

    /**
     * update database driver.
     */
    public void updateDatabaseDriver(DatabaseDriverInfo[] dbDrivers)
        throws AGException, DBConnectorConfigException
    {
        // The only reference into addUpdateDbDriverMethod is here and above,
        // it equates to a true/false.  If we wanted we could call an add and update method, which
        // would make it clearer, but it seems unnecessary.
        addUpdateDbDriver(dbDrivers, false);
    }

    /**
     * Get jdbc driver info via driverID
     * @param driverID
     * @return the first matching driver, or null if none exists
     * @throws AGException
     */
    private DatabaseDriverInfo getDriver(String driverID)
        throws AGException
    {
        DatabaseDriverFilter dbDriverFilter = new DatabaseDriverFilter();
        dbDriverFilter.setDriverID(driverID.toLowerCase());

        DatabaseDriverInfo[] drvs = findDatabaseDriver(dbDriverFilter);

        if (drvs != null)
        {
            return drvs[0];
        }
        return null;
    }

    /**
     * find database driver
     */
    public DatabaseDriverInfo[] findDatabaseDriver(DatabaseDriverFilter dbDriverFilter)
        throws AGException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuffer query;
        ArrayList databaseDriverInfoList = new ArrayList();
        // values bound to the '?' placeholders of the filter, in order
        List<String> queryParams = new ArrayList<String>();

        try
        {
            try
            {
                conn = getConnection();

                query = new StringBuffer(GET_DB_DRIVERS);

                if (dbDriverFilter != null)
                {
                    boolean bWhereClause = false;

                    if (dbDriverFilter.getDriverID() != null)
                      {
                        query.append(WHERE_CLAUSE);
                        bWhereClause = true;
                        query.append(DB_DRIVER_FILTER_DRIVER_ID);
                        query.append("?");
                        queryParams.add(dbDriverFilter.getDriverID().toLowerCase());
                      }

                    if (dbDriverFilter.getClassName() != null)
                    {
                        if (bWhereClause)
                        {
                            query.append(AND);
                        }
                        else
                        {
                            query.append(WHERE_CLAUSE);
                            bWhereClause = true;
                        }

                        query.append(DB_DRIVER_FILTER_CLASS_NAME);
                        query.append("?");
                        queryParams.add(dbDriverFilter.getClassName());
                    }

                    if (dbDriverFilter.getType() != null)
                    {
                        if (bWhereClause)
                        {
                            query.append(AND);
                        }
                        else
                        {
                            query.append(WHERE_CLAUSE);
                            bWhereClause = true;
                        }

                        query.append(DB_DRIVER_FILTER_DRIVER_TYPE);
                        query.append("?");
                        queryParams.add(dbDriverFilter.getType().getValue());
                    }

                    if (dbDriverFilter.getDescription() != null)
                    {
                        if (bWhereClause)
                        {
                            query.append(AND);
                        }
                        else
                        {
                            query.append(WHERE_CLAUSE);
                            bWhereClause = true;
                        }

                        query.append(FILTER_DESCR);
                        query.append("?");
                        queryParams.add(dbDriverFilter.getDescription());
                    }
                }

                stmt = conn.prepareStatement(query.toString());
                for (int p = 0; p < queryParams.size(); p++) {
                    stmt.setString(p + 1, queryParams.get(p));
                }
                rs = stmt.executeQuery();
                DatabaseDriverInfo dbDriverInfo;
                while (rs.next()) {
                    DbDriverType dbType;
                    try {
                        dbType = DbDriverType.fromString(rs.getString(3));
                    } catch(IllegalArgumentException e) {
                        dbType = DbDriverType.OTHER;
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(rs.getDate(9));
                    dbDriverInfo = new DatabaseDriverInfo(rs.getString(1),
                                                          rs.getString(2),
                                                          dbType,
                                                          rs.getString(4),
                                                          rs.getString(5),
                                                          rs.getString(6),
                                                          rs.getString(7),
                                                          rs.getBoolean(8),
                                                          calendar);
                    databaseDriverInfoList.add(dbDriverInfo);
                }

                int len = databaseDriverInfoList.size();
                DatabaseDriverInfo[] d = null;
                if (len > 0) {
                    d = new DatabaseDriverInfo[len];
                    for (int i=0; i<len; i++) {
                        d[i] = (DatabaseDriverInfo)databaseDriverInfoList.get(i);
                    }
                }
                return d;
            }
            catch (SQLException e)
            {
                throw new AGException(ErrorCode.CONNECTOR_DB_DATASOURCE_SQL_ERROR, e);
            }
        }
        finally
        {
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * add/update a database driver
     */
    private void addUpdateDbDriver(DatabaseDriverInfo[] dbDrivers, boolean addOperation)
        throws AGException, DBConnectorConfigException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean autoCommit = true;
        int i = 0;

        // set when a failed check requires rolling back the transaction
        boolean rollback = false;
        try
        {
            conn = getConnection();
            try
            {
                autoCommit = conn.getAutoCommit();
                conn.setAutoCommit(false);
                ErrorCode errorCode = null;

                i = 0;
                while (i < dbDrivers.length)
                      {
                      // Scenario 1: new driver
                      // Scenario 2: update driver, which exist in the database
                      // Scenario 3: update driver, which is not in the database
                      String driverID = dbDrivers[i].getDriverID();
                      String className = dbDrivers[i].getClassName();
                      String locationPath = dbDrivers[i].getLocationPath();
                      String jarName = dbDrivers[i].getJarName();

                      if (driverID == null || driverID.length() == 0)
                         {
                          // this is an error, cancel current operation
                          rollback = true;
                          throw new InvalidDriverIDException(ErrorCode.CONNECTOR_DB_INVALID_DRIVERID, i, driverID);
                         }

                      if (className == null || className.length() == 0)
                         {
                          // this is an error, cancel current operation
                          rollback = true;
                          throw new InvalidDriverIDException(ErrorCode.CONNECTOR_DB_INVALID_CLASSNAME, i, className);
                         }

                      if (addOperation)
                         {
                          if (locationPath == null || locationPath.length() == 0)
                             {
                              // this is an error, cancel current operation
                              rollback = true;
                              throw new InvalidDriverPathException(ErrorCode.CONNECTOR_DB_INVALID_LOCATION, i, locationPath);
                             }
                          if (jarName == null || jarName.length() == 0)
                             {
                              // this is an error, cancel current operation
                              rollback = true;
                              throw new InvalidDriverPathException(ErrorCode.CONNECTOR_DB_INVALID_JARNAME, i, jarName);
                              }
                         }

                      rollback = true;
                      validateDriverClass(locationPath, jarName, className, i);

                      errorCode = ErrorCode.CONNECTOR_DB_INVALID_CLASSNAME;

                      // the predefined drivers SqlServer2005 and DB2_8 cannot be updated
                      if (!addOperation && (driverID.equalsIgnoreCase("SqlServer2005") ||driverID.equalsIgnoreCase("DB2_8"))) {
                          rollback = true;
                          throw new DriverNotEditableException(ErrorCode.CONNECTOR_DB_MODIFICATION_NOT_ALLOWED, i, driverID);
                      }


                      rollback = false;
                      if (addOperation) {
                          stmt = conn.prepareStatement(ADD_DB_DRIVER);
                          stmt.setString(1, driverID);
                          stmt.setString(2, className);
                          stmt.setString(3, dbDrivers[i].getType().getValue());
                          stmt.setString(4, dbDrivers[i].getDescription() == null ? "" : dbDrivers[i].getDescription());
                          stmt.setString(5, dbDrivers[i].getDownloadURL() == null ? "" : dbDrivers[i].getDownloadURL());
                          stmt.setString(6, locationPath == null ? "" : locationPath);
                          stmt.setString(7, jarName == null ? "" : jarName);
                          stmt.setBoolean(8, false);
                      } else {
                          stmt = conn.prepareStatement(UPDATE_DB_DRIVER);
                          stmt.setString(1, className);
                          stmt.setString(2, dbDrivers[i].getType().getValue());
                          stmt.setString(3, dbDrivers[i].getDescription() == null ? "" : dbDrivers[i].getDescription());
                          stmt.setString(4, dbDrivers[i].getDownloadURL() == null ? "" : dbDrivers[i].getDownloadURL());
                          stmt.setString(5, locationPath == null ? "" : locationPath);
                          stmt.setString(6, jarName == null ? "" : jarName);
                          stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
                          stmt.setString(8, driverID.toLowerCase());
                      }

                      // update the record
                      stmt.executeUpdate();
                      JdbcManager.closeStatement(stmt);

                      i++;
                      }

               // commit the changes
               conn.commit();
             }
             catch (SQLException e)
             {
               // something went wrong, cancel current operation
               try
               {
                   conn.rollback();
               }
               catch (SQLException ex)
               {
                   // ignore
               }
               throw new AGException(ErrorCode.CONNECTOR_DB_DATASOURCE_SQL_ERROR, e);
             }
             catch(DBConnectorConfigException e)
             {
                 try
                 {
                     if (rollback) {
                        conn.rollback();
                     }
                 }
                 catch(SQLException ex)
                 {
                     // ignore.
                 }
                 throw e;
             }
             catch (RuntimeException e)
             {
                 try
                 {
                     conn.rollback();
                 }
                 catch (SQLException ex)
                 {
                     // ignore.
                 }
                 throw e;
             }
           }
           finally
           {
             try
             {
               if (conn != null) conn.setAutoCommit(autoCommit);
             }
             catch (SQLException ex)
             {
               // ignore the error
             }

             JdbcManager.closeStatement(stmt);
             JdbcManager.closeConnection(conn);
           }
    }

    /**
     * delete a database driver
     */
    public void deleteDbDriver(String driverID)
        throws AGException
    {
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = getConnection();

                try
                {
                    stmt = conn.prepareStatement(DELETE_DB_DRIVER);
                    stmt.setString(1, driverID.toLowerCase());

                    stmt.executeUpdate();
                }
                catch (SQLException e)
                {
                    throw new AGException(ErrorCode.CONNECTOR_DB_DATASOURCE_SQL_ERROR, e);
                }
            }
            finally
            {
                JdbcManager.closeStatement(stmt);
                JdbcManager.closeConnection(conn);
            }
        }

    /**
     * Returns the JDBC connection
     */
    private Connection getConnection() throws AGException
     {
        return JdbcManager.getInstance().getConnection();
     }

    /**
     * Validate driverClass from the corresponding path.
     *
     * @return true if validation is successful
     *
     * @exception DBConnectorConfigException
     */
    private boolean validateDriverClass(String path, String jarfiles, String driverClass, int index) throws DBConnectorConfigException
    {
        if ( (path == null || path.trim().length() == 0)
            && (jarfiles == null || jarfiles.trim().length() == 0))
          {
            // nothing to validate
            return true;
          }

        try
          {
            if (path.length() > 0)
              {
                List jarList = new ArrayList();
                StringTokenizer st = new StringTokenizer(jarfiles, ";,");

                while (st.hasMoreTokens())
                  {
                    File file = new File(path, st.nextToken());
                    if (!file.exists())
                      {
                        if (_logger.isInfoEnabled())
                          {
                            LogMessage logMsg = LogUtil.createLogMessage(
                                                           ErrorCode.CONNECTOR_SERVICE_NAME,
                                                           ErrorCode.CONNECTOR_DB_INVALID_LOCATION);
                            logMsg.addParm( ErrorCode.PARM_JDBC_DRIVER_JARS, file.getAbsolutePath());
                            _logger.info(logMsg);
                          }
                        throw new InvalidDriverPathException(ErrorCode.CONNECTOR_DB_INVALID_LOCATION, index, file.getCanonicalPath());
                      }

                    URL url = file.toURL();
                    jarList.add(url);
                  }

                URL[] jarUrls = (URL[]) jarList.toArray(new URL[0]);
                URLClassLoader classLoader = new URLClassLoader(jarUrls);
                try
                  {
                    Class drvClass = Class.forName(driverClass, true, classLoader);
                    drvClass.newInstance();
                  }
                finally
                  {
                    classLoader.close();
                  }
              }
            else
              {
                // try to load the driver class from the CLASSPATH
                Class drvClass = Class.forName(driverClass);
                drvClass.newInstance();
              }
          }
        catch (InvalidDriverPathException e)
          {
            throw e;
          }
        catch (Exception e)
          {
            if (_logger.isInfoEnabled())
              {
                LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME,
                                                             ErrorCode.CONNECTOR_DB_INVALID_CLASSNAME);
                logMsg.addParm(ErrorCode.PARM_JDBC_DRIVER_CLASS, driverClass);
                logMsg.addParm(ErrorCode.PARM_JDBC_DRIVER_JARS, path + File.separator + jarfiles);
                _logger.info(logMsg);
              }
            throw new DriverClassNotFoundException(ErrorCode.CONNECTOR_DB_INVALID_CLASSNAME, index, driverClass);
          }
        return true;
    }

    public class DSUsageMonitor implements Runnable {

        public DSUsageMonitor()
        {

        }

        @Override
        public void run()
        {
            // Gets called on what ever schedule has been set.

            // Get all DataSource Objects from the map
            synchronized (_dsMap) {
            Iterator<DataSource> it = _dsMap.values().iterator();
            while (it.hasNext())
            {
                DataSource ds = it.next();
                if (ds != null && ds.isIdle())
                {
                    try
                    {
                        // Close the reference.
                        ds.close();

                        // Remove the DataSource.
                        it.remove();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            }

            // Schedule the next run
            _taskID = Scheduler.addTask(new DSUsageMonitor(), _sessionTimeout);
        }
    }
}
