/*
 * Stores the list of content server (MDS) entries in the MDS table over JDBC and maps every
 * database, connection or ID failure to CSConfigException with CS_DEPOT_ERROR. addOrUpdateCS and
 * setAllCSs each run one manual transaction. Each first updates every row's WLOCK column, then
 * does its existence check and update, or its delete and insert, and then commits. On any failure
 * they roll back and restore the connection's original auto-commit mode. New rows get IDs from one
 * IDSequencer created per instance. findAll turns the rows back into MDS objects, and the two
 * private helpers bind statement parameters in the column order the SQL strings expect.
 */
package net.rim.wica.ag.services.cs.depot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.id.IDException;
import net.rim.wica.ag.base.id.IDFactory;
import net.rim.wica.ag.base.id.IDRealm;
import net.rim.wica.ag.base.id.IDSequencer;
import net.rim.wica.ag.base.jdbc.JdbcException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cs.CSConfigException;
import net.rim.wica.ag.services.cs.MDS;

import org.apache.commons.logging.Log;

/**
 * This class is responsible for manipulating the Content Server list in the database.
 */
public class CSDepot
{
	private static final Log LOGGER = LogFactory.getLog(CSDepot.class);

	// Configuration key and bounds for the smallest recommended CS size.
    private static final String SMALLEST_CS_SIZE_VALUE = "minimal_recommended_cs_size";
    private static final int DEFAULT_SMALLEST_CS_SIZE = 2;
    private static final int MIN_SMALLEST_CS_SIZE = 2;
    private static final int MAX_SMALLEST_CS_SIZE = 10;
    /**
     * Read once when the class loads; the key, a default of 2 and bounds of 2 and 10 go to
     * ConfigManagerUtil, and the result is only used to decide whether addOrUpdateCS logs a
     * warning.
     */
    private static final int SMALLEST_CS_SIZE = ConfigManagerUtil.getPropertyAsInt(
    		CSDepot.class,
		    SMALLEST_CS_SIZE_VALUE,
		    DEFAULT_SMALLEST_CS_SIZE,
		    MIN_SMALLEST_CS_SIZE,
		    MAX_SMALLEST_CS_SIZE
	        );

	/**
	 * The eight placeholders are filled by insertCsEntry in exactly this column order; changing
	 * the order here means changing it there too.
	 */
	private static String CREATE_CS = "insert into MDS (MDS_ID, URL, USER_NAME, CREDENTIAL, MAX_LENGTH, FLAGS, IS_PUSH, CANONICAL_NAME) values (?, ?, ?, ?, ?, ?, ?, ?)";

	private static String FIND_ALL_CS = "select MDS_ID, URL, USER_NAME, CREDENTIAL, MAX_LENGTH, IS_PUSH, CANONICAL_NAME from MDS ";
	
	/**
	 * Rows with a negative MDS_ID are never loaded here, and DELETE_ALL leaves them in place as
	 * well.
	 */
	private static String LOAD_ALL_CS = FIND_ALL_CS
		+ " where MDS_ID >= 0";

	private static String DELETE_CS = "delete from MDS where CANONICAL_NAME = ?";
	
	/**
	 * The canonical name is the WHERE key and is never itself rewritten, so an entry's identity
	 * for updates and deletes is its canonical name, not MDS_ID.
	 */
	private static String UPDATE_CS = "update MDS set URL = ?, USER_NAME = ?, CREDENTIAL = ?, MAX_LENGTH = ?, IS_PUSH = ? where CANONICAL_NAME = ?";

	private static String COUNT_CS = "select COUNT(*) from MDS where CANONICAL_NAME = ?";
	
	private static String DELETE_ALL = "delete from MDS where MDS_ID >= 0";
	
	// This is to lock the MDS table from outside reads.
	private static String LOCK_TABLE = "update MDS set WLOCK = 0";

    /**
     * Shared by addOrUpdateCS and setAllCSs; every inserted row takes a fresh value from it.
     */
    private IDSequencer _idSequencer;

    /**
     * Constructor.
     */
    public CSDepot()
    {
        // create an ID sequencer for MDS/CS
        _idSequencer = IDFactory.getInstance().createSequenceID(IDRealm.MDSCS);
    }

    /**
     * Delete the entries with the given canonical name.
     * 
     * @param csName CS's canonical name
     * @throws CSConfigException
     */
    public void deleteCS(
        final String csName)
    throws CSConfigException
    {
        // Runs in the connection's current auto-commit mode without its own transaction; every row
        // with that canonical name is removed, and none matching is not an error.
        Connection conn = null;
        PreparedStatement pStmt = null;
        try
        {
            conn = JdbcManager.getInstance().getConnection();
            pStmt = conn.prepareStatement(DELETE_CS);
            pStmt.setString(1, csName);
            pStmt.executeUpdate();
        }
        catch (SQLException ex)
        {
            throw new CSConfigException(ErrorCode.CS_DEPOT_ERROR, ex);
        }
        catch (JdbcException ex)
        {
            throw new CSConfigException(ErrorCode.CS_DEPOT_ERROR, ex);
        }
        finally
        {
            // The JdbcManager close helpers run on every path, including when getConnection failed
            // and pStmt and conn are still null.
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * If there is no entry with the given canonical name, then the content server will
     * be added. Otherwise, update the content server.
     *
     * @param url CS's URL
     * @param username CS's username
     * @param passwd CS's password
     * @param maxLen CS's max length.
     * @param isPush indicate whether CS supports push
     * @param canonicalName CS's canonical name
     * @throws CSConfigException 
     */
    public void addOrUpdateCS(
        final String url,
        final String username,
        final String passwd,
        final int maxLen,
        final boolean isPush,
        final String canonicalName)
    throws CSConfigException
    {
    	// A size below the configured minimum is only logged as a warning with URL, name, minimum
    	// and value; the entry is still stored.
    	if (maxLen < SMALLEST_CS_SIZE)
    	{
    		LogMessage message = LogUtil.createLogMessage(ErrorCode.CS_INVALID_LENGTH, ErrorCode.CS_INVALID_LENGTH);
    		message.addParm(ErrorCode.PARM_CS_URL, url);
    		message.addParm(ErrorCode.PARM_CS_CANONICAL_NAME, canonicalName);
    		message.addParm(ErrorCode.PARM_SIZE, SMALLEST_CS_SIZE);
    		message.addParm(ErrorCode.PARM_VALUE, maxLen);
    		LOGGER.warn(message);
    	}
    	
        // Lock the table within the transaction, then find out whether this CS entry exists in the database.
    	Connection conn = null;
    	PreparedStatement lockTableStatement = null;
    	PreparedStatement queryStatement = null;
    	PreparedStatement insertStatement = null;
    	PreparedStatement updateStatement = null;
        ResultSet rs = null;
        // Kept as a Boolean so that null means the original mode was never read, and the finally
        // block then skips restoring it.
        Boolean autoCommit = null;
        try 
        {
            conn = JdbcManager.getInstance().getConnection();
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            
            lockTableStatement = conn.prepareStatement(LOCK_TABLE);
            // Updating every row inside the open transaction makes the database hold write locks
            // on them until commit or rollback, so a concurrent addOrUpdateCS or setAllCSs waits
            // instead of racing the count-then-insert below.
            lockTableStatement.executeUpdate();
            
            queryStatement = conn.prepareStatement(COUNT_CS);
            queryStatement.setString(1, canonicalName);
            rs = queryStatement.executeQuery();
            // A count above zero means an entry with this canonical name exists and is updated in
            // place; zero, or no result row, leads to an insert with a new ID.
            if (rs.next() && rs.getInt(1) != 0)
            {                        
                updateStatement = conn.prepareStatement(UPDATE_CS);
                updateCsEntry(url, canonicalName, username, passwd, maxLen, isPush, updateStatement);
                updateStatement.executeUpdate();
            }
            else
            {
            	// The ID is taken only on the insert path; an IDException here is caught below and
            	// rolls back the transaction.
            	long id = _idSequencer.next();
            	insertStatement = conn.prepareStatement(CREATE_CS);
		        insertCsEntry(url, canonicalName, username, passwd, maxLen, isPush, id, insertStatement);
		        insertStatement.executeUpdate();
            }
            // everything is successful. Commit
            conn.commit();
        }
        catch (SQLException ex) 
        {
            // Each failure path rolls back first and ignores a failing rollback, so the original
            // exception is the one reported; checked ones are wrapped as CS_DEPOT_ERROR.
            if (conn != null)
            {
                try 
                {
                    conn.rollback();
                }
                catch (SQLException re) 
                {
                    // ignore
                }
            }   
            throw new CSConfigException(ErrorCode.CS_DEPOT_ERROR, ex);
        }
        catch (JdbcException ex) 
        {
            if (conn != null)
            {
                try 
                {
                    conn.rollback();
                }
                catch (SQLException re) 
                {
                    // ignore
                }
            }   
            throw new CSConfigException(ErrorCode.CS_DEPOT_ERROR, ex);
        }
        catch (IDException ex) 
        {
            if (conn != null)
            {
                try
                {
                    conn.rollback();
                }
                catch (SQLException re) 
                {
                    // ignore
                }
            }   
            throw new CSConfigException(ErrorCode.CS_DEPOT_ERROR, ex);
        }
        catch (RuntimeException e)
        {
            // Runtime exceptions and errors are rethrown unchanged after the rollback, so callers
            // see them as they were and not as CSConfigException.
            if (conn != null) 
            {
                try 
                {
                    conn.rollback();
                }
                catch (SQLException re) 
                {
                    // ignore
                }
            }
            throw e;
        }
        catch (Error e)
        {
            if (conn != null) 
            {
                try 
                {
                    conn.rollback();
                }
                catch (SQLException re) 
                {
                    // ignore
                }
            }
            throw e;
        }
        finally
        {
        	// Puts back the auto-commit mode the pooled connection had before this method changed
        	// it, before the connection is closed.
        	if (conn != null && autoCommit != null)
        	{
        		try
        		{
        			conn.setAutoCommit(autoCommit);
        		}
        		catch(SQLException e) 
        		{
        			// ignore
        		}
        	}
            // if any of the below operations fails, not much we can do
            if (rs != null)
            {
            	JdbcManager.closeResultSet(rs);
            }
            JdbcManager.closeStatement(lockTableStatement);
            JdbcManager.closeStatement(queryStatement);
            JdbcManager.closeStatement(insertStatement);
            JdbcManager.closeStatement(updateStatement);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Find all MDS configuration record from the table and construct MDS objects directly. 
     * 
     * @return result set of MDS configuration objects.
     * @throws CSConfigException 
     */
    public List<MDS> findAll() 
    throws CSConfigException
    {
    	Connection conn = null;
    	PreparedStatement pStmt = null;
        ResultSet rs = null;
        List<MDS> list = null;
        boolean isPush = false;
        // An empty table gives an empty list, not null; a failure before the list exists throws
        // instead of returning.
        long id = -1;

        try
        {    
        	conn = JdbcManager.getInstance().getConnection();
    		pStmt = conn.prepareStatement(LOAD_ALL_CS);
    		list = new ArrayList<MDS>();
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                id = rs.getLong(1);
                String url = rs.getString(2);
                String user = rs.getString(3);
                String password = rs.getString(4);
                int maxLength = rs.getInt(5);
                int centralPush = rs.getInt(6);
                isPush = false;
                // Any nonzero IS_PUSH value means central push, so 1 and 2 both map to true.
                if (centralPush != 0)
                {
                	isPush = true;
                }
                String canonicalName = rs.getString(7);
                // Every loaded entry is marked available, and MAX_LENGTH is passed on as stored in
                // the column.
                MDS mds = new MDS(id, url, canonicalName, user, password, maxLength, isPush, true);
                list.add(mds);
            }
            return list;
        }
        catch (SQLException ex)
        {
            throw new CSConfigException(ErrorCode.CS_DEPOT_ERROR, ex);
        }
        catch (JdbcException ex)
        {
            throw new CSConfigException(ErrorCode.CS_DEPOT_ERROR, ex);
        }
        finally
        {
        	if (rs != null)
        	{
        		JdbcManager.closeResultSet(rs);
        	}
            JdbcManager.closeStatement(pStmt);
            JdbcManager.closeConnection(conn);
        }
    }

    /**
     * Reset all the MDS entries in the table by removing all old ones first and then insert the new entries. 
     * 
     * @param list new MDS list
     * @throws CSConfigException
     */
    public void setAllCSs(
            final List<MDS> list)
        throws CSConfigException
    {

        // lock the table to isolate any other read.
        // After it is successfully deleted, reset the current cs list.
    	Connection conn = null;
    	PreparedStatement lockTableStatement = null;
        PreparedStatement deleteStatement = null;
        PreparedStatement insertStatement = null;
        ResultSet rs = null;
        Boolean autoCommit = null;
        try
        {
            conn = JdbcManager.getInstance().getConnection();
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            // Same row lock as addOrUpdateCS, taken before the delete so no other writer can add
            // rows between the delete and the inserts.
            lockTableStatement = conn.prepareStatement(LOCK_TABLE);
            lockTableStatement.executeUpdate();
            
            deleteStatement = conn.prepareStatement(DELETE_ALL);
            // Deleting before inserting makes the given list replace all rows with MDS_ID >= 0 in
            // one transaction; a later failure rolls the delete back too.
            deleteStatement.executeUpdate();
            
            // Insert each configured CS into the database
            insertStatement = conn.prepareStatement(CREATE_CS);
            for (MDS mds : list)
            {  
            	// Each entry gets a fresh ID from the sequencer; the list objects' own getCsID
            	// values are not written.
            	long id = _idSequencer.next();
	            insertCsEntry(mds.getURL(), mds.getCanonicalName(), mds.getUserName(), mds.getPassword(), 
	            		      mds.getMaxLength(), mds.isCentralPush(), id, insertStatement);
	            // Parameters are bound once per entry and queued; all inserts reach the database
	            // together in executeBatch.
	            insertStatement.addBatch();
            }
            insertStatement.executeBatch();

            // Nothing is visible to others until this commit, so readers see either the old list
            // or the whole new one.
            conn.commit();
        }
        catch (SQLException ex) 
        {
            if (conn != null)
            {
                try 
                {
                    conn.rollback();
                }
                catch (SQLException re) 
                {
                    // ignore
                }
            }   
            throw new CSConfigException(ErrorCode.CS_DEPOT_ERROR, ex);
        }
        catch (JdbcException ex) 
        {
            if (conn != null)
            {
                try 
                {
                    conn.rollback();
                }
                catch (SQLException re) 
                {
                    // ignore
                }
            }   
            throw new CSConfigException(ErrorCode.CS_DEPOT_ERROR, ex);
        }
        catch (IDException ex) 
        {
            if (conn != null)
            {
                try
                {
                    conn.rollback();
                }
                catch (SQLException re) 
                {
                    // ignore
                }
            }   
            throw new CSConfigException(ErrorCode.CS_DEPOT_ERROR, ex);
        }
        catch (RuntimeException e) 
        {
            if (conn != null) 
            {
                try 
                {
                    conn.rollback();
                }
                catch (SQLException re) 
                {
                    // ignore
                }
            }
            throw e;
        }
        catch (Error e) 
        {
            if (conn != null) 
            {
                try 
                {
                    conn.rollback();
                }
                catch (SQLException re) 
                {
                    // ignore
                }
            }
            throw e;
        }
        finally
        {
        	if (conn != null && autoCommit != null)
        	{
        		try
        		{
        			conn.setAutoCommit(autoCommit);
        		}
        		catch(SQLException e) 
        		{
        			// ignore
        		}
        	}
            // if any of the below operations fails, not much we can do
            if (rs != null)
            {
            	JdbcManager.closeResultSet(rs);
            }
            JdbcManager.closeStatement(lockTableStatement);
            JdbcManager.closeStatement(deleteStatement);
            JdbcManager.closeStatement(insertStatement);
            JdbcManager.closeConnection(conn);
        }
    }
    
    /**
     * Fill all the column values of the insert statement for a CS entry.
     * 
     * @param csURL
     * @param canonicalName
     * @param user
     * @param password
     * @param maxLen
     * @param isCentralPush
     * @param id
     * @param insertStatement
     * @throws SQLException 
     */
    private void insertCsEntry(
            final String csURL,
            final String canonicalName,
            final String user,
            final String password,
            final int maxLen,
            final boolean isCentralPush,
            final long id,
            final PreparedStatement insertStatement) throws SQLException
    {
          // Parameter indexes follow CREATE_CS: ID, URL, user, credential, length, flags, push,
          // canonical name.
          insertStatement.setLong(1, id);
          insertStatement.setString(2, csURL);
          insertStatement.setString(3, user);
          insertStatement.setString(4, password);
          // The stored length is maxLen times 1024, so a maxLen of 2 is written as 2048.
          insertStatement.setInt(5, maxLen * 1024);
          // not used
          int flags = 0;
          insertStatement.setInt(6, flags);
          // set push information
          if (isCentralPush)
          {
              // The push flag is stored as an int: 1 for central push, 0 otherwise, which findAll
              // reads back as nonzero or zero.
              insertStatement.setInt(7, 1);
          }
          else
          {
              insertStatement.setInt(7, 0);
          }
          insertStatement.setString(8, canonicalName);
    }
    
    /**
     * Fill in all the values of the update statement for a CS entry.
     * 
     * @param url
     * @param canonicalName
     * @param username
     * @param password
     * @param maxLen
     * @param centralPush
     * @param updateStatement
     * @throws SQLException
     */
    private void updateCsEntry(
            final String url,
            final String canonicalName,
            final String username,
            final String password,
            final int maxLen,
            final boolean centralPush,
            final PreparedStatement updateStatement) throws SQLException
    {
    	updateStatement.setString(1, url);
        updateStatement.setString(2, username);
        updateStatement.setString(3, password);
        // Scaled by 1024 the same way as on insert, so an updated row and a new row with the same
        // maxLen store the same value.
        updateStatement.setInt(4, maxLen * 1024);
        if (centralPush)
        {
        	updateStatement.setInt(5, 1);
        }
        else
        {
        	updateStatement.setInt(5, 0);
        }
        // Bound last because the canonical name is the WHERE parameter of UPDATE_CS, after the
        // five SET values.
        updateStatement.setString(6, canonicalName);
    }
}
