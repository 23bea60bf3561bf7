/*
 * Creates a statistics service from its factory on construction and keeps it in a private field.
 */
package net.rim.wica.ag.application.admin.proxy;

import net.rim.wica.ag.services.statistics.StatisticsService;
import net.rim.wica.ag.services.statistics.StatisticsServiceFactory;

public class StatisticProxy
{
  private StatisticsService _statService;

  public StatisticProxy()
  {
    _statService = StatisticsServiceFactory.createStatisticsService();
  } 
}
