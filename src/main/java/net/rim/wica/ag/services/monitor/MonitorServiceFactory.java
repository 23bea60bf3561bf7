/*
 * Hands out one shared MonitorServiceImpl, created when this class loads, to every caller.
 */
package net.rim.wica.ag.services.monitor;

/**
 * Creates an initializes instances of the Monitor service used by
 * the Application Gateway.
 */
public class MonitorServiceFactory
{
  static MonitorService monitor = new MonitorServiceImpl();

  public static MonitorService createMonitorService()
  {
    return monitor;
  }
}
