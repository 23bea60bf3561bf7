/*
 * Indexes filters in memory with one synchronized map per FilterType, picked by using the type's
 * ID as an array index, and each map is keyed by filter expression. FilterServiceImpl builds it
 * from every stored filter when its cache entry is loaded, then queries it through contains and
 * getAllFilters. Because the key is the expression, two filters with the same type and expression
 * keep only the last one put. Lookups by type and expression go straight to one map, while removal
 * by filter ID has to scan them.
 */
package net.rim.wica.ag.services.filter;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A registry for all the filters
 */
public class FilterRegistry
  implements Serializable
{
  // A list of maps, 
  // each map stores the filters of a specific type
  private Map<String, Filter>[] _filters;


  /**
   * Constructor 
   * @param filters an initial set of filters
   */
  public FilterRegistry(Set<Filter> filters)
  {
    // The array length comes from getNumTypes, so every FilterType ID must lie between 0 and that
    // count minus one to index it.
    _filters = new Map[FilterType.getNumTypes()];
    
    // create one empty map for each type
    for (int i = 0; i < _filters.length; i++)
    {
      // The wrapper makes each single put, get and remove on a type map synchronized.
      _filters[i] = Collections.synchronizedMap(
                        new HashMap<String, Filter>());
    }
    
    // Load the filter list into the map
    for (Filter filter : filters)
    {
      // For example, NOTIFICATION_FILTER has ID 0, so its filters go into _filters[0].
      int filterTypeId = filter.getType().getId();
      String filterExpression = filter.getExpression();
      
      // A later filter with the same expression replaces an earlier one.
      _filters[filterTypeId].put(filterExpression, filter);
    }
  }


  /**
   * Get all the filters stored in the registry
   * @return a set of all filters
   */
  public Set<Filter> getAllFilters()
  {
    // A new set is built on each call, so changing it does not change the registry.
    Set<Filter> allFilters = new HashSet<Filter>();
    
    for (int i = 0; i < _filters.length; i++)
    {
      allFilters.addAll(_filters[i].values());
    }
    
    return allFilters;
  }


  /**
   * Add a filter to the registry
   * @param filter a filter to add to the registry
   * @throws FilterException if failed to add the filter
   */
  public void addFilter(Filter filter)
    throws FilterException
  {
    FilterType filterType = filter.getType();
    String filterExpression = filter.getExpression();

    // get the map that stores the filters of the FilterType
    Map<String, Filter> typeFilters = _filters[filterType.getId()];
    
    // Add the filter to the map
    typeFilters.put(filterExpression, filter);
  }


  /**
   * Remove a filter from the filter registry
   * @param filterId the filter ID is the key
   */
  public void removeFilter(long filterId)
  {
    // Scans the type maps in order for a filter with this ID and removes it by its expression key;
    // an unknown ID leaves the registry unchanged.
    for (int i = 0; i < _filters.length; i++)
    {
      Map<String, Filter> typeFilters = _filters[i];

      // search the filter by its filter ID.
      String key = null;
      for (Filter filter : typeFilters.values())
      {
        if (filter.getId() == filterId)
        {
          key = filter.getExpression();
          break;
        }
      }
      
      if (key != null)
      {
        // remove the filter from the map
        typeFilters.remove(key);
        // Stops after the first match, so at most one filter is removed per call.
        break;
      }
    }   
  }


  /**
   * Test if the registry contains a filter of the
   * specified type and expression.
   * @param filterType the filter type
   * @param value the filter expression
   * @return true if the registry contains the filter 
   * @throws FilterException 
   */
  public boolean contains(FilterType filterType, String value)
    throws FilterException
  {
    Map<String, Filter> typeFilters = _filters[filterType.getId()];
    // Only an exact, case-sensitive expression match counts, because String keys are compared with
    // equals.
    return typeFilters.containsKey(value);
  }


  /**
   * Test if the registry contains the specified filter
   * @param filter a filter
   * @return true if the registry contains the filter
   * @throws FilterException
   */
  public boolean contains(Filter filter)
    throws FilterException
  {
    FilterType filterType = filter.getType();
    String filterExpression = filter.getExpression();

    return contains(filterType, filterExpression);
  }


  /**
   * Get a filter of the specified type and expression
   * @param filterType the filter type
   * @param filterExpression the filter expression
   * @return the filter
   * @throws FilterException
   */
  public Filter getFilter(FilterType filterType, String filterExpression)
    throws FilterException
  {
    Map<String, Filter> typeFilters = _filters[filterType.getId()];

    // Returns null when this type has no filter with that expression.
    return typeFilters.get(filterExpression);
  }
}
