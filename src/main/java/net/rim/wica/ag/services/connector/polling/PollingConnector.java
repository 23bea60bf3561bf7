/*
 * Adapts the connector interface to a polling engine thread. Starting the service with a
 * configuration builds a PollingEngine from the configuration's HTTP connector, minimum polling
 * frequency and interval buffer, then starts that thread. Stopping the service ends the thread.
 * Each incoming message is cast to PollingMessage and either registers its application id for
 * polling or unregisters it. The handler given to init is kept for the two-argument sendMessage,
 * so init has to run before that form is called.
 */
package net.rim.wica.ag.services.connector.polling;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.connector.Acknowledgable;
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;

/**
 * Handles integration with polling data sources using the
 * <code>HttpConnector</code>.
 * 
 * <p>When the service is started, a {@link PollingEngine} is created and
 * started. A {@link PollingMessage} with the action
 * {@link PollingMessage#POLLING_START} adds an application to the polling
 * engine, any other action removes it. The next polling time of each
 * application is stored in the database, so that in a clustered environment
 * only the node that succeeds in updating the polling time does the polling.
 * </p>
 */
public class PollingConnector extends AbstractManagedService<PollingConnectorConfiguration> 
  implements net.rim.wica.ag.services.connector.Connector<PollingConnectorConfiguration> {

  /**
   * Handler set by init and used as the response target when a message arrives without its own
   * handler.
   */
  private ConnectorHandler _ch;
  private PollingEngine _pollingEngine;

  @Override
  protected void handleStart() throws AGException {
    // empty
  }

  @Override
  protected void handleStart(PollingConnectorConfiguration conf) throws AGException {
    // The engine reads its settings only here, so later changes to the configuration do not reach
    // it, and the HTTP connector must already be set on the configuration.
    _pollingEngine = new PollingEngine(conf.getHttpConnector(),
                                       conf.getMinimumPollingFrequency(),
                                       conf.getPollingIntervalBuffer());
    // Starts the engine's thread, which wakes every minimum polling frequency seconds to check the
    // registered applications.
    _pollingEngine.start();
  }

  @Override
  protected String getServiceName() {
    return "PollingConnector";
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.Connector#sendMessage(
   * net.rim.wica.ag.services.connector.ServerPrincipal,
   * net.rim.wica.ag.services.connector.ConnectorMessage)
   */
  @Override
  public void sendMessage(ServerPrincipal p, ConnectorMessage m) {
    sendMessage(p, m, _ch);
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.Connector#sendMessage(
   * net.rim.wica.ag.services.connector.ServerPrincipal,
   * net.rim.wica.ag.services.connector.ConnectorMessage,
   * net.rim.wica.ag.services.connector.ConnectorHandler)
   */
  @Override
  public void sendMessage(ServerPrincipal p, ConnectorMessage m, ConnectorHandler ch) {
    // The cast assumes every message sent to this connector is a PollingMessage; any other type
    // throws ClassCastException.
    PollingMessage polMsg = (PollingMessage)m;

    long appId = polMsg.getApplicationId();
    boolean updateDB = polMsg.getUpdateDB();
    // Only POLLING_START adds. POLLING_STOP or any other action value removes the application from
    // the engine and deletes its row in the polling table.
    if (polMsg.getAction() == PollingMessage.POLLING_START) {
      // The update flag decides whether the engine first tries to create the database row, which
      // on success triggers an immediate poll.
      _pollingEngine.add(appId, m, ch, updateDB);
    }
    else {
      _pollingEngine.remove(appId);
    }
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.Connector#destroy(
   * net.rim.wica.ag.services.connector.ServerPrincipal, 
   * net.rim.wica.ag.services.connector.Acknowledgable)
   */
  @Override
  public void destroy(ServerPrincipal principal, Acknowledgable ack) {
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.Connector#suspend(
   * net.rim.wica.ag.services.connector.ServerPrincipal, 
   * net.rim.wica.ag.services.connector.Acknowledgable)
   */
  @Override
  public void suspend(ServerPrincipal principal, Acknowledgable ack) {
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.Connector#resume(
   * net.rim.wica.ag.services.connector.ServerPrincipal, 
   * net.rim.wica.ag.services.connector.Acknowledgable)
   */
  @Override
  public void resume(ServerPrincipal principal, Acknowledgable ack) {
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.Connector#init(
   * net.rim.wica.ag.services.connector.ConnectorHandler)
   */
  @Override
  public void init(ConnectorHandler ch) {
    _ch = ch;
  }

  @Override
  public void handleStop() throws Exception {
    // Clears the engine's running flag and wakes its thread, so the thread leaves its loop without
    // waiting out the current interval.
    _pollingEngine.stopPolling();
  }
  
}
