/*
 * Implements the filter service with a database depot behind a shared cache. handleStart must run
 * before any other method, because it creates the depot, the filter ID sequencer and the cache,
 * whose builder loads all stored filters into a FilterRegistry. Reads such as match and
 * getAllFilters go through that cached registry under one constant key. Writes go to the depot
 * first and then invalidate that entry, so the next read rebuilds the registry from storage. Cache
 * failures are unwrapped back into FilterException.
 */
package net.rim.wica.ag.services.filter;

import java.util.Date;
import java.util.Set;

import net.rim.wica.ag.base.cache.Cache;
import net.rim.wica.ag.base.cache.CacheBuilder;
import net.rim.wica.ag.base.cache.CacheException;
import net.rim.wica.ag.base.cache.CacheKey;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.id.IDFactory;
import net.rim.wica.ag.base.id.IDRealm;
import net.rim.wica.ag.base.id.IDSequencer;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.cache.CacheIdentifier;
import net.rim.wica.ag.services.cache.CacheService;
import net.rim.wica.ag.services.cache.CacheServiceFactory;
import net.rim.wica.ag.services.filter.depot.FilterDepot;

import org.apache.commons.logging.Log;

/**
 * Implementation of FilterService interface.
 */
class FilterServiceImpl
  extends AbstractManagedService
  implements FilterService
{
  private static final String SERVICE_NAME = "FilterSerivce";
  private static final Log LOGGER = 
    LogFactory.getLog(FilterService.class);
  /**
   * Every read and every invalidation uses this one key, so the whole registry is a single cache
   * entry.
   */
  private static final FilterCacheKey FILTER_CACHE_KEY = new FilterCacheKey();


  private IDSequencer _idSequencer;
  private FilterDepot _depot;
  private Cache<FilterCacheKey, FilterRegistry> _filterCache;


  /**
   * Until this runs, _depot, _idSequencer and _filterCache are null.
   */
  @Override
  protected void handleStart()
  {
    _depot = new FilterDepot();
    _idSequencer = 
      IDFactory.getInstance().createSequenceID(IDRealm.FILTER);

    CacheService cacheService = 
      CacheServiceFactory.getInstance().createCacheService();

    // FilterCacheBuilder is registered here as the way to build the registry entry for this cache
    // region.
    _filterCache = 
      cacheService.getCache(CacheIdentifier.FILTER_CACHE_REGION,
                            new FilterCacheBuilder());
  }


  @Override
  protected void handleStop()
  {
    // Nothing to do
  }


  @Override
  protected String getServiceName()
  {
    return SERVICE_NAME;
  }


  private FilterRegistry getFilterRegistry()
    throws FilterException
  {
    try
    {
      return _filterCache.get(FILTER_CACHE_KEY);
    }
    catch (CacheException e)
    {

      // A builder failure arrives inside CacheException: an original FilterException is rethrown
      // as is, and any other cause is wrapped without an error code.
      Throwable cause = e.getCause();
      if (cause instanceof FilterException)
      {
        throw (FilterException)cause;
      }
      else
      {
        throw new FilterException(cause);
      }
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void createFilter(Filter filter)
    throws FilterException
  {
    // The existence check below uses the cached registry, so a filter already present makes this
    // call do nothing, with no new ID and no log entry.
    FilterRegistry filterRegistry = getFilterRegistry();

    // check the existence
    if (!filterRegistry.contains(filter))
    {
      // generate the filter id
      long filterId;
      try
      {
        filterId = _idSequencer.next();
      }
      catch (AGException e)
      {
        throw new FilterException(ErrorCode.FILTER_ID_CREATE_ERR, e);
      }
      // The ID and date are set on the caller's own object before storage, and
      // FilterDepot.addFilter needs the creation date to be non-null.
      filter.setId(filterId);
      filter.setCreationDate(new Date());

      // The cache is invalidated only after the depot succeeds, so a depot failure leaves the
      // cached registry as it was.
      _depot.addFilter(filter);

      // invalidate the cache
      _filterCache.invalidate(FILTER_CACHE_KEY);
      
      if (LOGGER.isInfoEnabled())
      {
        LogMessage logMsg = 
          LogUtil.createLogMessage(ErrorCode.FILTER_NAME,
                                   ErrorCode.FILTER_ADDED);
        // The filter expression is logged under the host parameter.
        logMsg.addParm(ErrorCode.PARM_HOST,
                       filter.getExpression());

        LOGGER.info(logMsg);
      }
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void removeFilter(FilterType filterType, String filterExpression)
    throws FilterException
  {
    // Deletes matching rows without checking the cache, so removing an absent filter still
    // invalidates the cache and logs the removal.
    _depot.removeFilter(filterType, filterExpression);

    //invalidate the cache
    _filterCache.invalidate(FILTER_CACHE_KEY);
    
    LogMessage logMsg = 
      LogUtil.createLogMessage(ErrorCode.FILTER_NAME,
                               ErrorCode.FILTER_REMOVED);
     logMsg.addParm(ErrorCode.PARM_HOST,
                    filterExpression);
     
    LOGGER.info(logMsg);

  }


  /**
   * {@inheritDoc}
   */
  @Override
  public Set<Filter> getAllFilters()
    throws FilterException
  {
    FilterRegistry filterRegistry = getFilterRegistry();

    return filterRegistry.getAllFilters();
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean match(FilterType filterType, String filterExpression)
    throws FilterException
  {
    FilterRegistry filterRegistry = getFilterRegistry();

    // Returns true only for an exact expression match within the given type; no pattern matching
    // is done.
    return filterRegistry.contains(filterType, filterExpression);
  }


  /**
   * An inner class so that it can reach the enclosing service's _depot; the key argument is
   * ignored because the registry always holds every filter.
   */
  private class FilterCacheBuilder
    implements CacheBuilder<FilterCacheKey, FilterRegistry>
  {
    /**
     * {@inheritDoc}
     */
    @Override
    public FilterRegistry get(FilterCacheKey filterCacheKey)
                                throws FilterException
    {
      Set<Filter> filters = _depot.findAllFilters();

      return new FilterRegistry(filters);
    }
  }
  
  /**
   * Every instance returns the same ID, so any FilterCacheKey refers to the same cache entry.
   */
  public static class FilterCacheKey
    implements CacheKey
  {

    /* (non-Javadoc)
     * @see net.rim.wica.ag.base.cache.CacheKey#getID()
     */
    @Override
    public String getID()
    {
      return "FilterRegistry";
    }
    
  }
}
