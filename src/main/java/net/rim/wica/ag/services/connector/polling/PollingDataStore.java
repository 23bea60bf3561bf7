/*
 * Keeps each application's next polling time in the POLLING_APP table so that several gateway
 * nodes share one schedule. Every method opens its own connection from JdbcManager and closes it
 * in finally. createPollingApp inserts a row or resets an existing one, and getNextPollingTime
 * reads it. updatePollingTime moves the time forward with a compare-and-set on the DUMMY counter.
 */
package net.rim.wica.ag.services.connector.polling;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.jdbc.JdbcManager;

/**
 * Class used as a datastore for the polling engine.
 * The next polling time is updated only if the DUMMY column still holds the
 * value read before, so only one instance wins each polling round.
 */

public class PollingDataStore {

  private static final String SELECT_NEXT_POLLING_TIME =
    "select NEXT_POLLING_TIME from POLLING_APP where APP_ID = ?";

  private static final String SELECT_DUMMY =
    "select DUMMY from POLLING_APP where APP_ID = ?";

  private static final String UPDATE_POLLING_TIME =
    "update POLLING_APP set NEXT_POLLING_TIME = ? , DUMMY = ? where APP_ID = ? AND DUMMY = ?";

  /**
   * Despite its name this statement is an update; a nonzero row count tells createPollingApp the
   * row already exists.
   */
  private static final String CHECK_POLLING_EXISTANCE =
    "update POLLING_APP set NEXT_POLLING_TIME = ? where APP_ID = ? ";

  /**
   * New rows start with DUMMY set to 1.
   */
  private static final String CREATE_POLLING_APP =
    "insert into POLLING_APP (APP_ID, NEXT_POLLING_TIME, DUMMY) values (?, ?, 1)";

  private static final String REMOVE_POLLING_APP =
    "delete from POLLING_APP where APP_ID = ?";


  /**
   * Returns null when the application has no row; PollingEngine takes that as a reason to stop
   * polling the app.
   */
  Timestamp getNextPollingTime(long applicationId) throws SQLException {
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    Timestamp pollTime = null;
    try {
      conn = getConnection(); 
      pStmt = conn.prepareStatement(SELECT_NEXT_POLLING_TIME);
      pStmt.setLong(1, applicationId);  
      rs = pStmt.executeQuery();
      if(rs.next()) {
        pollTime = rs.getTimestamp(1);
      }
    }
    finally {
      JdbcManager.closeResultSet(rs);
      JdbcManager.closeStatement(pStmt);
      JdbcManager.closeConnection(conn);
    }
    return pollTime;
  }

  boolean updatePollingTime(long applicationId, long interval) 
    throws SQLException {
    Connection conn = null;
    PreparedStatement pStmt1 = null;
    ResultSet rs = null;
    PreparedStatement pStmt2 = null;
    boolean updateSuccess = false;
    try {
      conn = getConnection();
      pStmt1 = conn.prepareStatement(SELECT_DUMMY);
      pStmt2 = conn.prepareStatement(UPDATE_POLLING_TIME);
      pStmt1.setLong(1, applicationId);
      rs = pStmt1.executeQuery();
      int dummy = 0;
      int nextDummy = 1;
      if(rs.next()) {
        dummy = rs.getInt(1);
        nextDummy = dummy + 1;
        // Reset the dummy int value is it is at
        // integer max
        if(dummy == Integer.MAX_VALUE) {
          nextDummy = 0;
        }
      }
      // The new time is counted from now, not from the previously stored time; an interval of 3600
      // puts it one hour after this call.
      long nextPollTime = System.currentTimeMillis() + interval * 1000;
      Timestamp pollTime = new Timestamp(nextPollTime);
      pStmt2.setTimestamp(1, pollTime);
      // The update matches only if DUMMY still equals the value read above. A node that read the
      // same value but updates second gets zero rows and returns false.
      pStmt2.setInt(2, nextDummy);
      pStmt2.setLong(3, applicationId);
      pStmt2.setInt(4, dummy);
      int row = pStmt2.executeUpdate();
      // Also false when the application has no row, since nothing matches.
      if (row > 0) {
        updateSuccess = true;
      }
    }
    finally {
      JdbcManager.closeResultSet(rs);
      JdbcManager.closeStatement(pStmt1);
      JdbcManager.closeStatement(pStmt2);
      JdbcManager.closeConnection(conn);
    }
    return updateSuccess;
  }

  /**
   * creates a polling app and returns true if app is created else
   * returns false
   */
  public boolean createPollingApp(long applicationId, 
      long interval) throws SQLException{
    long nextPollTime = System.currentTimeMillis() + interval * 1000;
    Timestamp pollTime = new Timestamp(nextPollTime);
    Connection conn = null;
    PreparedStatement pStmt = null;
    boolean autoCommit = true; // save original state of auto-commit
    boolean ret = true;
    try {
      conn = getConnection();
      //update within a transaction
      autoCommit = conn.getAutoCommit();
      conn.setAutoCommit(false);
      pStmt = conn.prepareStatement(CHECK_POLLING_EXISTANCE);
      pStmt.setTimestamp(1, pollTime);
      pStmt.setLong(2, applicationId);
      if (pStmt.executeUpdate() > 0) {
        // An existing row gets its next polling time reset to now plus interval, and false tells
        // the caller that no new row was created.
        ret = false;
      } else {
        pStmt.close();
        pStmt = conn.prepareStatement(CREATE_POLLING_APP);
        pStmt.setLong(1, applicationId);
        pStmt.setTimestamp(2, pollTime);  
        pStmt.executeUpdate();  
      }
      conn.commit();
    } catch (SQLException se) {
        try {
          conn.rollback();
        } catch (Exception ex) {}
        throw se;
    }
    finally {
      JdbcManager.closeStatement(pStmt);
      try {
        conn.setAutoCommit(autoCommit);
      } catch (Exception ex) {}
      JdbcManager.closeConnection(conn);
    }
    return ret;
  }

  public void removePollingApp (long applicationId)
    throws SQLException{
    Connection conn = null;
    PreparedStatement pStmt = null;
    try {
      conn = getConnection();
      pStmt = conn.prepareStatement(REMOVE_POLLING_APP);
      pStmt.setLong(1, applicationId);
      pStmt.executeUpdate();  
    }
    finally {
      JdbcManager.closeStatement(pStmt);
      JdbcManager.closeConnection(conn);
    }
  }

  private Connection getConnection() throws SQLException {
    Connection conn;
    try {
      conn =  JdbcManager.getInstance().getConnection();
    } catch (AGException e) {
        // Keeps the data store's methods to a single checked exception type; only the message of
        // the original error is carried over.
        throw new SQLException(e.getMessage());
    }
    return conn;
  }

}
