/*
 * Holds one proxy rule (a URL regular expression mapped to a proxy string, optional credentials, a
 * priority, a description and the password's encryption type) and keeps all such rules in the
 * HTTP_PROXY_MAP table through static methods. getHttpProxies builds a query from whichever
 * filters are given and returns the rows sorted by priority, with stored passwords Base64-decoded
 * and decrypted. setAllHttpProxies replaces the whole table in one transaction: it validates every
 * entry, encrypts and Base64-encodes passwords, batches the inserts and rolls back on the first
 * failure. init must run before setAllHttpProxies, because the PAC rule it enforces depends on the
 * flag that init loads.
 */
package net.rim.wica.ag.services.httpproxy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.Base64;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.database.DatabaseSecurityException;
import net.rim.wica.ag.services.security.database.DatabaseSecurityService;
import net.rim.wica.ag.services.security.database.DatabaseSecurityType;

import org.apache.commons.logging.Log;

/**
 * This class is a bean to hold the http proxy information.
 */
public class HttpProxyInfo {
    /**
     * The column order here is the order read back by index in getHttpProxies, so columns 1 to 7
     * must stay in step with those getString and getInt calls.
     */
    private static final String GET_ALL_HTTP_PROXIES = "select URL_REG_EXPR, PROXY_STRING, PROXY_USER, PROXY_PASSWORD, PRIORITY, DESCRIPTION, SECURITY_TYPE from HTTP_PROXY_MAP";

    private static final String WHERE_CLAUSE = " where ";
    private static final String AND  = " and ";


    private static final String HTTP_PROXY_FILTER_EXPR = "URL_REG_EXPR=";

    private static final String HTTP_PROXY_FILTER_USER = "PROXY_USER=";

    private static final String HTTP_PROXY_FILTER_PRIORITY = "PRIORITY=";

    private static final String FILTER_DESCR = "DESCRIPTION=";

    private static final String DELETE_ALL_HTTP_PROXIES = "delete from HTTP_PROXY_MAP";

    private static final String ADD_HTTP_PROXY = "insert into HTTP_PROXY_MAP (URL_REG_EXPR, PROXY_STRING, PROXY_USER, PROXY_PASSWORD, PRIORITY, DESCRIPTION, SECURITY_TYPE) values(?,?,?,?,?,?, ?)";

    private static Log _logger = LogFactory.getLog(HttpProxyInfo.class);

    /**
     * When true, setAllHttpProxies also rejects "PAC" entries that name different PAC URLs. It
     * stays false until init runs, even though the configured default is true.
     */
    private static boolean _sunJreNotAllowed;

    private String _urlRegExpression;

    private String _proxyString;

    private String _user;

    private String _password;

    private int    _priority;

    private String _description;

    /**
     * Holds the ID of the DatabaseSecurityType that encrypted the stored password, or null when no
     * password is stored. getHttpProxies uses it to choose the decryption algorithm.
     */
    private String _encryptType;


    /**
     * Reads the boolean "sun_jre_not_allowed" from the configuration kept under PacProxySelector,
     * defaulting to true when it is absent.
     */
    static void init() {
        _sunJreNotAllowed = ConfigManagerUtil.getPropertyAsBoolean(PacProxySelector.class, "sun_jre_not_allowed", true);
    }

    /**
     * A convenience method that returns all http proxies stored in the
     * database. This is essentially a wrapper for getHttpProxies(null, null, -1, null).
     *
     * @return all http proxies
     * @exception ProxyDBAccessException if the database cannot be accessed
     */
    static List<HttpProxyInfo> getAllHttpProxies() throws ProxyDBAccessException {

        return getHttpProxies(null, null, -1, null);
    }


    /**
     * Get all http proxies from the database.
     * @param urlRegExpression filter with the URL regular expression
     * @param user filter with the proxy user name
     * @param priority  filter with the priority
     * @param description filter with the description
     * @return all http proxies which match the given filters
     * @exception ProxyDBAccessException if the database cannot be accessed
     */
    static List<HttpProxyInfo>
    getHttpProxies( String urlRegExpression, String user,
                    int priority, String description )
        throws ProxyDBAccessException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<HttpProxyInfo> httpProxyInfoList = new ArrayList<HttpProxyInfo>();
        // One security service is created per call and reused to decrypt every row's password.
        DatabaseSecurityService dbSecuritySvc = SecurityServiceFactory
                .getInstance().createDatabaseSecurityService();

        try {
            con = getConnection();
            StringBuffer query = new StringBuffer( GET_ALL_HTTP_PROXIES );
            // values bound to the query placeholders, in order
            List<String> params = new ArrayList<String>();
            // Records whether " where " has been written yet. The first filter that applies adds
            // it, and each later filter joins with " and " instead.
            boolean bWhereClause = false;
            if ( urlRegExpression != null ) {
                query.append( WHERE_CLAUSE );
                bWhereClause = true;
                query.append( HTTP_PROXY_FILTER_EXPR );
                query.append( "?" );
                params.add( urlRegExpression );
            }
            if ( user != null ) {
                if ( bWhereClause ) {
                    query.append( AND );
                } else {
                    query.append( WHERE_CLAUSE );
                    bWhereClause = true;
                }
                query.append( HTTP_PROXY_FILTER_USER );
                query.append( "?" );
                params.add( user );
            }
            // Only a positive priority filters. The -1 passed by getAllHttpProxies, or 0, means
            // "any priority".
            if ( priority > 0 ) {
                if ( bWhereClause ) {
                    query.append( AND );
                } else {
                    query.append( WHERE_CLAUSE );
                    bWhereClause = true;
                }
                query.append( HTTP_PROXY_FILTER_PRIORITY );
                // The int is written straight into the SQL rather than bound, so the params list
                // holds only the string filters. Its order therefore still matches the "?"
                // placeholders. For example, with user "bob" and priority 2 the SQL ends "where
                // PROXY_USER=? and PRIORITY=2" and params is ["bob"].
                query.append( priority );
            }
            if ( description != null ) {
                if ( bWhereClause ) {
                    query.append( AND );
                } else {
                    query.append( WHERE_CLAUSE );
                    bWhereClause = true;
                }
                query.append( FILTER_DESCR );
                query.append( "?" );
                params.add( description );
            }
            // Rows always come back in ascending priority, whatever filters are used.
            query.append( " order by PRIORITY" );
            stmt = con.prepareStatement( query.toString() );
            // JDBC parameter indexes start at 1, hence p + 1.
            for ( int p = 0; p < params.size(); p++ ) {
                stmt.setString( p + 1, params.get( p ) );
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                HttpProxyInfo pi = new HttpProxyInfo();
                pi.setUrlRegExpression(rs.getString(1));
                pi.setProxyString(rs.getString(2));
                pi.setUser(rs.getString(3));
                pi.setPassword(rs.getString(4));
                pi.setPriority(rs.getInt(5));
                pi.setDescription(rs.getString(6));
                pi.setEncryptType(rs.getString(7));

                // Decrypt the passwords before returning
                if ((pi.getPassword() != null) && (pi.getPassword().trim().length() > 0)
                        && pi.getEncryptType() != null) {
                    // An encryption type ID that getById does not recognise, or a blank password,
                    // leaves the stored text returned unchanged.
                    DatabaseSecurityType encryptType = DatabaseSecurityType
                            .getById(pi.getEncryptType());
                    if (encryptType != null) {
                        try {
                            // The stored value is Base64 text of the ciphertext, so it is decoded
                            // before decrypting. The result bytes become a String in the platform
                            // default charset, the same charset password.getBytes() uses when
                            // storing.
                            pi.setPassword(new String(dbSecuritySvc.decrypt(Base64
                                    .decode(pi.getPassword()), encryptType)));
                        } catch (DatabaseSecurityException e) {
                            LogMessage msg = LogUtil.createLogMessage(ErrorCode.HTTP_PROXY_SERVICE,
                                    ErrorCode.SECURITY_DB_SERVICE_ERROR);
                            msg.addParm(ErrorCode.PARM_URL, pi.getUrlRegExpression());
                            // Only a DatabaseSecurityException is caught here, so one bad row is
                            // logged and still returned, with the Base64 ciphertext in place of
                            // the password.
                            _logger.warn(msg, e);
                            // Failed to decrypt the passwords. Returning with original password.
                        }
                    }
                }
                httpProxyInfoList.add( pi );
            }
            return httpProxyInfoList;

        } catch ( SQLException e ) {
            throw new ProxyDBAccessException( e );
        } finally {
            // Runs on both the return path and the exception path, so the result set, statement
            // and connection are released on every exit.
            JdbcManager.closeResultSet(rs);
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection( con );
        }

    }

    /**
     * Delete all http proxies from the database.
     */
    private static void deleteAllHttpProxies() throws ProxyDBAccessException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = getConnection();
            // Runs under the connection's current auto-commit setting. Unlike setAllHttpProxies,
            // it opens no transaction of its own.
            stmt = con.prepareStatement( DELETE_ALL_HTTP_PROXIES );
            stmt.executeUpdate();
            JdbcManager.closeStatement(stmt);
        } catch ( SQLException e ) {
            throw new ProxyDBAccessException( e );
        } finally {
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection( con );
        }
    }

    /**
     * Delete all http proxies from the database and add the new http proxies.
     */
    static void setAllHttpProxies( HttpProxyInfo[] httpProxies )
        throws ProxyConfigException {
        // A null array clears the table. An empty array takes the transactional path and also ends
        // with an empty table, because the delete runs and an empty batch is executed.
        if (httpProxies == null) {
            deleteAllHttpProxies();
            return;
        }

        Connection con = null;
        PreparedStatement stmt = null;
        // Captures the connection's original auto-commit mode so the finally block can put it back
        // before the connection is returned.
        boolean autoCommit = true;
        int i = 0;
        // These maps detect a repeated regular expression or priority within the submitted array.
        // Only keys are tested, and each is mapped to itself.
        HashMap<String,String> mapRegex = new HashMap<String,String>();
        HashMap<Integer,Integer> mapPri = new HashMap<Integer,Integer>();
        try {
            con = getConnection();
            autoCommit = con.getAutoCommit();
            // Auto-commit is turned off so the delete and all inserts form one unit. Any
            // validation error part-way through therefore rolls back and leaves the old rules in
            // place.
            con.setAutoCommit( false );

            // delete all proxies first
            stmt = con.prepareStatement( DELETE_ALL_HTTP_PROXIES );
            stmt.executeUpdate();
            JdbcManager.closeStatement(stmt);

            // Now add new proxies
            String urlRegExpression, proxyString, user, password;
            boolean userIsEmpty, passwordIsEmpty;
            int priority;
            ErrorCode exceptionCode = null;

            // Invalid scenarios:
            //  1. "AUTO" and "PAC proxyURL" at the same time.
            //  2. More than one "PAC proxyURL" with different proxyURL.
            boolean isAutoDefined = false;
            // These track the AUTO and PAC entries seen so far, so the combination rules below can
            // be checked across the whole array.
            boolean isPacDefined = false;
            String pacURL = null;

            // One prepared insert is reused for every entry and queued with addBatch. Nothing is
            // inserted until executeBatch runs after every entry has passed validation.
            stmt = con.prepareStatement( ADD_HTTP_PROXY );
            DatabaseSecurityService dbSecuritySvc = SecurityServiceFactory
                    .getInstance().createDatabaseSecurityService();

            for ( i = 0; i < httpProxies.length; ++i) {

                // Validate the proxy string.
                urlRegExpression = httpProxies[i].getUrlRegExpression();

                //Check for uniqueness of regular expressions
                if(mapRegex.get(urlRegExpression) != null) {
                    _logger.info(LogUtil.createLogMessage(ErrorCode.HTTP_PROXY_SERVICE,
                             ErrorCode.ADMIN_PROXY_REGEX_UNIQUE));
                    // The duplicate test runs before the empty test. A second null or identical
                    // blank expression is therefore reported as a duplicate, with index i, rather
                    // than as empty.
                    throw new ProxyInvalidURLExpressionException(i, "duplicated URL regular expression");
                } else {
                    mapRegex.put(urlRegExpression, urlRegExpression);
                }

                proxyString = httpProxies[i].getProxyString();
                user        = httpProxies[i].getUser();
                password    = httpProxies[i].getPassword();
                priority    = httpProxies[i].getPriority();

                //Same as regular expression for priority
                if(mapPri.get(priority) != null) {
                    _logger.info(LogUtil.createLogMessage(ErrorCode.HTTP_PROXY_SERVICE,
                            ErrorCode.ADMIN_PROXY_PRIORITYUNIQUE));
                    throw new ProxyInvalidPriorityException(i, "duplicated priority");
                } else {
                    // Priorities must be distinct across the array, for example two entries both
                    // at priority 1 fail on the second one.
                    mapPri.put(priority, priority);
                }

                // A value made only of whitespace counts as empty, both here and in the checks
                // that follow.
                userIsEmpty = (user == null || user.trim().length() < 1);
                passwordIsEmpty = (password == null || password.trim().length() < 1);

                if ( urlRegExpression == null || urlRegExpression.trim().length() < 1) {
                    throw new ProxyInvalidURLExpressionException( i, "emtpy URL regular expression." );
                }
                else if ( proxyString == null || proxyString.trim().length() < 1 ) {
                    throw new ProxyInvalidStringException( i, "emtpy proxy string." );
                }
                else if  ( priority < 1 ) {
                    // Priorities start at 1, so 0 and negative values are rejected.
                    throw new ProxyInvalidPriorityException( i,
                        "priority="+priority);
                }
                else if ( ( userIsEmpty == true && passwordIsEmpty == false ) ||
                           ( userIsEmpty == false && passwordIsEmpty == true ) ) {
                    // User and password must be both present or both absent. Exactly one of them
                    // present fails.
                    throw new ProxyInvalidAcctPwdException( i , "emtpy user or password." );
                }
                else {
                    proxyString = proxyString.toUpperCase();
                    // The AUTO check trims the string, so " auto " counts. An AUTO entry after any
                    // PAC entry is rejected, and the PAC branch below rejects the reverse order.
                    if ("AUTO".equalsIgnoreCase(proxyString.trim())) {
                        isAutoDefined = true;
                        if ( isPacDefined ) {
                            throw new ProxyInvalidRuleAUTOPACException(i);
                        }
                    }
                    else if ( proxyString.startsWith("PAC ") ) {
                        isPacDefined = true;
                        if ( isAutoDefined ) {
                            throw new ProxyInvalidRuleAUTOPACException(i);
                        }
                        // The PAC URL is the text after the four-character "PAC " prefix. With the
                        // flag on, every PAC entry must name the same URL, ignoring case.
                        if ( _sunJreNotAllowed ) {
                            String anotherPacURL =
                                proxyString.substring(4);
                            if ( pacURL != null ) {
                                if ( !pacURL.equalsIgnoreCase(anotherPacURL) ) {
                                    throw new ProxyInvalidRuleAUTOPACException(i);
                                }
                            }
                            else {
                                pacURL = anotherPacURL;
                            }
                        }
                    }
                    else {
                        // The parsed result is discarded. The call is made only for the checking
                        // it performs on any string that is neither AUTO nor PAC.
                        ProxyString.parseRawString( proxyString, -1 );
                    }
                }
                try {
                    // The expression is compiled only to prove its syntax. A
                    // PatternSyntaxException becomes an invalid-expression error carrying index i.
                    Pattern.compile(urlRegExpression);
                } catch (PatternSyntaxException e) {
                    _logger.info( LogUtil.createLogMessage(ErrorCode.HTTP_PROXY_SERVICE,
                            ErrorCode.ADMIN_PROXY_REGEX_SYNTAX) );
                    throw new ProxyInvalidURLExpressionException( i, "invalid URL regular expression" + urlRegExpression );
                }

                // Always go with the default algorithm
                byte[] passwordBytes = (passwordIsEmpty ? null
                        : dbSecuritySvc.encrypt(password.getBytes()));
                // Parameters 1 to 7 follow the column order of ADD_HTTP_PROXY. Empty user,
                // password and description are stored as SQL NULL, not as empty strings.
                stmt.setString( 1, urlRegExpression );
                stmt.setString( 2, proxyString );
                if ( !userIsEmpty )
                    stmt.setString( 3, user );
                else
                    stmt.setNull( 3, Types.VARCHAR );
                // Store the password as a base-64 encoded string
                if ( !passwordIsEmpty )
                    stmt.setString( 4, Base64.encode(passwordBytes) );
                else
                    stmt.setNull( 4, Types.VARCHAR );
                // Priority is stored as the validated int, which is at least 1 and unique within
                // the array.
                stmt.setInt( 5, priority );
                if ( httpProxies[i].getDescription() != null )
                    stmt.setString( 6, httpProxies[i].getDescription() );
                else
                    stmt.setNull( 6, Types.VARCHAR );
                // The type ID is written only when a password is stored. It always names the
                // preferred type, matching the dbSecuritySvc.encrypt call above, which takes no
                // explicit algorithm.
                if ( !passwordIsEmpty )
                    stmt.setString( 7,  DatabaseSecurityType.getPreferredType().getId());
                else
                    stmt.setNull(7, Types.VARCHAR);
                stmt.addBatch();

            }
            // Every entry has been validated by now, so the batch and the commit run only when the
            // whole array is acceptable.
            stmt.executeBatch();
            con.commit();

        } catch (ProxyConfigException e) {
            // rollback the changes and pass the exception to upper layer
            try {con.rollback();} catch (Exception ex) {}
            // Validation errors are rethrown unchanged after rollback, with the offending array
            // index they already carry. Rollback failures are ignored so the original error is the
            // one reported.
            throw e;

        } catch ( SQLException e ) {
            try {con.rollback();} catch (Exception ex) {}
            // The index passed here is the last value of i. While the batch or commit fails, that
            // equals the array length, not one entry's position.
            throw new ProxyDBAccessException( i, e );

        } catch (DatabaseSecurityException e) {
            try {con.rollback();} catch (Exception ex) {}
            // A failure in password encryption is reported to callers as an invalid account or
            // password for entry i.
            throw new ProxyInvalidAcctPwdException( i, "invalid user or password." );

        } finally {
            // The auto-commit mode is restored before the connection is closed, so the connection
            // is handed back in the mode it arrived in.
            try {
                // restore the auto-commit state.
                con.setAutoCommit( autoCommit );
            } catch (Exception ee) {}
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection( con );
        }

    }

    /**
     * Connect to the configuration database.
     */
    private static Connection getConnection()
        throws SQLException {
        // AGException from the JDBC manager is rethrown as SQLException with its message, so
        // callers handle database failures as one exception type.
        try {
            return JdbcManager.getInstance().getConnection();
        } catch (AGException e) {
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Constructor
     */
    public HttpProxyInfo(String urlRegExpression, String proxyString,
            String user,
            String password,
            int priority,
            String description,
            String encryptType) {
        // Values are stored as given, with no validation. Checks happen only when the rule is
        // saved through setAllHttpProxies.
        _urlRegExpression = urlRegExpression;
        _proxyString = proxyString;
        _user = user;
        _password = password;
        _priority = priority;
        _description = description;
        _encryptType = encryptType;
    }

    /**
     * Default constructor
     */
    public HttpProxyInfo () {
        // do nothing
    }

    /**
     * Get the url regular expression
     */
    public String getUrlRegExpression() {
        return _urlRegExpression;
    }
    /**
     * Set the url regular expression
     */
    public void setUrlRegExpression(String urlRegExpression) {
        _urlRegExpression = urlRegExpression;
    }

    /**
     * Get the proxy string
     */
    public String getProxyString() {
        return _proxyString;
    }
    /**
     * Set the proxy string
     */
    public void setProxyString(String proxyString) {
        _proxyString = proxyString;
    }

    /**
     * Get the user name to access the proxy
     */
    public String getUser() {
        return _user;
    }
    /**
     * Set the user name to access the proxy
     */

    public void setUser(String user) {
        _user = user;
    }

    /**
     * Get the password for the user
     */
    public String getPassword() {
        return _password;
    }
    /**
     * Set the password for the user
     */
    public void setPassword(String password) {
        _password = password;
    }

    /**
     * Get the proxy priority
     */
     public int getPriority() {
         return _priority;
     }
     /**
      * Set the proxy priority
      */
    public void setPriority(int priority) {
        _priority = priority;
    }


    /**
     * Get the description
     */
     public String getDescription() {
         return _description;
     }
     /**
      * Set the description
      */
    public void setDescription(String description) {
        _description = description;
    }

    /**
     * Get the encrypt type.
     * @return the encryptType
     */
    public String getEncryptType() {
        return _encryptType;
    }

    /**
     * Set the encrypt type
     * @param encryptType the encryptType to set
     */
    public void setEncryptType(String encryptType) {
        _encryptType = encryptType;
    }


    /**
     * Compare the URLRegExpression, proxyString, user, password and priority.
     * @param obj the prototype object to compare with.
     */
    @Override
    public synchronized boolean equals( Object obj ) {

        // make sure the prototype is of the correct type
       if( !(obj instanceof HttpProxyInfo)) {
            return false;
        }
        // immediate exit cases
        HttpProxyInfo other = (HttpProxyInfo)obj;

        if( obj == null )
            return false;

        if( this == obj )
            return true;

        // Two rules are equal when regex, user and password match exactly, the proxy string
        // matches ignoring case, and priority matches. Null equals only null. Description and
        // encryption type are not compared.
        boolean _equals =
            ( ( _urlRegExpression == null && other.getUrlRegExpression() == null ) ||
                ( _urlRegExpression != null && _urlRegExpression.equals(other.getUrlRegExpression()) ) )
            &&
            ( ( _proxyString == null && other.getProxyString() == null ) ||
                ( _proxyString != null && _proxyString.equalsIgnoreCase(other.getProxyString()) ) )
            &&
            ( ( _user == null && other.getUser() == null ) ||
                ( _user != null && _user.equals(other.getUser()) ) )
            &&
            ( ( _password == null && other.getPassword() == null ) ||
                ( _password != null && _password.equals(other.getPassword()) ) )
            &&
            ( _priority == other.getPriority() );

        return _equals;
    }

    /**
     * Return the hash code
     */
    @Override
    public synchronized int hashCode() {
        // The hash starts at 1, adds the hash of each non-null field also used by equals (the proxy
        // string hashed ignoring case), and then adds the priority.
        int _hashCode = 1;
        if( getUrlRegExpression() != null )
            _hashCode +=  getUrlRegExpression().hashCode();
        if( getProxyString() != null ) {
            String proxy = getProxyString();
            int h = 0;
            for( int k = 0; k < proxy.length(); k = proxy.offsetByCodePoints( k, 1 ) )
                h = 31 * h + Character.toLowerCase( Character.toUpperCase( proxy.codePointAt( k ) ) );
            _hashCode += h;
        }
        if( getUser() != null )
            _hashCode += getUser().hashCode();
        if( getPassword() != null )
            _hashCode += getPassword().hashCode();
        _hashCode += getPriority();
        return _hashCode;
    }
}
