/*
 * Collects FROM entries, WHERE fragments and their values, then renders a select statement and
 * binds the values by position into a PreparedStatement. Conditions are joined with " and " in the
 * order they were added, and parameters are bound in the order they were added. Parameterized
 * calls must therefore be made in the same order as the placeholders they contribute. Nothing is
 * reset after getSql or execute, so the same object renders the same text and values again.
 */
package net.rim.wica.ag.application.discovery.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * SqlQueryStatement is a utility class used to simplify SQL statements preparation. The usage would be something like this:
 * 
 * SqlQueryStatement sql = new SqlQueryStatement(); sql.addTable("mytable t"); sql.addCondition("t.id=?", 5);
 * sql.addCondition("t.name=?", "example"); sql.addChoiceCondition("t.type=?", new String[] { "A", "B", "C" });
 * sql.execute(connection);
 */
public class SqlQueryStatement {

  /**
   * _tables keeps the list of the tables as parts of the query string.
   */
  private List<String> _tables;

  /**
   * _condition holds the conditions which need to be met while performing query execution.
   */
  private List<String> _condition;

  /**
   * _parameters holds the list of the parameters, values and types.
   */
  private List<SqlQueryParameter> _parameters;

  /**
   * Constructor creates necessary collections.
   */
  public SqlQueryStatement() {
    _tables = new LinkedList<String>();
    _condition = new LinkedList<String>();
    _parameters = new LinkedList<SqlQueryParameter>();
  }

  /**
   * addTable adds the table to the list of the tables
   * 
   * @param table
   *          table name
   */
  public void addTable(String table) {
    if (table != null && table.length() > 0) {
      _tables.add(table);
    }
  }

  /**
   * addCondition adds expression to the list of conditions.
   * 
   * @param condition
   *          expression to be used in where condition
   */
  public void addCondition(String condition) {
    // A condition added here gets no value, so it must not contain a ? placeholder; otherwise
    // every later value would bind one position off.
    if (condition != null && condition.length() > 0) {
      _condition.add(condition);
    }
  }

  /**
   * addCondition adds parameterized expression to the list of condition.
   * 
   * @param condition
   *          expression to be used in where condition
   * @param parameter
   *          parameter value
   */
  public void addCondition(String condition, String parameter) {
    // A null or empty value drops the condition as well as the value, so that filter is simply
    // left out and the placeholder and value lists stay aligned.
    if (condition != null && condition.length() > 0 && parameter != null && parameter.length() > 0) {
      _condition.add(condition);
      _parameters.add(new SqlQueryParameter(parameter));
    }
  }

  /**
   * addCondition adds parameterized int condition keeper.
   * 
   * @param condition
   *          expression to be used in where condition
   * @param parameter
   *          parameter value
   */
  public void addCondition(String condition, int parameter) {
    // Every int is accepted, including 0 and negative values, unlike the string variant, which
    // skips empty input.
    if (condition != null && condition.length() > 0) {
      _condition.add(condition);
      _parameters.add(new SqlQueryParameter(parameter));
    }
  }

  /**
   * addChoiceCondition adds parameterized conditional expression with multiple values in choice.
   * 
   * @param condition
   *          expression to be used in where condition
   * @param parameters
   *          parameter values
   */
  public void addChoiceCondition(String condition, List<String> parameters) {
    if (condition != null && condition.length() > 0 && parameters != null && parameters.size() > 0) {
      // Converts the list to an array and defers to the array overload; a null or empty list adds
      // nothing.
      addChoiceCondition(condition, parameters.toArray(new String[parameters.size()]));
    }
  }

  /**
   * addChoiceCondition adds parameterized conditional expression with multiple values in choice.
   * 
   * @param condition
   *          expression to be used in where condition
   * @param parameters
   *          parameter values
   */
  public void addChoiceCondition(String condition, String[] parameters) {
    if (condition != null && condition.length() > 0 && parameters != null && parameters.length > 0) {
      StringBuffer buffer = new StringBuffer();
      // Example: "t.type=?" with A, B and C gives "(t.type=? or t.type=? or t.type=?)" and three
      // values. The parentheses keep the or-group separate from the and-joined conditions in
      // getSql.
      buffer.append("(");
      int count = 0;
      for (int i = 0; i < parameters.length; i++) {
        if (parameters[i] == null || parameters[i].length() == 0) {
          continue;
        }
        if (count++ > 0) {
          buffer.append(" or ");
        }
        buffer.append(condition);
      }
      buffer.append(")");
      if (count > 0) {
        _condition.add(buffer.toString());
      }
      for (String parameter : parameters) {
        if (parameter != null && parameter.length() > 0) {
          _parameters.add(new SqlQueryParameter(parameter));
        }
      }
    }
  }

  /**
   * getSql gets the prepared SQL statement; it is normally used through the execute method or in helper utility methods.
   * 
   * @return String the SQL statement built from the tables and conditions.
   */
  public String getSql() {

    StringBuffer buffer = new StringBuffer();
    // Example: the table "mytable t" with conditions "t.id=?" and "t.name=?" yields "select * from
    // mytable t where t.id=? and t.name=?". With no conditions, the where clause is left out.
    buffer.append("select * from ");
    for (int i = 0; i < _tables.size(); i++) {
      if (i > 0) {
        buffer.append(", ");
      }
      buffer.append(_tables.get(i));

    }
    if (_condition.size() > 0) {
      buffer.append(" where ");
      for (int i = 0; i < _condition.size(); i++) {
        if (i > 0) {
          buffer.append(" and ");
        }
        buffer.append(_condition.get(i));
      }
    }
    return buffer.toString();
  }

  /**
   * execute executes the query this object is referencing
   * 
   * @param connection
   *          the connection the query is executed against
   * @return ResultSet result of the query to be used in auxiliary utility methods
   * @throws SQLException
   *           if the statement cannot be prepared or executed.
   */
  public ResultSet execute(final Connection connection) throws SQLException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sql = getSql();
      stmt = connection.prepareStatement(sql);
      // JDBC parameter indexes start at 1, so list position i binds to placeholder i + 1 in the
      // rendered text.
      for (int i = 0; i < _parameters.size(); i++) {
        SqlQueryParameter p = _parameters.get(i);
        if (p.getParamType() == java.sql.Types.VARCHAR) {
          stmt.setString(i + 1, p.getStrValue());
        } else if (p.getParamType() == java.sql.Types.INTEGER) {
          stmt.setInt(i + 1, p.getIntValue());
        }
      }
      // On success neither the statement nor the result set is closed here; the caller owns the
      // returned ResultSet and the statement behind it.
      rs = stmt.executeQuery();
      return rs;
    } catch (SQLException e) {
      // All three catch blocks close what was opened and rethrow the same exception, so a failure
      // during prepare, binding or execution closes the statement before the error propagates.
      if (stmt != null) {
        stmt.close();
      }
      if (rs != null) {
        rs.close();
      }
      throw e;
    } catch (RuntimeException e) {
      if (stmt != null) {
        stmt.close();
      }
      if (rs != null) {
        rs.close();
      }
      throw e;
    } catch (Error e) {
      if (stmt != null) {
        stmt.close();
      }
      if (rs != null) {
        rs.close();
      }
      throw e;
    }
  }
}
