/*
 * Sits between callers and a real Connection: newInstance builds the proxy, and invoke forwards
 * each call, counts failures other than close, and hands back PreparedStatements already wrapped
 * with the same failure manager.
 */
package net.rim.wica.ag.base.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * This class is a Proxy for a Connection. For each public method, we instruct the Proxy to delegate the Method invocation to
 * the JdbcConnectionProxy. The implementation of the JdbcConnectionProxy registers a failure with the JdbcFailureManager when
 * the Connection throws an exception (except on close), and wraps returned PreparedStatements in a proxy.
 */
public class JdbcConnectionProxy implements InvocationHandler
{
  private static final String CLOSE_METHOD = "close";

  private Connection _jdbcConnection;
  private JdbcFailureManager _jdbcFailureManager;

  private JdbcConnectionProxy(Connection jdbcConnection,
                              JdbcFailureManager jdbcFailureManger)
  {
    _jdbcConnection = jdbcConnection;
    _jdbcFailureManager = jdbcFailureManger;
  }

  public static Connection newInstance(Connection jdbcConnection,
                                       JdbcFailureManager jdbcFailureManager)
  {
    Connection proxy;

    // An already proxied connection is returned as is, so wrapping twice never reports one failure
    // twice.
    if (Proxy.isProxyClass(jdbcConnection.getClass())
        && Proxy.getInvocationHandler(jdbcConnection) instanceof JdbcConnectionProxy)
    {
      proxy = jdbcConnection;
    }
    else
    {
      InvocationHandler handler = new JdbcConnectionProxy(jdbcConnection,
                                                          jdbcFailureManager);

      ClassLoader loader = JdbcConnectionProxy.class.getClassLoader();
      Class[] interfaces = new Class[] { Connection.class };

      // The proxy implements only Connection, so callers cannot cast it to the driver's own class.
      proxy = (Connection) Proxy.newProxyInstance(loader, interfaces, handler);
    }
    return proxy;
  }

  public Object invoke(Object proxy, Method method, Object args[])
    throws Throwable
  {
    Object returnObject = null;

    try
    {
      // Invoke the underlying Jdbc Connection.
      returnObject = method.invoke(_jdbcConnection, args);
    }
    catch(InvocationTargetException e)
    {
      // Reflection wraps the driver's exception; rethrowing the target means the caller sees the
      // original SQLException rather than InvocationTargetException.
      Throwable t = e.getTargetException();

      // Failures raised by close are still rethrown but never counted toward the shutdown
      // threshold.
      if (!CLOSE_METHOD.equals(method.getName()))
      {
        _jdbcFailureManager.registerConnectionFailure(t);
      }

      throw t;
    }

    // CallableStatement extends PreparedStatement, so it is wrapped too; all other return values
    // pass through unchanged.
    if (returnObject != null && returnObject instanceof PreparedStatement)
    {
      returnObject = JdbcPreparedStatementProxy.newInstance((PreparedStatement) returnObject,
                                                            _jdbcFailureManager);

    }

    return returnObject;
  }
}
