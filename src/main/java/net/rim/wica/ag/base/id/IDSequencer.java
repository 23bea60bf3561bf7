/*
 * Generates increasing long ids for one realm by reserving a block from the ID table and handing
 * out values from memory until the block runs out. next is synchronized, so one sequencer serves
 * many threads without duplicates, and separate processes get disjoint blocks because each
 * reservation moves the stored LAST_VALUE forward by the block size.
 */
package net.rim.wica.ag.base.id;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.wica.ag.base.jdbc.JdbcException;
import net.rim.wica.ag.base.jdbc.JdbcManager;

/**
 * This class is responsible for generating sequentially increasing long values for a particular realm.
 */
public class IDSequencer
{
  private final static String GET = "select LAST_VALUE from ID where REALM_NAME = ?";
  private final static String CREATE = "insert into ID (REALM_NAME, LAST_VALUE) values (?, ?)";
  private final static String INCREMENT = "update ID set LAST_VALUE = ((select LAST_VALUE from ID where REALM_NAME = ?) + ?) where REALM_NAME = ?";

  private final JdbcManager _jdbc = JdbcManager.getInstance();

  private final IDRealm _idRealm;
  private final int _blockSize;

  /**
   * _id is the next value to return and _limit is one past the last reserved; both start at 0, so
   * the first call to next always reserves a block.
   */
  private long _id;
  private long _limit;

  public IDSequencer(IDRealm idRealm, int blockSize)
  {
    _idRealm = idRealm;
    _blockSize = blockSize;
  }

  public synchronized long next() throws IDException
  {
    // Equality marks an exhausted block; ids inside a block are handed out without touching the
    // database.
    if (_id == _limit)
    {
      reserveBlock();
    }

    return _id++;
  }

  // This method atomically updates or creates the sequence row for the
  // particular realm by reserving a block of ids. If a row does
  // already exist for the realm the LAST_VALUE of the row is incremented by
  // the block size. The new LAST_VALUE represents the limit, and hence the row is implicitly locked
  // for the duration of the transactions and cannot be updated by other agents.
  // On the other hand, if a row does not exist, an insert statement is used
  // to create one.
  // Once the update or insert succeeded, the new start value and limit are stored.
  // On failure the transaction is rolled back.
  private void reserveBlock() throws IDException
  {
    PreparedStatement incrementStatement = null;
    PreparedStatement createStatement = null;
    PreparedStatement getStatement = null;
    ResultSet rs = null;

    Connection connection = null;

    Boolean autoCommit = null;

    try
    {
      connection = _jdbc.getConnection();

      // The original auto-commit mode is saved so the finally block can restore it before the
      // connection is closed; it stays null if getConnection fails, which skips that restore.
      autoCommit = connection.getAutoCommit();
      connection.setAutoCommit(false);

      incrementStatement = connection.prepareStatement(INCREMENT);
      incrementStatement.setString(1, _idRealm.getId());
      incrementStatement.setInt(2, _blockSize);
      incrementStatement.setString(3, _idRealm.getId());

      // Zero rows updated means the realm has no row yet, which sends control to the insert path.
      int numRowsUpdated = incrementStatement.executeUpdate();

      boolean recordExists = (numRowsUpdated > 0);

      if (recordExists)
      {
        getStatement = connection.prepareStatement(GET);
        getStatement.setString(1, _idRealm.getId());
        rs = getStatement.executeQuery();

        if (rs.next())
        {
          long limit = rs.getLong(1);

          // The row now holds the new limit, so the block is the blockSize values just below it:
          // LAST_VALUE 1000 with a block of 500 becomes 1500, giving ids 1000 to 1499.
          _id = limit - _blockSize;
          _limit = limit;
        }
        else
        {
          throw new IDException();
        }
      }
      else
      {
        createStatement = connection.prepareStatement(CREATE);
        createStatement.setString(1, _idRealm.getId());
        createStatement.setInt(2, _blockSize);

        int numRowsInserted = createStatement.executeUpdate();

        if (numRowsInserted > 0)
        {
          // A new row stores blockSize as LAST_VALUE, so the first block is 0 to blockSize-1 and
          // the next reservation starts at blockSize.
          _id = 0;
          _limit = _blockSize;
        }
        else
        {
          throw new IDException();
        }
      }
      
      connection.commit();
    }
    catch(SQLException e)
    {
      if (connection != null)
      {
        try
        {
          // Rollback errors are swallowed so that the original failure is the one rethrown.
          connection.rollback();
        }
        catch(SQLException re)
        {
        }
      }
      
      throw new IDException(e);
    }
    catch(JdbcException e)
    {
      if (connection != null)
      {
        try
        {
          connection.rollback();
        }
        catch(SQLException re)
        {
        }
      }
      
      throw new IDException(e);
    }
    catch(RuntimeException e)
    {
      if (connection != null)
      {
        try
        {
          connection.rollback();
        }
        catch(SQLException re)
        {
        }
      }

      throw e;
    }
    catch(Error e)
    {
      if (connection != null)
      {
        try
        {
          connection.rollback();
        }
        catch(SQLException re)
        {
        }
      }

      throw e;
    }
    finally
    {
      if (connection != null && autoCommit != null)
      {
        try
        {
          connection.setAutoCommit(autoCommit);
        }
        catch(SQLException e)
        {
        }
      }

      JdbcManager.closeStatement(incrementStatement);
      JdbcManager.closeStatement(createStatement);
      JdbcManager.closeStatement(getStatement);

      JdbcManager.closeResultSet(rs);

      JdbcManager.closeConnection(connection);
    }
  }
}
