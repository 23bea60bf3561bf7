/*
 * Creates one FilterServiceImpl during class initialization and hands that same instance to every
 * caller, and class initialization makes that single construction thread-safe.
 */
package net.rim.wica.ag.services.filter;

/**
 * FilterServiceFactory - provides access to a FilterService instance
 * in a thread-safe fashion.  This is the only way to get a FilterService instance.
 */
public class FilterServiceFactory
{
  private static final FilterService FILTER_SERVICE_IMPL;
  
  static 
  {
    FILTER_SERVICE_IMPL = new FilterServiceImpl();
  }


  /**
   * Get the shared FilterService instance.  
   * @return The FilterService instance.
   */
  public static FilterService createFilterService()
  {
    return FILTER_SERVICE_IMPL;
  }
}
