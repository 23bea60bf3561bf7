/*
 * Reads and writes client admin policies in the POLICY table and name/value server settings in the
 * SERVER table over JDBC. Each public method takes its own connection from JdbcManager and runs
 * one prepared statement or a two-entry batch. It then closes the result set, statement and
 * connection in a finally block, so nothing is held between calls. All policy reads go through
 * getPolicies, which unpacks the provisioning column that createPolicy and createOrUpdatePolicy
 * pack, so both sides must keep the same bit layout. createOrUpdatePolicy is the only
 * transactional path: it tries an update and falls back to an insert on the same connection before
 * committing.
 */
package net.rim.wica.ag.services.admin.depot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.services.admin.AdminPolicyNotFoundException;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.admin.ServerSettings;

import sqlj.runtime.SQLNullException;

public class AdminDepot {

	/**
	 * Mask for bits 2-3, the external access value; reading shifts it down by 2 after masking.
	 */
	private static final int ALLOW_EXTERNAL_ACCESS_BITS = 12;

	/**
	 * Single bit 4, set when multi-domain is allowed; it sits above both two-bit fields so it
	 * never overlaps them.
	 */
	private static final int ALLOW_MULTIPLE_DOMAIN_BIT = 16;

	/**
	 * Mask for bits 0-1, the pull provisioning value, used without shifting.
	 */
	private static final int ALLOW_PULL_PROVISIONING_BITS = 3;

	/**
	 * Setting names are upper case because UPDATE_SERVER_SETTING compares them against
	 * upper(NAME), so rows match however NAME is stored.
	 */
	private static final String SECURITY_FLAGS_NAME = "SECURITY_FLAGS";

	private static final String ALLOW_UNSIGNED_APPS_NAME = "ALLOW_UNSIGNED_APPS";

	private static final String PI_USERNAME = "PI_USERNAME";

	private static final String PI_PASSWORD = "PI_PASSWORD";
	
	private static final String RELOAD_MAPPING = "RELOAD_MAPPING";

	/**
	 * The three policy selects list the same ten columns in the same order, because getPolicies
	 * reads them by position 1 to 10.
	 */
	private static final String FIND_ALL_POLICIES = "select POLICY_ID, POLICY_DESC, ALLOW_PULL_WICA_REUPGRADE, ALLOW_DISCOVERY, ALLOW_PULL_PROVISIONING, ALLOW_SILENT_PUSH_PROVISIONING, ALLOW_WICLET_DELETE, INBOUND_WICLET_QUEUE_LIMIT, OUTBOUND_WICLET_QUEUE_LIMIT, SECURE_SYSTEM_MESSAGES from POLICY";

	private static final String GET_POLICY_BY_DESC = "select POLICY_ID, POLICY_DESC, ALLOW_PULL_WICA_REUPGRADE, ALLOW_DISCOVERY, ALLOW_PULL_PROVISIONING, ALLOW_SILENT_PUSH_PROVISIONING, ALLOW_WICLET_DELETE, INBOUND_WICLET_QUEUE_LIMIT, OUTBOUND_WICLET_QUEUE_LIMIT, SECURE_SYSTEM_MESSAGES from POLICY where lower(POLICY_DESC) = ?";

	private static final String GET_POLICY = "select POLICY_ID, POLICY_DESC, ALLOW_PULL_WICA_REUPGRADE, ALLOW_DISCOVERY, ALLOW_PULL_PROVISIONING, ALLOW_SILENT_PUSH_PROVISIONING, ALLOW_WICLET_DELETE, INBOUND_WICLET_QUEUE_LIMIT, OUTBOUND_WICLET_QUEUE_LIMIT, SECURE_SYSTEM_MESSAGES from POLICY where POLICY_ID = ?";

	/**
	 * Column order here is the order in which createPolicy binds parameters 1 to 10.
	 */
	private static final String CREATE_POLICY = "insert into POLICY (POLICY_ID, POLICY_DESC, ALLOW_PULL_WICA_REUPGRADE, ALLOW_DISCOVERY, ALLOW_PULL_PROVISIONING, ALLOW_SILENT_PUSH_PROVISIONING, ALLOW_WICLET_DELETE, INBOUND_WICLET_QUEUE_LIMIT, OUTBOUND_WICLET_QUEUE_LIMIT, SECURE_SYSTEM_MESSAGES) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String DELETE_POLICY = "delete from POLICY where POLICY_ID = ?";

	/**
	 * POLICY_ID is the last parameter (10), so createOrUpdatePolicy binds each field one position
	 * lower than createPolicy does.
	 */
	private static final String UPDATE_POLICY = "update POLICY set POLICY_DESC = ?, ALLOW_PULL_WICA_REUPGRADE = ?, ALLOW_DISCOVERY = ?, ALLOW_PULL_PROVISIONING = ?, ALLOW_SILENT_PUSH_PROVISIONING = ?, ALLOW_WICLET_DELETE=?, INBOUND_WICLET_QUEUE_LIMIT=?, OUTBOUND_WICLET_QUEUE_LIMIT=?, SECURE_SYSTEM_MESSAGES=?  where POLICY_ID = ?";

	private static final String UPDATE_SERVER_SETTING = "update server set VALUE = ? where upper(NAME) = ?";

	/**
	 * NAME is upper-cased in SQL, so ServerSettings always receives upper-case keys.
	 */
	private static final String GET_SERVER_SETTINGS = "select upper(NAME) as UPPER_NAME, VALUE from server";
	
	private static final String GET_SERVER_ID = "select VALUE from SERVER where NAME='SERVER_ID'";

	/**
	 * Inserts rather than updates, so this is what creates the SERVER_ID row that getServerId
	 * reads.
	 */
	private static final String SET_SERVER_ID = "insert into SERVER (NAME,VALUE) values ('SERVER_ID', ?)";
	
	private static final String UPDATE_SERVER_VERSION = "update server set VALUE = ? where NAME='SERVER_VER'";

	/**
	 * Looks up one policy by primary key; an empty result becomes AdminPolicyNotFoundException
	 * rather than a null return.
	 */
	public ClientAdminPolicy getPolicy(long policyID) throws SQLException, AdminPolicyNotFoundException {
	    Connection conn = null;
	    PreparedStatement pStmt = null;
	    try {
	    	conn = getConnection();
			pStmt = conn.prepareStatement(GET_POLICY);
			pStmt.setLong(1, policyID);
			
			List list = getPolicies(pStmt);
			
			if (list.size() > 0) {
				return (ClientAdminPolicy) list.get(0);
			}
			
			throw new AdminPolicyNotFoundException(policyID);
		}
        finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
	}
	
	/**
	 * Matches case-insensitively by lowering both the column and the argument, so policyDesc must
	 * be non-null. With no ORDER BY, if several rows share a description, whichever row the
	 * database returns first wins.
	 */
	public ClientAdminPolicy getPolicyByDesc(String policyDesc) throws SQLException, AdminPolicyNotFoundException {
	    Connection conn = null;
	    PreparedStatement pStmt = null;
	    try {
	    	conn = getConnection();
	    	pStmt = conn.prepareStatement(GET_POLICY_BY_DESC);
	    	pStmt.setString(1, policyDesc.toLowerCase());
	    	
	    	List list = getPolicies(pStmt);
	    	
	    	if (list.size() > 0) {
				return (ClientAdminPolicy) list.get(0);
	    	}
	    	
			throw new AdminPolicyNotFoundException(policyDesc);
        }
        finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        } 		
	}
	
	/**
	 * Returns an empty list, never null, when the table has no rows.
	 */
	public List findAllPolicies() throws SQLException {
	    Connection conn = null;
	    PreparedStatement pStmt = null;
		try {
		    conn = getConnection();
			pStmt = conn.prepareStatement(FIND_ALL_POLICIES);
			
			return getPolicies(pStmt);
		}
		finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);	    
		}
	}
	
	/**
	 * Uses the caller's connection and leaves it open, so the insert joins the transaction
	 * createOrUpdatePolicy has started.
	 */
	private void createPolicy(Connection conn, ClientAdminPolicy policy) throws SQLException {
		PreparedStatement pStmt = null;
		try {
			pStmt = conn.prepareStatement(CREATE_POLICY);
			pStmt.setLong(1, policy.getID());
			pStmt.setString(2, policy.getName());
			pStmt.setBoolean(3, policy.isAllowPullWICAREUpgrade());
			pStmt.setBoolean(4, policy.isAllowDiscovery());
            // pull provisioning in bits 0-1, external access in bits 2-3, multi-domain in bit 4
            int bits = policy.getAllowPullProvisioning() + (policy.getAllowExternalAccess() << 2);
            // Example: pull provisioning 2, external access 1 and multi-domain on give 2 + (1 <<
            // 2) = 6, then 6 | 16 = 22. Each two-bit value must stay within 0-3 or it spills into
            // the next field and reads back differently.
            if (policy.isAllowMultiDomain())
            {
                bits |= ALLOW_MULTIPLE_DOMAIN_BIT;
            }
			pStmt.setInt(5, bits);
			pStmt.setBoolean(6, policy.isAllowSilentPushProvisioning());
			pStmt.setBoolean(7, policy.isAllowWicletDelete());
			pStmt.setInt(8, policy.getInboundWicletQueueLimit());
			pStmt.setInt(9, policy.getOutboundWicletQueueLimit());
			pStmt.setBoolean(10, policy.isSecureSystemMessages());
			pStmt.executeUpdate();
		}
        finally {
            JdbcManager.closeStatement(pStmt);
        }		
	}
	
	/**
	 * Upsert: updates by id first, and if no row changed, inserts on the same connection, then
	 * commits both as one unit. A null policy is ignored.
	 */
	public void createOrUpdatePolicy(ClientAdminPolicy policy) throws AdminPolicyNotFoundException, SQLException {
	    if(policy == null){
	        return;
	    }
	    
	    Connection conn = null;
	    PreparedStatement pStmt = null;
	    boolean autoCommit = true;
		try {
		    conn = getConnection();
		    // Remembers the original auto-commit mode so the finally block can restore it before
		    // the connection is closed.
		    autoCommit = conn.getAutoCommit();
		    conn.setAutoCommit(false);
			pStmt = conn.prepareStatement(UPDATE_POLICY);
			pStmt.setString(1, policy.getName());
			pStmt.setBoolean(2, policy.isAllowPullWICAREUpgrade());
			pStmt.setBoolean(3, policy.isAllowDiscovery());
            int bits = policy.getAllowPullProvisioning() + (policy.getAllowExternalAccess() << 2);
            if (policy.isAllowMultiDomain())
            {
                bits |= ALLOW_MULTIPLE_DOMAIN_BIT;
            }
			pStmt.setInt(4, bits);
			pStmt.setBoolean(5, policy.isAllowSilentPushProvisioning());
			pStmt.setBoolean(6, policy.isAllowWicletDelete());
			pStmt.setInt(7, policy.getInboundWicletQueueLimit());
			pStmt.setInt(8, policy.getOutboundWicletQueueLimit());
			pStmt.setBoolean(9, policy.isSecureSystemMessages());
			pStmt.setLong(10, policy.getID());
			// Zero rows updated means no policy with this id exists, which is what selects the
			// insert path.
			if (pStmt.executeUpdate() < 1) {
				createPolicy(conn, policy);
			}

			conn.commit();
		}
		catch (SQLException e) {
		    if (conn != null) {
		        // Rollback undoes a partial update or insert; conn is null only if getConnection
		        // itself failed.
		        conn.rollback();
		    }
		    throw e;
		}
        finally {
            if (conn != null) {
                conn.setAutoCommit(autoCommit);
            }
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);	    
        }		
	}
	
	/**
	 * Deleting an id that does not exist changes no rows and raises nothing.
	 */
	public void removePolicy(long policyID) throws SQLException {
	    Connection conn = null;
	    PreparedStatement pStmt = null;
		try {
		    conn = getConnection();
			pStmt = conn.prepareStatement(DELETE_POLICY);
			pStmt.setLong(1, policyID);
			pStmt.executeUpdate();
		}
        finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);	    
        }		
	}

	/**
	 * Shared row mapper for all policy queries. It executes the caller's statement but closes only
	 * the result set, leaving the statement to the caller's finally block.
	 */
	private List getPolicies(PreparedStatement stmt) throws SQLException
	{
	    ResultSet rs = null;
	    List list = new ArrayList();
	    try {
		    rs = stmt.executeQuery();
		    while (rs.next()) {
		        ClientAdminPolicy p = new ClientAdminPolicy();
		        p.setID(rs.getLong(1));
		        p.setName(rs.getString(2));
		        p.setAllowPullWICAREUpgrade(rs.getBoolean(3));
		        p.setAllowDiscovery(rs.getBoolean(4));
                int bits = rs.getInt(5);

                p.setAllowPullProvisioning(bits & ALLOW_PULL_PROVISIONING_BITS);
                
                // Decoding 22: 22 & 3 = 2 for pull provisioning, (22 & 12) >> 2 = 1 for external
                // access, and 22 & 16 = 16, which is above zero, so multi-domain is true.
                p.setAllowExternalAccess((bits & ALLOW_EXTERNAL_ACCESS_BITS) >> 2);
                
                if ((bits & ALLOW_MULTIPLE_DOMAIN_BIT) > 0)
                {
                    p.setAllowMultiDomain(true);
                }
                else {
                    p.setAllowMultiDomain(false);
                }
                
		        p.setAllowSilentPushProvisioning(rs.getBoolean(6));
		        p.setAllowWicletDelete(rs.getBoolean(7));
                p.setInboundWicletQueueLimit(rs.getInt(8));
		        p.setOutboundWicletQueueLimit(rs.getInt(9));
				p.setSecureSystemMessages(rs.getBoolean(10));

		        list.add(p);
		    }
		    return list;
	    }
    	finally {
            JdbcManager.closeResultSet(rs);    	    
    	}		
	}

	/**
	 * Writes both flags as the strings "1" or "0" in one batch: allowSSLBackends under
	 * SECURITY_FLAGS and allowUnsignedApps under ALLOW_UNSIGNED_APPS. If a setting row is absent,
	 * its update matches nothing and no row is added.
	 */
	public void updateServerSettings(boolean allowUnsignedApps, boolean allowSSLBackends) throws SQLException
	{
	    PreparedStatement pStmt = null;
	    Connection conn = null;

		try {
		    conn = getConnection();
			pStmt = conn.prepareStatement(UPDATE_SERVER_SETTING);
			
			pStmt.setString(1, allowSSLBackends ? "1" : "0");
			pStmt.setString(2, SECURITY_FLAGS_NAME);
			// addBatch records the current parameters, so the same statement can be rebound for
			// the second setting.
			pStmt.addBatch();
			
			pStmt.setString(1, allowUnsignedApps ? "1" : "0");
			pStmt.setString(2, ALLOW_UNSIGNED_APPS_NAME);
			pStmt.addBatch();
			
			pStmt.executeBatch();
		}
        finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);	    
        }				
	}
	
	/**
	 * Loads every SERVER row into a fresh ServerSettings keyed by upper-cased name; which names it
	 * keeps is decided by ServerSettings.set.
	 */
	public ServerSettings getServerSettings() throws SQLException
	{
	    PreparedStatement pStmt = null;	    
	    Connection conn = null;
	    ResultSet rs = null;
		try {
		    conn = getConnection();
			pStmt = conn.prepareStatement(GET_SERVER_SETTINGS);
			rs = pStmt.executeQuery();
			
			ServerSettings settings = new ServerSettings();
			while (rs.next())
			{
			    // The key arrives upper-cased through the UPPER_NAME alias, and the value is
			    // passed on as a string, possibly null.
			    String name = rs.getString(1);
			    String value = rs.getString(2);
			    
			    settings.set(name, value);
			}
			return settings;
		}
        finally {
            JdbcManager.closeResultSet(rs);    	    
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);	    
        }					
	}	
	/**
	 * Single source of connections for every method. An AGException from JdbcManager is rethrown
	 * as a SQLException carrying only its message, so callers handle one exception type.
	 */
	private Connection getConnection() throws SQLException {
        try {
            return JdbcManager.getInstance().getConnection();
        } catch (AGException e) {
            throw new SQLException(e.getMessage());
        }
    }

	/**
	 * Reads the SERVER_ID row and throws SQLNullException when it is missing instead of returning
	 * a default id; setServerId is what creates that row.
	 */
	public long getServerId() throws SQLException {
        Connection conn 		= null;
        PreparedStatement stmt 	= null;
        ResultSet rs			= null;
        
        long id = -1;

        try {
            conn = getConnection();
        	stmt = conn.prepareStatement(GET_SERVER_ID);
            rs = stmt.executeQuery();
            if (!rs.next())
            {
            	throw new SQLNullException();
            }
            id = rs.getLong(1);
        } finally {
            JdbcManager.closeResultSet(rs);    	    
            JdbcManager.closeStatement(stmt);
            JdbcManager.closeConnection(conn);
        }
        return id;
	}
	
	public void setServerId(long id) throws SQLException
	{
        PreparedStatement pStmt = null;
        Connection conn = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(SET_SERVER_ID);
            pStmt.setLong(1, id);
            pStmt.executeUpdate();
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }											
	}

	/**
	 * Updates only an existing SERVER_VER row; if none exists, nothing is written.
	 */
	public void setServerVersion(String serverVersion) throws SQLException
	{
        PreparedStatement pStmt = null;
        Connection conn = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(UPDATE_SERVER_VERSION);
            pStmt.setString(1, serverVersion);
            pStmt.executeUpdate();
        }
        finally {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }											
	}
	
	/**
	 * Resets the RELOAD_MAPPING setting to "0" through the shared case-insensitive setting update.
	 */
	public void clearReloadMapping() throws SQLException
	{
	    PreparedStatement pStmt = null;
	    Connection conn = null;
	    
		try
		{
		    conn = getConnection();
			pStmt = conn.prepareStatement(UPDATE_SERVER_SETTING);
			
			pStmt.setString(1, "0");
			pStmt.setString(2, RELOAD_MAPPING);
			
			pStmt.executeUpdate();
		}
        finally
        {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);	    
        }				
	}
	
	/**
	 * Stores PI_USERNAME and PI_PASSWORD in one batch. A null or whitespace-only username stores
	 * SQL NULL for both, so a password is never kept without a username; otherwise the username is
	 * stored as given, untrimmed.
	 */
	public void updateCentralPushInitiatorServerSettings(String username, String password) throws SQLException
	{
	    PreparedStatement pStmt = null;
	    Connection conn = null;
		try
		{
		    conn = getConnection();
			pStmt = conn.prepareStatement(UPDATE_SERVER_SETTING);
			
			boolean usernameEmpty = false;
			if(username != null && username.trim().length() >= 1){
				pStmt.setString(1, username);
			} else {
			    pStmt.setNull(1, Types.VARCHAR);
			    usernameEmpty = true;
			}
			pStmt.setString(2, PI_USERNAME);
			pStmt.addBatch();
			
			// If the username was empty, make sure we set the password to null as well.
			if(usernameEmpty) {
			    pStmt.setNull(1, Types.VARCHAR);
			} else {
			    pStmt.setString(1, password);
			}
			
			pStmt.setString(2, PI_PASSWORD);
			pStmt.addBatch();
			
			pStmt.executeBatch();
		}
        finally
        {
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);	    
        }				
	}		
}
