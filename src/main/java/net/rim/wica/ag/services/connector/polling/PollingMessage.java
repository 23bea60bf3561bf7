/*
 * Carries a start or stop polling request for one application to PollingConnector, together with
 * the internal message whose operation mapping holds the polling connector mapping.
 */
package net.rim.wica.ag.services.connector.polling;

import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.message.InternalMessage;

public class PollingMessage extends ConnectorMessage { 
  
  // Start polling message
  public static final int POLLING_START = 0;
  // Stop polling message
  public static final int POLLING_STOP = 1;
  
  private long _applicationId;
  private OperationMapping _om;
  // POLLING_START
  // POLLING_STOP
  private int _action;
  // Whether we should update the db or not
  private boolean _updateDB;
  
  public PollingMessage(long appId, InternalMessage m, int action, boolean updateDB) {
    super(m);
    _applicationId = appId;
    // The operation mapping is taken from the message once, here, and getDestinationAddress reads
    // from it later.
    _om = m.getMapping();
    _action = action;
    // When true, PollingConnector asks the engine to try creating the database row, which on
    // success leads to an immediate poll.
    _updateDB = updateDB;
  }
  
  /**
   * @return the target of the polling connector mapping
   */
  public String getDestinationAddress() {
    // Assumes the connector mapping is a PollingConnectorMapping; any other kind throws
    // ClassCastException.
    PollingConnectorMapping map = (PollingConnectorMapping)_om.getConnectorMapping();
    return map.getTarget();
  }

  public boolean getUpdateDB() {
    return _updateDB;
  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.ConnectorMessage#ack()
   */
  @Override
  public void ack() {

  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.ConnectorMessage#expire()
   */
  @Override
  public void expire() {

  }

  /* (non-Javadoc)
   * @see net.rim.wica.ag.services.connector.ConnectorMessage#nack(java.lang.Throwable)
   */
  @Override
  public void nack(Throwable cause) {

  }

  public OperationMapping getOperationMapping() {
    return _om;
  }

  /**
   * @return int
   */
  public int getAction() {
    // PollingConnector compares this only with POLLING_START, so any other value is handled as a
    // stop.
    return _action;
  }
  
  public long getApplicationId() {
    return _applicationId;
  }
  
  /**
   * @return The connector's default time to live
   */
  @Override
  public int getTimeToLive() {
    // Message TTL for this connector is always 0
    return 0;
  }

}
