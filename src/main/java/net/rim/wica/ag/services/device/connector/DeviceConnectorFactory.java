/*
 * Owns the gateway's single device connector through an eagerly built singleton. Its constructor
 * creates a connection services connector and binds it to an inbound handler, so init always runs
 * before start. Starting or stopping the factory starts or stops that connector. Callers obtain
 * the connector through createDeviceConnector, which returns the same instance every time, but
 * only once the factory has been started.
 */
package net.rim.wica.ag.services.device.connector;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.connector.ConnectorException;
import net.rim.wica.ag.services.device.connector.mdscs.CSConnector;
import net.rim.wica.ag.services.processor2.InboundConnectorHandler;

/**
 * This factory allows the user to create a device connector. The factory itself
 * is a managed service, and maintains a device connector that it creates upon
 * construction and starts and stops along with itself. The same device connector
 * is returned every time createDeviceConnector() is called.
 * <P>
 * A factory is necessary in order to create a device connector for use with Connection Services.
 */
public class DeviceConnectorFactory extends AbstractManagedService
{
  private static final String SERVICE_NAME    = "DeviceConnectorFactory";
  
  private static final DeviceConnectorFactory INSTANCE = new DeviceConnectorFactory();
 
  private final DeviceConnector _csConnector;
  
  public static DeviceConnectorFactory getInstance()
  {
    return INSTANCE;
  }
  private DeviceConnectorFactory()
  {
    // Messages the connector receives from devices are passed to this one handler for the
    // connector's whole life.
    DeviceConnectorHandler defaultDeviceConnHandler = new InboundConnectorHandler();
    
    _csConnector = new CSConnector();
    _csConnector.init(defaultDeviceConnHandler);
  }

  @Override
  protected void handleStart() throws AGException
  {
    _csConnector.start();
  }

  @Override
  protected void handleStop() throws AGException
  {
    _csConnector.stop();
  }
  
  @Override
  protected String getServiceName()
  {
    return SERVICE_NAME;
  }

  
  /**
   * Returns a device connector initialized with default message handler
   * @return a CS connector configured with the service
   * @throws ConnectorException if the factory is not in the started state
   */
  public DeviceConnector createDeviceConnector() throws ConnectorException
  {
    // Fails with an exception in any state other than started, so a caller cannot obtain the
    // connector and push through it before it is running.
    assertState(ManagedService.State.STARTED);
    return _csConnector;
  }
}
