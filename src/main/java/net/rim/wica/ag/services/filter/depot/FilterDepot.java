/*
 * Stores filters in the FILTER table over JDBC, taking a fresh connection from JdbcManager on each
 * call. findAllFilters reads every row back into Filter objects, addFilter updates or inserts
 * inside one transaction, and removeFilter deletes by type and expression. Each method closes what
 * it opened in a finally block and turns SQLException and JdbcException into FilterException with
 * FILTER_DEPOT_ERROR. The type column holds FilterType's ID as a byte, and the pair of type and
 * expression identifies the rows that update and delete act on.
 */
package net.rim.wica.ag.services.filter.depot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.jdbc.JdbcException;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.services.filter.Filter;
import net.rim.wica.ag.services.filter.FilterException;
import net.rim.wica.ag.services.filter.FilterType;

/**
 * Filter depot handles filter persistence.
 */
public class FilterDepot
{
  /**
   * Refreshing the creation date of an existing row lets addFilter treat a repeat as an update
   * instead of a second insert.
   */
  private static final String UPDATE_FILTER_SQL =
    "UPDATE FILTER SET CREATION_DATE=? WHERE FILTER_TYPE = ? AND FILTER_EXPR=?";
  private static final String ADD_FILTER_SQL =
    "INSERT INTO FILTER (FILTER_ID, FILTER_TYPE, FILTER_EXPR, CREATION_DATE) values (?, ?, ?, ?)";
  private static final String DELETE_FILTER_SQL =
    "DELETE FROM FILTER WHERE FILTER_TYPE = ? AND FILTER_EXPR=?";
  /**
   * The column order here matches the indexes 1 to 4 read in findAllFilters.
   */
  private static final String FIND_ALL_FILTERS_SQL =
    "SELECT FILTER_ID, FILTER_TYPE, FILTER_EXPR, CREATION_DATE FROM FILTER";


  /**
   * Find all the filters
   * @return A set of filters.
   * @throws FilterException
   */
  public Set<Filter> findAllFilters()
    throws FilterException
  {
    Set<Filter> filters = new HashSet<Filter>();
    Connection connection = null;
    Statement statement = null;
    ResultSet result = null;

    try
    {
      connection = JdbcManager.getInstance().getConnection();

      statement = connection.createStatement();
      result = statement.executeQuery(FIND_ALL_FILTERS_SQL);
      while (result.next())
      {
        long filterId = result.getLong(1);
        // The stored byte is mapped back through FilterType.findById, and an ID with no matching
        // constant gives a Filter with a null type.
        FilterType filterType = FilterType.findById(result.getByte(2));
        String filterExpr = result.getString(3);
        // Timestamp is a subclass of Date, so it is kept as is, and a NULL column gives a null
        // date.
        Date creationDate = result.getTimestamp(4);

        Filter filter = new Filter(filterType, filterExpr);
        filter.setId(filterId);
        filter.setCreationDate(creationDate);

        filters.add(filter);
      }
    }
    catch (SQLException e)
    {
      throw new FilterException(ErrorCode.FILTER_DEPOT_ERROR, e);
    }
    catch (JdbcException e)
    {
      throw new FilterException(ErrorCode.FILTER_DEPOT_ERROR, e);
    }
    finally
    {
      // Any of these is still null if an earlier step failed before it was opened.
      JdbcManager.closeResultSet(result);
      JdbcManager.closeStatement(statement);
      JdbcManager.closeConnection(connection);
    }

    return filters;
  }


  /**
   * Add a filter to storage.
   * @param filter A filter to add
   * @throws FilterException
   */
  public void addFilter(Filter filter)
    throws FilterException
  {
    Connection connection = null;
    PreparedStatement updateStmt = null;
    PreparedStatement insertStmt = null;
    // A Boolean rather than a boolean, so the finally block can tell whether the original mode was
    // ever read and restore it only in that case.
    Boolean autoCommit = null;

    try
    {
      connection = JdbcManager.getInstance().getConnection();

      // Save the current auto commit mode and disable auto commit
      autoCommit = Boolean.valueOf(connection.getAutoCommit());
      // With auto commit off, the update and the optional insert form one transaction that is
      // committed together at the end.
      connection.setAutoCommit(false);

      // Try to update the database with the filter
      updateStmt = connection.prepareStatement(UPDATE_FILTER_SQL);

      // A null creation date throws NullPointerException here, which the RuntimeException handler
      // below rolls back and rethrows.
      updateStmt.setTimestamp(1, new Timestamp(filter.getCreationDate().getTime()));
      // The type ID is narrowed to a byte to fit the column; for example, NOTIFICATION_FILTER's ID
      // 0 is stored as 0.
      updateStmt.setByte(2, (byte)filter.getType().getId());
      updateStmt.setString(3, filter.getExpression());

      // Zero updated rows means no row has this type and expression yet.
      int numRowsUpdated = updateStmt.executeUpdate();

      // If this was a new filter (i.e. no existing filter was updated), insert
      // a new filter into the database
      if (numRowsUpdated == 0)
      {
        insertStmt = connection.prepareStatement(ADD_FILTER_SQL);
        // The filter's ID is written only on insert, so an updated row keeps the ID it already
        // had.
        insertStmt.setLong(1, filter.getId());
        insertStmt.setByte(2, (byte)filter.getType().getId());
        insertStmt.setString(3, filter.getExpression());
        insertStmt.setTimestamp(4, new Timestamp(filter.getCreationDate().getTime()));

        insertStmt.executeUpdate();
      }

      // Reached only when the update and any insert both succeeded.
      connection.commit();

    }
    catch (JdbcException e)
    {
      // Roll back the database transaction
      if (connection != null)
      {
        try
        {
          // Rollback errors are ignored so that the original failure is the one reported.
          connection.rollback();
        }
        catch (SQLException re)
        {
          // Do nothing -- we already have an exception to report
        }
      }
      throw new FilterException(ErrorCode.FILTER_DEPOT_ERROR, e);
    }
    catch (SQLException e)
    {
      // Roll back the database transaction
      if (connection != null)
      {
        try
        {
          connection.rollback();
        }
        catch (SQLException re)
        {
          // Do nothing -- we already have an exception to report
        }
      }
      throw new FilterException(ErrorCode.FILTER_DEPOT_ERROR, e);
    }
    catch (RuntimeException e)
    {
      // Roll back the database transaction
      if (connection != null)
      {
        try
        {
          connection.rollback();
        }
        catch (SQLException re)
        {
          // Do nothing -- we already have an exception to report
        }
      }
      // Unchecked failures are rolled back like the others, but rethrown unchanged instead of
      // wrapped in FilterException.
      throw e;
    }
    catch (Error e)
    {
      // Roll back the database transaction
      if (connection != null)
      {
        try
        {
          connection.rollback();
        }
        catch (SQLException re)
        {
          // Do nothing -- we already have an exception to report
        }
      }
      throw e;
    }
    finally
    {
      // autoCommit is still null if getConnection or getAutoCommit failed, and then the mode is
      // left alone.
      if (connection != null && autoCommit != null)
      {
        /*
         * Restore the previous auto commit mode and suppress any
         * SQL error that might result from doing this.
         */
        try
        {
          // Restores the auto commit mode the connection had when it was obtained, before the
          // connection is closed.
          connection.setAutoCommit(autoCommit.booleanValue());
        }
        catch (SQLException e)
        {
          // no big deal
        }
      }

      JdbcManager.closeStatement(updateStmt);
      JdbcManager.closeStatement(insertStmt);

      JdbcManager.closeConnection(connection);
    }
  }


  /**
   * Remove filters from storage.  
   * @param filterType The filter type to remove
   * @param filterExpression The filter expression to remove
   * @throws FilterException
   */
  public void removeFilter(FilterType filterType, String filterExpression)
    throws FilterException
  {
    Connection connection = null;
    PreparedStatement statement = null;

    try
    {
      connection = JdbcManager.getInstance().getConnection();

      statement = connection.prepareStatement(DELETE_FILTER_SQL);
      // The type ID is narrowed to a byte and then bound as a long, so ID 0 binds as 0.
      statement.setLong(1, (byte)filterType.getId());
      statement.setString(2, filterExpression);

      // Every row with this type and expression is deleted; the update count is not checked, so
      // deleting nothing is not an error.
      statement.executeUpdate();
      
    }
    catch (JdbcException e)
    {
      throw new FilterException(ErrorCode.FILTER_DEPOT_ERROR, e);
    }
    catch (SQLException e)
    {
      throw new FilterException(ErrorCode.FILTER_DEPOT_ERROR, e);
    }
    finally
    {
      JdbcManager.closeStatement(statement);
      JdbcManager.closeConnection(connection);
    }
  }
}
