package net.rim.wica.ag.services.filter;

import java.util.Set;

import net.rim.wica.ag.base.util.ManagedService;

/**
 * FilterService is responsible for providing an API which
 * allow users to filter some entities, such as nodes,
 * notifications etc. A filter is associated with a
 * String expression.
 */
public interface FilterService
  extends ManagedService
{
  /**
   * Create a filter for specific filter type.
   * String values equal to the filter expression
   * should be filtered by the processor. 
   * @param filter an filter entity
   * @throws FilterException
   */
  void createFilter(Filter filter)
    throws FilterException;


  /**
   * Remove a filter for the specified filter criteria.
   * All filters matching this criteria will be removed.
   * @param filterType The filter type
   * @param filterExpression The filter expression
   * @throws FilterException
   */
  void removeFilter(FilterType filterType, String filterExpression)
    throws FilterException;


  /**
   * Retrieve all the filters.
   * @return a set of filter descriptions 
   * @throws FilterException
   */
  Set<Filter> getAllFilters()
    throws FilterException;


  /**
   * Determine whether the specified value matches any filters.
   * @param filterType The filter type
   * @param filterExpression The string value to be matched
   * @return true, if a match found
   * @throws FilterException
   */
  boolean match(FilterType filterType, String filterExpression)
    throws FilterException;
}
