/*
 * Base class for WS-Eventing invocations: the constructor records the principal and gets the HTTP
 * connector from ConnectorFactory, so subclasses can send their requests through it from execute.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.connector.ConnectorFactory;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.connector.http.HttpConnector;

/**
 * This abstract class is used as a superclass for all WS-Eventing invocations.
 */
public abstract class WseInvocation implements ConnectorHandler
{
  protected HttpConnector _httpConnector;
  protected ServerPrincipal _principal;

  /**
   * Creates a {@link WseInvocation} instance.
   *
   * @param principal - A {@link ServerPrincipal} instance uniquely identifying the principal
   * associated with this invocation.
   */
  WseInvocation( ServerPrincipal principal )
  {
    _principal = principal;

    // Initialize the HTTP connector so that it can be used by subsequent calls.
    ConnectorFactory connectorFactory = ConnectorFactory.getInstance();
    // The cast requires the factory to return an HttpConnector for HTTP_CONNECTOR; otherwise
    // construction fails with ClassCastException.
    _httpConnector = (HttpConnector)connectorFactory.createConnector( Constants.HTTP_CONNECTOR );
  }

  /**
   * Executes this invocation.  This abstract method is implemented by subclasses.
   */
  public abstract void execute();
}
