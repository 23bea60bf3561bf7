/*
 * Reads user, group and server data from a BES database through a JdbcManager and turns the rows
 * into ServerInfo, User and Group objects. The constructor decides once whether the database can
 * be used, and every query checks that flag first. Each public search opens a connection, prepares
 * one of the SQL constants and binds one parameter. It then hands the statement to findUsers or
 * findGroups, which map rows by column position. Result sets, statements and connections are
 * closed in finally blocks on every path, including failures.
 */
package net.rim.wica.ag.console.services;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.jdbc.JdbcException;
import net.rim.wica.ag.console.entities.Group;
import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.entities.User;
import net.rim.wica.ag.console.exception.BESDataSourceNotAvailableException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BESDataSourceImpl implements BESDataSource {
    /**
     * Built in the constructor and left null when that fails, so it is only used behind an
     * isAvailable() check.
     */
    private JdbcManager _jdbcManager;
    /**
     * Set once in the constructor and never changed. A failed JdbcManager construction therefore
     * makes every later query on this instance refuse to run, and only a new instance tries again.
     */
    private boolean _available;

    //shared columns user information
    private static final String SELECT_USER_FIELD =
        "select distinct u.id, u.displayname, u.PIN, u.mailboxSMTPAddr, m.serverURL, g.groupName ";
    //shared tables used by the query
    private static final String SEARCH_USER =
        "select distinct u.id, u.displayname, u.PIN, u.mailboxSMTPAddr, m.serverURL, g.groupName "
        + " from (userconfig u left outer join BASUserGroupMembershipV gm on u.id=gm.userconfigId)"
        + " left outer join BASGroupNamesV g on gm.groupId = g.groupId, serverconfig s, mdsagconfig m "
        + " where u.serverconfigid=s.id and s.mdsagconfigid=m.id ";
                
    /**
     * The user queries all return the same six columns in the same order: id, display name, PIN,
     * SMTP address, server URL and group name. findUsers reads them by position, so the order must
     * not change. The left outer joins keep users with no group, whose group name is then null. A
     * user in several groups comes back as one row per group.
     */
    private static final String SEARCH_USER_BY_NAME =
        "select distinct u.id, u.displayname, u.PIN, u.mailboxSMTPAddr, m.serverURL, g.groupName "
        + " from (userconfig u left outer join BASUserGroupMembershipV gm on u.id=gm.userconfigId)"
        + " left outer join BASGroupNamesV g on gm.groupId = g.groupId, serverconfig s, mdsagconfig m "
        + " where u.serverconfigid=s.id and s.mdsagconfigid=m.id and u.displayName like ? order by u.id";
        
    private static final String SEARCH_USER_BY_EMAIL= 
        "select distinct u.id, u.displayname, u.PIN, u.mailboxSMTPAddr, m.serverURL, g.groupName "
        + " from (userconfig u left outer join BASUserGroupMembershipV gm on u.id=gm.userconfigId)"
        + " left outer join BASGroupNamesV g on gm.groupId = g.groupId, serverconfig s, mdsagconfig m "
        + " where u.serverconfigid=s.id and s.mdsagconfigid=m.id and u.mailboxSMTPAddr like ? order by u.id";

    private static final String SEARCH_USER_BY_PIN =
        "select distinct u.id, u.displayname, u.PIN, u.mailboxSMTPAddr, m.serverURL, g.groupName "
        + " from (userconfig u left outer join BASUserGroupMembershipV gm on u.id=gm.userconfigId)"
        + " left outer join BASGroupNamesV g on gm.groupId = g.groupId, serverconfig s, mdsagconfig m "
        + " where u.serverconfigid=s.id and s.mdsagconfigid=m.id and u.PIN like ? order by u.id";
        
    /**
     * Inner joins here, so only users that are members of the group with the bound id are
     * returned. The filter is an exact match on the numeric id, not a LIKE.
     */
    private static final String SEARCH_USER_IN_GROUP =
        "select distinct u.id, u.displayname, u.PIN, u.mailboxSMTPAddr, m.serverURL, g.groupName "
        + " from userconfig u, serverconfig s, mdsagconfig m, BASGroupNamesV g, BASUserGroupMembershipV gm"
        + " where u.serverconfigid=s.id and s.mdsagconfigid=m.id and gm.groupId = g.groupId"
        + " and u.id=gm.userConfigId and g.groupId = ? order by u.id";

    /**
     * Same columns and joins as SEARCH_USER_IN_GROUP, but matched on the exact group name string.
     */
    private static final String SEARCH_USER_BY_GROUPNAME =
        "select distinct u.id, u.displayname, u.PIN, u.mailboxSMTPAddr, m.serverURL, g.groupName "
        + " from userconfig u, serverconfig s, mdsagconfig m, BASGroupNamesV g, BASUserGroupMembershipV gm"
        + " where u.serverconfigid=s.id and s.mdsagconfigid=m.id and gm.groupId = g.groupId"
        + " and u.id=gm.userConfigId and g.groupName = ? order by u.id";
        
    /**
     * findGroups reads these by position, id first and then name.
     */
    private static final String SEARCH_GROUP =
        "select GroupId , GroupName from BASGroupNamesV ";

    private static final String SEARCH_GROUP_BY_ID =
        "select GroupId , GroupName from BASGroupNamesV "
        + " where groupId = ?";

    private static Log _logger = LogFactory.getLog(BESDataSourceImpl.class);

    /**
     * Building the JdbcManager is the only database step taken here. A SQLException is logged and
     * recorded in _available instead of being thrown, so construction never fails on a
     * SQLException.
     */
    public BESDataSourceImpl() {
        try {
            _jdbcManager = new JdbcManager();    
            _available = true;
        }
        catch (SQLException e) {
            _logger.warn("Unable to connect to BES database.", e);
            _available = false;
        } 
    }
    
    public boolean isAvailable() {
        return _available;
    }

    /**
     * Returns an empty list, not an exception, when the database was unavailable at construction.
     * Callers can tell that apart from an MDSAGConfig table with no rows only through
     * isAvailable().
     */
    public List<ServerInfo> findServerInfoFromBES() throws BESDataSourceNotAvailableException {
        ArrayList<ServerInfo> list = new ArrayList<ServerInfo>();
        if (isAvailable()) {
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                conn = _jdbcManager.getConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery("select ServerURL, deviceURL from MDSAGConfig");
                while (rs.next()) {
                    ServerInfo sInfo = new ServerInfo();
                    // Column 1 (ServerURL) and column 2 (deviceURL) go to setURLs in that order.
                    // A row whose URLs do not parse is logged and left out of the list.
                    try {
                        sInfo.setURLs(rs.getString(1), rs.getString(2));
                    }
                    catch (IllegalArgumentException e) {
                        _logger.warn("Invalid MDS-IS URLs in BES database.", e);
                        continue;
                    }
                    list.add(sInfo);
                }
            }
            catch (SQLException | JdbcException e) {
                _logger.warn("Error retrieve MDS-IS instance from BES database.", e);
                // Any SQL failure discards the rows read so far and surfaces as
                // BESDataSourceNotAvailableException. The finally block still closes all three
                // resources.
                throw new BESDataSourceNotAvailableException(e);
            }
            finally {
                _jdbcManager.closeResultSet(rs);
                _jdbcManager.closeStatement(stmt);
                _jdbcManager.closeConnection(conn);
            }
        }
        return list;
    }

    /**
     * This is a substring search, because findUsersBy wraps the trimmed name in %...%. The
     * SQLException that findUsersBy throws when the database is unavailable is converted here just
     * like any other SQL error.
     */
    public List<User> findUsersByName(String name) throws ServiceNotAvailableException {
        try {
            return findUsersBy(SEARCH_USER_BY_NAME, name, true);
        }
        catch (SQLException | JdbcException e) {
            throw new ServiceNotAvailableException("Error finding user: " + name, e);
        }
    }

    public List<User> findUsersByEmail(String email) throws ServiceNotAvailableException {
        try {
            return findUsersBy(SEARCH_USER_BY_EMAIL, email, true);
        }
        catch (SQLException | JdbcException e) {
            throw new ServiceNotAvailableException("Error finding user with email: " + email, e);
        }
    }

    public List<User> findUsersByPIN(String pin) throws ServiceNotAvailableException {
        try {
            return findUsersBy(SEARCH_USER_BY_PIN, pin, true);
        }
        catch (SQLException | JdbcException e) {
            throw new ServiceNotAvailableException("Error finding with PIN: " + pin, e);
        }
    }
    
    /**
     * Binds one string parameter to the given query and runs it through findUsers. With
     * wildcardSupport the value is trimmed and wrapped for a LIKE substring match, so " smith "
     * becomes "%smith%". A null value, or one that trims to "%", becomes a bare "%", which matches
     * every non-null value. Without wildcardSupport the bound value is always "%" and param is
     * ignored.
     */
    private List<User> findUsersBy(String searchStatement, String param, boolean wildcardSupport) throws SQLException, JdbcException {
        if (isAvailable()) {
            Connection conn = null;
            PreparedStatement pStmt = null;
            try {
                conn = _jdbcManager.getConnection();
                pStmt = conn.prepareStatement(searchStatement);
                String str = "%";
                if (wildcardSupport && param != null && !"%".equals(param.trim())) {
                    str = "%" + param.trim() + "%";
                }
                pStmt.setString(1, str);
                return findUsers(pStmt);
            }
            finally {
                // The result set is closed inside findUsers, so only the statement and connection
                // are closed here.
                _jdbcManager.closeStatement(pStmt);
                _jdbcManager.closeConnection(conn);
            }
        }
        else {
            // Unavailability is reported as a SQLException so the public callers handle it in the
            // same catch as real database errors.
            throw new SQLException("Unknown BES database.");
        }
    }
    
    /**
     * Builds one User for each run of consecutive rows with the same id, adding each extra row's
     * group name to that User. For rows (7,A), (7,B), (9,A) the result is two users: 7 with groups
     * A and B, and 9 with A. Only the previous row is compared, so rows of one user separated by
     * another user's rows produce separate User objects. The caller keeps the statement; this
     * method closes only its result set.
     */
    private List<User> findUsers(PreparedStatement pStmt) throws SQLException {
        List<User> users = new ArrayList<User>();
        ResultSet rs = pStmt.executeQuery();
        User lastUser = null;
        try {
            while (rs.next()) {
                int uId = rs.getInt(1);
                if (lastUser != null && lastUser.getID() == uId) {
                    lastUser.addGroupName(rs.getString(6));
                }
                else {
                    User u = new User();
                    u.setID(uId);
                    u.setDisplayName(rs.getString(2));
                    u.setDevicePIN(rs.getString(3));
                    u.setEmailAddress(rs.getString(4));
                    u.setAGURL(rs.getString(5));
                    // The first row sets the group name, and later rows for the same id go through
                    // addGroupName. For a user with no group, column 6 is null.
                    u.setGroupName(rs.getString(6));
                    users.add(u);
                    lastUser = u;
                }
            }
            return users;
        }
        finally {
            _jdbcManager.closeResultSet(rs);
        }
    }
    
    /**
     * Maps each row to a Group holding only id and name; users are not loaded here. Like
     * findUsers, it closes the result set but leaves the statement to the caller.
     */
    private List<Group> findGroups(PreparedStatement pStmt ) throws SQLException {
        List<Group> list = new ArrayList<Group>();
        ResultSet rs = pStmt.executeQuery();
        try {
            while (rs.next()) {
                Group g = new Group();
                g.setID(rs.getInt(1));
                g.setName(rs.getString(2));
                list.add(g);
            }
            return list;
        }
        finally {
            _jdbcManager.closeResultSet(rs);
        }
    }
    
    /**
     * Unlike the user searches, unavailability is thrown directly as ServiceNotAvailableException,
     * with no cause attached.
     */
    public List<Group> findAllGroups() throws ServiceNotAvailableException {
        if (isAvailable()) {
            Connection conn = null;
            PreparedStatement pStmt = null;
            try {
                conn = _jdbcManager.getConnection();
                pStmt = conn.prepareStatement(SEARCH_GROUP);
                return findGroups(pStmt);
            }
            catch (SQLException | JdbcException e) {
                throw new ServiceNotAvailableException("Error retrieving all groups from BES database.", e);
            }
            finally {
                _jdbcManager.closeStatement(pStmt);
                _jdbcManager.closeConnection(conn);
            }
        }
        else {
            throw new ServiceNotAvailableException("Error retrieving all groups from unknown BES database.");
        }
    }
    
    /**
     * Returns null when no group has this id. Otherwise it loads the group, then runs a second
     * query on the same connection to attach the group's member users.
     */
    public Group findGroupByID(int groupID) throws ServiceNotAvailableException {
        if (isAvailable()) {
            Connection conn = null;
            PreparedStatement pStmt = null;
            try {
                conn = _jdbcManager.getConnection();
                pStmt = conn.prepareStatement(SEARCH_GROUP_BY_ID);
                pStmt.setInt(1, groupID);
                List<Group> l = findGroups(pStmt);
                if (l.size() <= 0) {
                    return null;
                }
                else {
                    Group g = l.get(0);
                    // pStmt is reassigned just below, and the finally block only sees the second
                    // statement. Without this close, the first statement would stay open.
                    pStmt.close();  //close statement to reuse the connection
                    
                    pStmt = conn.prepareStatement(SEARCH_USER_IN_GROUP);            
                    pStmt.setInt(1, groupID);
                    // The users come from SEARCH_USER_IN_GROUP, the same query
                    // findUsersInGroup(int) runs, with rows merged by findUsers.
                    g.setUsers(findUsers(pStmt));
                    return g;
                }
            } 
            catch (SQLException | JdbcException e) {
                throw new ServiceNotAvailableException("Error finding group with ID: " + groupID , e);
            }
            finally {
                _jdbcManager.closeStatement(pStmt);
                _jdbcManager.closeConnection(conn);
            }
        }
        else {
            throw new ServiceNotAvailableException("Error finding group with ID: " + groupID);
        }
    }
    
    /**
     * Matches the group name exactly. No % wrapping is applied, unlike in findUsersByName.
     */
    public List<User> findUsersInGroup(String groupName) throws ServiceNotAvailableException {
        if (isAvailable()) {
            Connection conn = null;
            PreparedStatement pStmt = null;
            try {
                conn = _jdbcManager.getConnection();
                pStmt = conn.prepareStatement(SEARCH_USER_BY_GROUPNAME);            
                pStmt.setString(1, groupName);
                return findUsers(pStmt);
            }
            catch (SQLException | JdbcException e) {
                throw new ServiceNotAvailableException("Error finding user in group " +  groupName, e);
            }
            finally {
                _jdbcManager.closeStatement(pStmt);
                _jdbcManager.closeConnection(conn);
            }
        }
        else {
            throw new ServiceNotAvailableException("Error finding user in group " +  groupName);
        }
    }
    
    /**
     * Returns an empty list both when the group has no members and when no group has this id. The
     * two cases are not told apart here, whereas findGroupByID returns null for an unknown id.
     */
    public List<User> findUsersInGroup(final int groupID) throws ServiceNotAvailableException {
        if (isAvailable()) {
            Connection conn = null;
            PreparedStatement pStmt = null;
            try {
                conn = _jdbcManager.getConnection();
                pStmt = conn.prepareStatement(SEARCH_USER_IN_GROUP);            
                pStmt.setInt(1, groupID);
                return findUsers(pStmt);
            }
            catch (SQLException | JdbcException e) {
                throw new ServiceNotAvailableException("Error finding user in group : " +  groupID, e);
            }
            finally {
                _jdbcManager.closeStatement(pStmt);
                _jdbcManager.closeConnection(conn);
            }
        }
        else {
            throw new ServiceNotAvailableException("Error finding user in group : " +  groupID);
        }
    }
}
