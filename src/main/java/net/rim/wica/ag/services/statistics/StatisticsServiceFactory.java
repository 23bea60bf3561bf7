/*
 * Hands out one StatisticsServiceImpl created when this class initializes. Every
 * createStatisticsService call returns that same instance rather than building a new one.
 */
package net.rim.wica.ag.services.statistics;

/**
 * Statistics service factory. This class provides a static method to obtain the shared statistics service instance.
 **/
public class StatisticsServiceFactory
{
  /**
   * Returns the shared statistics service instance
   * 
   * @return the statistics service
   **/
  public static StatisticsServiceImpl createStatisticsService()
  {
    return statistics;
  }


  /**
   * Statistics service implementation.
   **/
	static StatisticsServiceImpl statistics = new StatisticsServiceImpl();
}
