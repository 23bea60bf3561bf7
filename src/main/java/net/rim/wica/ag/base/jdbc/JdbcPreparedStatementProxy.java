/*
 * Sits between callers and a real PreparedStatement, in the same way JdbcConnectionProxy sits in
 * front of a Connection: each call is forwarded, and a failure of any call other than close is
 * registered with the JdbcFailureManager. Result sets the statement returns are wrapped the same
 * way, their failures registered as result set failures. A result set's getBlob is answered from
 * the column's bytes, as the database's driver gives a Blob for large objects only.
 */
package net.rim.wica.ag.base.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.rowset.serial.SerialBlob;

/**
 * This class is a Proxy for a PreparedStatement and the ResultSets it returns, registering their
 * failures with the JdbcFailureManager.
 */
public class JdbcPreparedStatementProxy implements InvocationHandler
{
  private static final String CLOSE_METHOD = "close";
  private static final String GET_BLOB_METHOD = "getBlob";
  private static final String GET_BYTES_METHOD = "getBytes";

  private Object _target;
  private JdbcFailureManager _jdbcFailureManager;

  private JdbcPreparedStatementProxy(Object target,
                                     JdbcFailureManager jdbcFailureManager)
  {
    _target = target;
    _jdbcFailureManager = jdbcFailureManager;
  }

  public static PreparedStatement newInstance(PreparedStatement ps,
                                              JdbcFailureManager jdbcFailureManager)
  {
    return (PreparedStatement) wrap(ps, PreparedStatement.class, jdbcFailureManager);
  }

  private static Object wrap(Object target, Class iface,
                             JdbcFailureManager jdbcFailureManager)
  {
    if (Proxy.isProxyClass(target.getClass())
        && Proxy.getInvocationHandler(target) instanceof JdbcPreparedStatementProxy)
    {
      return target;
    }
    return Proxy.newProxyInstance(JdbcPreparedStatementProxy.class.getClassLoader(),
                                  new Class[] { iface },
                                  new JdbcPreparedStatementProxy(target, jdbcFailureManager));
  }

  public Object invoke(Object proxy, Method method, Object args[])
    throws Throwable
  {
    Object returnObject = null;

    try
    {
      if (_target instanceof ResultSet && GET_BLOB_METHOD.equals(method.getName()))
      {
        // The server's binary columns are bytea in PostgreSQL, whose driver reads a Blob only
        // from a large object: the column's bytes are read and handed on as a Blob.
        byte[] bytes = (byte[]) ResultSet.class.getMethod(GET_BYTES_METHOD,
            method.getParameterTypes()).invoke(_target, args);
        returnObject = bytes == null ? null : new SerialBlob(bytes);
      }
      else
      {
        returnObject = method.invoke(_target, args);
      }
    }
    catch(InvocationTargetException e)
    {
      Throwable t = e.getTargetException();

      if (!CLOSE_METHOD.equals(method.getName()))
      {
        if (_target instanceof ResultSet)
        {
          _jdbcFailureManager.registerResultSetFailure(t);
        }
        else
        {
          _jdbcFailureManager.registerPreparedStatementFailure(t);
        }
      }

      throw t;
    }

    if (returnObject instanceof ResultSet && method.getReturnType() == ResultSet.class)
    {
      returnObject = wrap(returnObject, ResultSet.class, _jdbcFailureManager);
    }

    return returnObject;
  }
}
