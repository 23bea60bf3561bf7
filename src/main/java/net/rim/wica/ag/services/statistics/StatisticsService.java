package net.rim.wica.ag.services.statistics;

import net.rim.wica.ag.base.util.ManagedService;

/**
 * StatisticsService interface
 **/
public interface StatisticsService
  extends ManagedService, StatisticsCollector, StatisticsReporter
{
}
