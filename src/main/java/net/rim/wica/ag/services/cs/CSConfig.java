/*
 * Keeps the list of known CS (MDS) entries in a depot and serves reads from one cached snapshot.
 * The cache holds a single CSConfigDetails entry under a fixed key. CsCacheBuilder fills that
 * entry by loading every entry from the depot. Each write goes to the depot first and then
 * invalidates that key, so the next read rebuilds the snapshot. Lookups by URL first turn the URL
 * into its canonical name, then query the snapshot.
 */
package net.rim.wica.ag.services.cs;

import java.util.List;

import net.rim.wica.ag.base.cache.Cache;
import net.rim.wica.ag.base.cache.CacheBuilder;
import net.rim.wica.ag.base.cache.CacheException;
import net.rim.wica.ag.base.cache.DefaultCacheKey;
import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.cache.CacheIdentifier;
import net.rim.wica.ag.services.cache.CacheService;
import net.rim.wica.ag.services.cache.CacheServiceFactory;
import net.rim.wica.ag.services.cs.depot.CSDepot;

import org.apache.commons.logging.Log;

public class CSConfig
{
  private CSDepot _depot = new CSDepot();

  private Cache<CsCacheKey, CSConfigDetails> _csCache;

  /**
   * The one key under which the whole CS snapshot is cached; every read and invalidation uses it.
   */
  private static final String CACHE_ENTRY_KEY = "CS_CACHE";
  private static final Log LOGGER = LogFactory.getLog(CSConfig.class);

  /**
   * Package-private, so it is created from within this package; it binds the cache region to
   * CsCacheBuilder, which is used to load the entry on a miss.
   */
  CSConfig()
  {
    CacheService cacheService = CacheServiceFactory.getInstance().createCacheService();
    _csCache = cacheService.getCache(CacheIdentifier.CS_CACHE_REGION, new CsCacheBuilder());
  }

  void addOrUpdateCS(String url, String username, String password, int maxLen, boolean isCentralPush, String canonicalName)
      throws CSConfigException
  {
    // make sure CS URL is valid
    if (url == null || url.length() == 0) {
      throw new CSConfigException(ErrorCode.CS_MALFORMED_URL);
    }

    // A non-positive length means no size was given: it starts at 256 and is replaced by the
    // cs_push_size setting. If that setting is missing or not a number, parseInt throws and 256
    // stays. For example, 0 with a setting of "1024" gives 1024.
    if (maxLen <= 0) {
      maxLen = 256;
      try {
        String pushSize = ConfigManager.getInstance().getProperty(MDS.class, "cs_push_size");
        maxLen = Integer.parseInt(pushSize);
      } catch (Exception ex) {
        // Do nothing, will assume default size
      }
    }

    // The depot is written before the cache is invalidated, so the rebuilt snapshot sees the
    // change.
    _depot.addOrUpdateCS(url, username, password, maxLen, isCentralPush, canonicalName);
    // invalidate cache
    _csCache.invalidate(new CsCacheKey(CACHE_ENTRY_KEY));
  }

  public List<MDS> getAllCSs() throws CSConfigException
  {
    CSConfigDetails details = getCachedConfigDetails();
    return details.getAll();
  }

  public MDS getNextAvailableCentralPushCS() throws CSConfigException
  {
    CSConfigDetails details = getCachedConfigDetails();
    return details.getNextAvailableCentralPushCS();
  }

  public MDS getNextAvailableCS() throws CSConfigException
  {
    CSConfigDetails details = getCachedConfigDetails();
    return details.getNextAvailableCS();
  }

  /**
   * Throws CSConfigNotFoundException rather than returning null when no entry has the URL's
   * canonical name.
   */
  public MDS getCS(String csURL) throws CSConfigException, CSConfigNotFoundException
  {
    CSConfigDetails details = getCachedConfigDetails();
    String canonicalName = MDS.createCanonicalName(csURL);
    MDS cs = details.get(canonicalName);
    if (cs == null) {
      throw new CSConfigNotFoundException();
    }

    return cs;
  }

  public MDS getCS(long csID) throws CSConfigException, CSConfigNotFoundException
  {
    CSConfigDetails details = getCachedConfigDetails();
    MDS cs = details.get(Long.valueOf(csID));
    if (cs == null) {
      throw new CSConfigNotFoundException();
    }
    return cs;
  }

  public void deleteCS(String csURL) throws CSConfigException
  {
    String canonicalName = MDS.createCanonicalName(csURL);
    if (LOGGER.isInfoEnabled()) {
      LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CS_SERVICE_NAME, ErrorCode.CS_REMOVED);
      logMsg.addParm(ErrorCode.PARM_CS_URL, csURL);
      logMsg.addParm(ErrorCode.PARM_CS_CANONICAL_NAME, canonicalName);
      LOGGER.info(logMsg);
    }
    _depot.deleteCS(canonicalName);
    // invalidate cache
    _csCache.invalidate(new CsCacheKey(CACHE_ENTRY_KEY));
  }

  /** Returns true if the remote address belongs to a known CS.
   *
   * @param remoteAddr Remote IP address
   * @return boolean
   */
  public boolean isCSAllowed(String remoteAddr)
  {
    // The address is looked up as a CS URL through its canonical name; any lookup failure,
    // including a cache error, counts as not allowed.
    try {
      getCS(remoteAddr);
      return true;
    } catch (CSConfigNotFoundException e) {
      return false;
    } catch (CSConfigException e) {
      return false;
    }
  }

  /**
   * Replaces the depot's entries with the given list; the cached snapshot is dropped afterwards so
   * readers reload it.
   */
  public void setAllCSs(List<MDS> list) throws CSConfigException
  {
    _depot.setAllCSs(list);

    // invalidate cache
    _csCache.invalidate(new CsCacheKey(CACHE_ENTRY_KEY));
  }

  /**
   * Typed key for the CS cache region; it adds nothing beyond the key string.
   */
  private class CsCacheKey extends DefaultCacheKey
  {
    public CsCacheKey(String keyID)
    {
      super(keyID);
    }
  }

  private class CsCacheBuilder implements CacheBuilder<CsCacheKey, CSConfigDetails>
  {
    public CSConfigDetails get(CsCacheKey key) throws CSConfigException
    {
      // Runs on a cache miss, so each rebuild reads every entry from the depot.
      List<MDS> result = _depot.findAll();
      return new CSConfigDetails(result);
    }
  }

  private CSConfigDetails getCachedConfigDetails()
      throws CSConfigException
  {
    try {
      return _csCache.get(new CsCacheKey(CACHE_ENTRY_KEY));
    } catch (CacheException e) {
      // A cache failure is rethrown as a CSConfigException carrying the original cause.
      throw new CSConfigException(ErrorCode.CACHE_ENTRY_ACCESS_FAILED, e.getCause());
    }
  }
}
