/*
 * Keeps each device's gateway record, and the applications provisioned on it, from first
 * registration until removal, on top of a database depot fronted by two shared caches. Lookups go
 * through the caches, whose builders load missing entries from the depot. Every change is written
 * to the depot first and then invalidates the matching cache entries, so the next read reloads
 * fresh data. handleStart must run before any lookup, because the caches are created there;
 * handleStop empties and drops them. Depot SQL and security failures are rethrown as
 * LifecycleException, and device PINs map to numeric IDs through a reversible bit rotation.
 */
package net.rim.wica.ag.services.lifecycle;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.wica.ag.base.cache.Cache;
import net.rim.wica.ag.base.cache.CacheBuilder;
import net.rim.wica.ag.base.cache.CacheException;
import net.rim.wica.ag.base.cache.CacheKey;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletDuplicateException;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.cache.CacheIdentifier;
import net.rim.wica.ag.services.cache.CacheServiceFactory;
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorFactory;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushDeviceDetail;
import net.rim.wica.ag.services.connector.http.HttpConnectorDestroyAcknowledgeable;
import net.rim.wica.ag.services.connector.wse.WseConnectorDestroyAcknowledgeable;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.lifecycle.depot.LifecycleDepot;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.SecurityServiceFactoryException;
import net.rim.wica.ag.services.security.database.DatabaseSecurityException;
import net.rim.wica.ag.services.system.SystemService;
import net.rim.wica.ag.services.system.SystemServiceFactory;
import net.rim.wica.common.SystemMessageConstants;

import org.apache.commons.logging.Log;

/**
 * This implementation of the LifecycleService class considers device life
 * to start with its creation on gateway and end with the device removal
 * from gateway.
 */
class LifecycleServiceImpl extends AbstractManagedService implements LifecycleService {

  private static final String SERVICE_NAME = "LifecycleService"; 
  /**
   * Static, so every instance shares one device cache; it is null until handleStart runs and again
   * after handleStop.
   */
  private static Cache<DeviceCacheKey, Device> _deviceCache;	    
  private static Log _logger = LogFactory.getLog(LifecycleServiceImpl.class);

  /**
   * Every persistent read and write in this class goes through this depot; the caches only hold
   * what it returns.
   */
  private LifecycleDepot _depot = new LifecycleDepot();
  /**
   * Holds device-application links under two kinds of key (internal application ID and external
   * application ID), so every change must invalidate both.
   */
  private static Cache<DeviceWicletCacheKey, DeviceWiclet> _deviceWicletCache;

  @Override
protected void handleStart() throws AGException {
    // Both caches are created with builders that load from the depot on a miss; until this runs,
    // getDevice and getDeviceWiclet fail because the caches are null.
    _deviceCache = CacheServiceFactory.getInstance().createCacheService().getCache(
    		CacheIdentifier.DEVICE_CACHE_REGION, new DeviceCacheBuilder());
    _deviceWicletCache = CacheServiceFactory.getInstance().createCacheService().getCache(
                   CacheIdentifier.DEVICE_WICLET_CACHE_REGION, new DeviceWicletCacheBuilder());
  }
  
  @Override
protected void handleStop() throws AGException {
    // The null checks let stop run twice, or run without a prior start, without failing.
    if( _deviceCache != null ) {      
      _deviceCache.clearAll();
      _deviceCache = null;
    } 
    if (_deviceWicletCache != null)  {
      _deviceWicletCache.clearAll();
      _deviceWicletCache = null;
    }
  }
	
  @Override
protected String getServiceName() {
    return SERVICE_NAME;
  }
  
  /**
   * Shared body of both public createDevice methods: it either refreshes an existing device or
   * creates a new one, and returns true only when a new record was created. Registration-key
   * callers pass a null pubKey and public-key callers pass a null regKey, so only one key branch
   * runs.
   */
  private boolean createDevice
  (String devicePIN, MDS cs, boolean isDefault, DevicePublicKey pubKey, RegistrationKey regKey,
   String reVersion, FeatureVersion[] featureVersions, RegistrationKey resetKey, boolean resetNow )
   throws LifecycleException {
    long devID = 0; 
    boolean justCreated = true;

    Device device; 
    try {
      // A PIN that fails to convert to an ID is rethrown as a depot error before any lookup is
      // made.
      devID = getDeviceID(devicePIN);
    }
    catch( AGException e ) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,e);
    }
    
    try {
      try {
        // getDevice also reports a device marked deleted as not found, so a deleted device falls
        // into the creation branch below and gets a new depot record.
        device = getDevice(devID);
	if (regKey != null) {
          // With resetNow, the old keys are dropped outright and the device's security sequence is
          // restarted. Connector state for every application on the device is then destroyed, so
          // no HTTP or WS-Eventing session tied to the old key survives.
          if (resetNow) {
            device.setPrimaryRegistrationKey(regKey);
            device.setSecondaryRegistrationKey(null);
            SecurityServiceFactory.getInstance().resetDeviceSecuritySequence(devID);
	    Iterator wicletIter = findWicletsOnDevice(devID).iterator();
	    Connector httpConn = ConnectorFactory.getInstance().createConnector(Constants.HTTP_CONNECTOR);
	    Connector wseConn = ConnectorFactory.getInstance().createConnector(Constants.WSEVENTING_CONNECTOR);
	    while (wicletIter.hasNext()) {
	      long wicletID = ((DeviceWiclet)wicletIter.next()).getWicletID();
	      net.rim.wica.ag.services.connector.ServerPrincipal principal = new net.rim.wica.ag.services.connector.ServerPrincipal(devID, wicletID);
	      httpConn.destroy(principal, new HttpConnectorDestroyAcknowledgeable());
	      wseConn.destroy(principal, new WseConnectorDestroyAcknowledgeable());
	    }
          } else {
            // Without resetNow the keys rotate: the new key becomes primary and the previous
            // primary is kept as secondary, so both are held for now.
            RegistrationKey oldRegKey = device.getPrimaryRegistrationKey();
            device.setPrimaryRegistrationKey(regKey);
            device.setSecondaryRegistrationKey(oldRegKey);
          }
          device.setResetKey(resetKey);
          // Registering with a registration key clears both public keys, so the device has to
          // present a public key again later.
          device.setPrimaryPublicKey(null);
          device.setSecondaryPublicKey(null);
        }
        else if (pubKey != null) {
          // Public-key rotation works like the registration-key rotation above: the new key goes
          // in as primary and the old primary becomes secondary.
          DevicePublicKey oldPubKey = device.getPrimaryPublicKey();
          device.setPrimaryPublicKey(pubKey);
          device.setSecondaryPublicKey(oldPubKey);
        }
        device.setDefault(isDefault);
        device.setRegisterDate(new Timestamp(System.currentTimeMillis()));
        device.setREVersion(reVersion);
        device.setFeatureVersions(featureVersions);
        setDeviceCS(device, cs);
        
        // Passing true asks the depot to also renew the feature versions; update then invalidates
        // the device cache entry.
        update(device, true);
        justCreated = false;
        
        if( _logger.isInfoEnabled() ) {
          LogMessage logMsg = LogUtil.createLogMessage(
              ErrorCode.LIFECYCLE_SERVICE_NAME,
              ErrorCode.LIFECYCLE_DEVICE_EXIST_ON_CREATION
          );
          logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, devicePIN );
          _logger.info( logMsg );
        } 
      } 
      catch( DeviceNotFoundException notFoundE ) {
        // A new device gets its security sequence reset right after creation, as the resetNow path
        // does for an existing one.
        device = _depot.createDevice(devID, devicePIN, 
            cs.getCsID(), isDefault, pubKey, regKey, resetKey, featureVersions, reVersion);
        removeFromCache(devID);
        SecurityServiceFactory.getInstance().resetDeviceSecuritySequence(devID);

        if( _logger.isInfoEnabled() ) {
          LogMessage logMsg = LogUtil.createLogMessage(
              ErrorCode.LIFECYCLE_SERVICE_NAME,
              ErrorCode.LIFECYCLE_DEVICE_CREATED
          );
          logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, devicePIN );
          _logger.info( logMsg );
        } 
      } 
    }
    catch( SQLException sqle ) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,sqle);
    }
    catch (DatabaseSecurityException dse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
    }
    catch (SecurityServiceFactoryException sse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sse);
    }
    
    // Only sets the MDS ID on the returned device object; no further update call is made here.
    setDeviceCS(device, cs);
    return justCreated;
  } 
  
  /***
   * @see LifecycleService#createDevice(String, MDS, boolean, DevicePublicKey, String, FeatureVersion[])
   */
  public boolean createDevice
  (String pin, MDS cs, boolean isDefault, DevicePublicKey key, String reVersion,
   FeatureVersion[] featureVersions)
   throws LifecycleException
  {
    return createDevice(pin, cs, isDefault, key, null, reVersion, featureVersions, null, false);
  }

  /***
   * @see LifecycleService#createDevice(String, MDS, boolean, RegistrationKey, String, FeatureVersion[], RegistrationKey, boolean)
   */
  public boolean createDevice
  (String pin, MDS cs, boolean isDefault, RegistrationKey key, String reVersion,
    FeatureVersion[] featureVersions, RegistrationKey resetKey, boolean resetNow)
     throws LifecycleException
  {
    return createDevice(pin, cs, isDefault, null, key, reVersion, featureVersions, resetKey, resetNow);
  }
  
  /***
   * @see LifecycleService#findAllDevices()
   */
  public List<Device> findAllDevices()
   throws LifecycleException 
  {
   // Any failure is wrapped as a depot error, so callers only have to handle LifecycleException.
   try {
     // DEVICE_REGISTERED selects all devices
     return _depot.findDevicesByStatus(LifecycleConstants.DEVICE_REGISTERED);
   }  
   catch( SQLException sqle ) {
     throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,sqle);
   }
   catch (DatabaseSecurityException dse) {
     throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
   }
  } 

  public List<Device> findDevicesByWiclet(long wicletID)
    throws LifecycleException {
    try {
      // WICLET_INSTALLED selects active devices
      return _depot.findDevicesByWicletStatus(wicletID, LifecycleConstants.WICLET_INSTALLED);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }
    catch (DatabaseSecurityException dse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
    }
  }


  /***
   * @see LifecycleService#findDevicesByWicletDMXVersion(String, String, String)
   */
  public List<Device> findDevicesByWicletDMXVersion(String wicletURI, String version, String locale)
  throws LifecycleException {
    try {
      return _depot.findDevicesByWicletDMXVersion(wicletURI, version, locale);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }
    catch (DatabaseSecurityException dse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
    }
  }

  /***
   * @see LifecycleService#findDevicesByWicletVersion(String, String, String[], int)
   */
  public List<Device> findDevicesByWicletVersion(String wicletURI, String version, String[] locale, int compareCondition)
  throws LifecycleException {
    try {
      // Results for each locale are merged in order of first appearance, and list.contains (which
      // uses Device.equals) drops devices already found for an earlier locale. A null locale array
      // runs a single query with a null locale; an empty array runs no query and returns an empty
      // list.
      List<Device> list = new ArrayList<>();
      if (locale != null)
      {
        for (int i=0; i<locale.length; i++)
        {
          List<Device> l = _depot.findDevicesByWicletVersion(wicletURI, version, locale[i], compareCondition);
          for (int j=0; j<l.size(); j++)
          {
             if (!list.contains(l.get(j))) 
               list.add(l.get(j));
          }
        }
      }
      else
      {
        List<Device> l = _depot.findDevicesByWicletVersion(wicletURI, version, null, compareCondition);
        for (int j=0; j<l.size(); j++)
        {
          if (!list.contains(l.get(j))) 
            list.add(l.get(j));
        } 
      }
      
      return list;
      
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }
    catch (DatabaseSecurityException dse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
    }
   }
  
  /**
   * Only SQLException is wrapped here; other depot exceptions are not caught.
   */
  public List<DeviceWiclet> findDevicesByBrowserPushAppVersion(String wicletURI, String version, int compareCondition) 
  throws LifecycleException{
    try {
      return _depot.findDevicesByBrowserPushAppVersion(wicletURI, version, compareCondition);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }
  }
  
  /***
   * @see LifecycleService#findDevicesWithoutWiclet(String)
   */
  public List<Device> findDevicesWithoutWiclet(String wicletURI)
  throws LifecycleException {
    try {
      return _depot.findDevicesWithoutWiclet(wicletURI);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }  
    catch (DatabaseSecurityException dse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
    }  
   } 
  
  /***
   * @see LifecycleService#findDevicesByWicletStatus(long, int)
   */
  public List<Device> findDevicesByWicletStatus(long wicletID, int searchCriteria)
  throws LifecycleException {
    try {
      return _depot.findDevicesByWicletStatus(wicletID, searchCriteria);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }
    catch (DatabaseSecurityException dse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
    }
  }

  /***
   * @see LifecycleService#findDevicesWithBrowserPushApp(long, String, int)
   */
  public List<String> findDevicesWithBrowserPushApp(long wicletID, String version, int verOption) 
  throws LifecycleException{
    try {
      return _depot.findDevicesWithBrowserPushApp(wicletID, version, verOption);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }
  }

  /***
   * @see LifecycleService#findDevicesByStatus(int)
   */
  public List<Device> findDevicesByStatus(int status) 
  throws LifecycleException {
    try {
      return _depot.findDevicesByStatus(status);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }  
    catch (DatabaseSecurityException dse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
    }  
  } 
  
  /***
   * @see LifecycleService#findDevicesByPolicy(long)
   */
  public List<Device> findDevicesByPolicy(long policyID)
    throws LifecycleException
  {
    try {
      return _depot.findDevicesByPolicy(policyID);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }  
    catch (DatabaseSecurityException dse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
    }  
  }
  
  /***
   * @see LifecycleService#findDevicesWithoutPolicy(long)
   */
  public List<Device> findDevicesWithoutPolicy(long policyID)
    throws LifecycleException
  {
    try {
      return _depot.findDevicesWithoutPolicy(policyID);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }  
    catch (DatabaseSecurityException dse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
    }  

  } 

  /***
   * @see LifecycleService#findDevicesByMDS(long)
   */
  public List<Device> findDevicesByMDS(long mdsID) 
    throws LifecycleException
  {
    try {
      return _depot.findDevicesByMDS(mdsID);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }  
    catch (DatabaseSecurityException dse) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, dse);
    }  
  }

  /***
   * @see LifecycleService#getDevice(long)
   */
  public Device getDevice(long deviceID)
    throws DeviceNotFoundException, LifecycleException
  {
    Device dev = null; 
    try {
      DeviceCacheKey key = new DeviceCacheKey(deviceID);
      // On a miss, DeviceCacheBuilder loads the device from the depot. The handler below expects
      // the builder's failures to arrive as the cause of a CacheException.
      dev = _deviceCache.get(key);
      // Deleted devices can still be stored; they are reported exactly like missing ones.
      if(dev.isDeleted()){
    	  throw new DeviceNotFoundException(deviceID);
      }
      return dev;
    }
    catch( CacheException e ) {
      Throwable cause = e.getCause();
      // A missing device keeps its own exception type so that callers, such as createDevice, can
      // branch on it; every other cause becomes a depot error.
      if( cause instanceof DeviceNotFoundException ) {
        throw (DeviceNotFoundException) cause;
      } 
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,e.getCause());
    }
  } 

  /***
   * @see LifecycleService#getDeviceID(String)
   */
  public long getDeviceID( String devicePIN )
    throws DeviceNotFoundException
  {
    try {
      // 1. Get the device pin as a number
      long deviceID = Long.parseLong(devicePIN,16);
      // 2. Rotate the lower 32 bits left by 3
      long b1 = (deviceID & 0xFFFFFFFFL) << 3;
      // b2 keeps bits 32 to 34 of the shifted value, which are the three top bits pushed out of
      // the low word, and b3 moves them down to bits 0 to 2. Example: PIN "E0000001" gives b1 =
      // 0x700000008, b3 = 7, b2 = 0x8 | 7 = 0xF, so the ID is 15. PIN "1" gives 8.
      long b2 = (b1 & 0x700000000L);
      long b3 = b2 >> 32;
      b2 = (b1 & 0xFFFFFFFFL) | b3;
      // The upper 32 bits of the parsed PIN pass through unchanged; only the low word is rotated.
      deviceID = (deviceID & 0xFFFFFFFF00000000L) | b2;
      return deviceID;
    }
    catch( NumberFormatException e ) {
      // Any non-hex or overlong PIN is reported as a device that does not exist, and the parse
      // error is attached.
      throw new DeviceNotFoundException(devicePIN,e);
    }
  }

  /***
   * @see LifecycleService#findWicletsOnDevice(long)
   */
  public List<DeviceWiclet> findWicletsOnDevice( long deviceID )
    throws LifecycleException
  {
    try {
      return _depot.findWicletsOnDevice(deviceID);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }  
  }   
  
  /***
   * @see LifecycleService#findBrowserPushAppsOnDevice(String)
   */
  public List<DeviceWiclet> findBrowserPushAppsOnDevice( String pin )
    throws LifecycleException
  {
    try {
      long deviceID = getDeviceID(pin);
      return _depot.findBrowserPushAppOnDevice(deviceID, pin);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }  
  }   
 

  
  /***
   * @see LifecycleService#getDevicePINByID(long)
   */
  public String getDevicePINByID(long deviceID) {
    // The mask 0xFFFFFFFF00000007 keeps the low three bits (and the upper word), and shifting them
    // left by 29 puts them back at bits 29 to 31. For IDs below 2^32 this undoes getDeviceID's
    // rotation: for ID 15, b1 = 7 << 29 = 0xE0000000, and 15 >> 3 = 1, so the PIN is "E0000001".
    // The result is uppercase hex with no leading zeros.
    long b1 = deviceID & ~0xfffffff8L;
    b1 <<= 29;
    long b2 = deviceID >> 3 | b1;
    String pin = Long.toHexString(b2);
    return pin.toUpperCase();
  }

  /***
   * @see LifecycleService#setClientAdminPolicy(long, long)
   */
  public void setClientAdminPolicy(long deviceID, long policyID)
    throws DeviceNotFoundException, LifecycleException
  {
    // Read-modify-write: the cached device is changed and then persisted, and update drops the
    // cache entry so the next read reloads it.
    Device dev = getDevice(deviceID);
    dev.setPolicyID(policyID);
    update(dev, false);
  }
  
  /***
   * @see LifecycleService#setOffline(long)
   */
  public void setOffline(long deviceID)
    throws DeviceNotFoundException, LifecycleException
  {
    Device device= getDevice(deviceID);
    // Writes only when the flag actually changes, which avoids a depot update and a cache flush on
    // repeated calls.
    if (!device.isOffline()) {
      device.setOffline(true);
      update(device, false );
    }
  }

  /***
   * @see LifecycleService#setOnline(long)
   */
  public void setOnline(long deviceID)
    throws DeviceNotFoundException, LifecycleException
  {
    Device device= getDevice(deviceID);
    if (device.isOffline()) {
      device.setOffline(false);
      update(device, false );
    }
  }

  /***
   * @see LifecycleService#setMemoryStatus(long, boolean)
   */
  public void setMemoryStatus(long deviceID, boolean lowMemory )
      throws DeviceNotFoundException, LifecycleException
  {
    Device device = getDevice(deviceID);
    // As in setOffline, an unchanged flag causes no database write.
    if (lowMemory != device.isLowMemory()) {
      device.setLowMemory(lowMemory);
      update(device, false);
    }
  }

  /***
   * @see LifecycleService#setREProvisionStatus
   */
  public void setREProvisionStatus(long deviceID, String newREVersion, int provisionStatus )
      throws DeviceNotFoundException, LifecycleException
  {
    // LS_STATUS_PROV_SUCCESS marks a successful provisioning
    if (provisionStatus == SystemMessageConstants.LS_STATUS_PROV_SUCCESS) {
      Device dev = getDevice(deviceID);
      dev.setREVersion(newREVersion);
      update(dev, false);
    }
  }

  /***
   * @see LifecycleService#getDeviceCount(int)
   */
  public int getDeviceCount(int searchCriteria) {
    try {
      // A depot failure returns 0, which callers cannot tell apart from an empty result.
      return _depot.getDeviceNumByType(searchCriteria);
    }
    catch( SQLException sqle ) {
      return 0;
    }
  }
  
  /***
   * @see LifecycleService#getDeviceNumByWicletStatus(long, int)
   */
  public int getDeviceNumByWicletStatus(long wicletID, int searchCriteria) {
    try {
      return _depot.getDeviceNumByWicletStatus(wicletID, searchCriteria);
    }
    catch( SQLException sqle ) {
      return 0;
    }
  }

  /**
   * Guarded against a stopped service, unlike update and getDevice, which assume the cache exists.
   */
  private void removeFromCache(long deviceID) {  
    if( _deviceCache != null ) {
  	DeviceCacheKey key = new DeviceCacheKey(deviceID);
  	  _deviceCache.invalidate(key);
    }  
  }

  /**
   * Cache loader for devices: loadDevice's not-found, security and SQL exceptions pass through the
   * cache to getDevice.
   */
  private class DeviceCacheBuilder implements CacheBuilder<DeviceCacheKey, Device> {

    @Override
    public Device get(DeviceCacheKey key)
	throws DeviceNotFoundException, DatabaseSecurityException, SQLException {
    return _depot.loadDevice(key.getDeviceID());
   }
  }

  /**
   * Identifies a device cache entry by the decimal string of its numeric device ID.
   */
  private class DeviceCacheKey implements CacheKey{

    private long _deviceID;

    public DeviceCacheKey( long deviceID ) {
	  _deviceID = deviceID;
    }
  
    @Override
    public String getID() {
      return String.valueOf(_deviceID);
    }
    
    public long getDeviceID() {
      return _deviceID; 
    }
  }
  
  /***
   * @see LifecycleService#setDeviceCS(long, MDS)
   */
  public void setDeviceCS(long deviceID, MDS cs) 
   throws DeviceNotFoundException, LifecycleException {
    // Unlike the private overload, this one persists the change and flushes the cache entry.
    Device dev = getDevice(deviceID);
    setDeviceCS(dev, cs);
    update(dev, false);
  } 
  
  private void setDeviceCS(Device dev, MDS cs) {
    dev.setMdsID(cs.getCsID());
  }
  
  /***
   * @see LifecycleService#removeDevice(long)
   */
  public void removeDevice(long deviceID) 
   throws LifecycleException {
    // Teardown order: browser-push applications are deleted through the system service, then each
    // remaining application is removed (which destroys its connector state), then the security
    // sequence is reset, and only then is the device row deleted and its cache entry dropped. Any
    // failure along the way stops the rest and is rethrown as a depot error.
    try {
      String pin = getDevicePINByID(deviceID);
      
      // remove the browser push apps first
      List<DeviceWiclet> list = findBrowserPushAppsOnDevice(pin);
      if (list.size() > 0) {
        SystemService sysServ = SystemServiceFactory.createSystemService();
        for (DeviceWiclet w : list) {
          sysServ.pushApplicationDelete(pin, w.getWicletID(), null, true);
        }
      }
      
      list = findWicletsOnDevice(deviceID);
      for (DeviceWiclet w : list) {
        removeWicletFromDevice(deviceID, w.getWicletID());
      }
      
      SecurityServiceFactory.getInstance().resetDeviceSecuritySequence(deviceID);
          
      _depot.deleteDevice(deviceID);

      removeFromCache(deviceID);

      LogMessage logMsg = LogUtil.createLogMessage(
	ErrorCode.LIFECYCLE_SERVICE_NAME,
	ErrorCode.LIFECYCLE_DEVICE_DELETED
      );
      logMsg.addParm( ErrorCode.PARM_DEVICE_PIN,LifecycleUtil.getDevicePIN(deviceID) );
      _logger.info( logMsg );
    }
    catch (Exception e) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR ,e);
    }
  } 
 

  /***
   * This operation updates Device in database and flushes the cache
   */
  private void update(Device dev, boolean renewFeatureVersions)
   throws LifecycleException {
    try {
      // The cache entry is dropped only after the depot write succeeds; if the write fails, the
      // cached copy is left as it was.
      _depot.update(dev, renewFeatureVersions);
      _deviceCache.invalidate(new DeviceCacheKey(dev.getDeviceID()));
    }
    catch (SQLException e) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR ,e);
    } 
    catch (DatabaseSecurityException e) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR ,e);
    } 
  } 

  /***
   * @see LifecycleService#addWicletToDevice(long, long, long, Timestamp, boolean)
   */
  public DeviceWiclet addWicletToDevice(long deviceID, long wicletID, long externalWicletID,
                                        Timestamp provisionDate, boolean quarantined)
    throws WicletNotFoundException, WicletDuplicateException, LifecycleException
  {
    // Checks if this wiclet is on the device already
    try {
     DeviceWiclet dw;
     try {
       // An existing link is never duplicated: it is at most reactivated, and the provisioning
       // arguments are ignored in that case.
       dw = getDeviceWiclet(deviceID, wicletID);
       
       // The wiclet is on device but not active (status 0), change back to active
       if (dw.getStatus() != 0) {
          dw.setStatus(0);
          // update(DeviceWiclet) invalidates both the internal and the external cache keys.
          update(dw);
       }
       
       LogMessage logMsg = LogUtil.createLogMessage(
                                                    ErrorCode.LIFECYCLE_SERVICE_NAME,
                                                    ErrorCode.LIFECYCLE_WICLET_FOUND_ON_DEVICE);
       logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(deviceID));
       logMsg.addParm(ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletDisplayName(wicletID));
       logMsg.addParm(ErrorCode.PARM_STATUS, dw.getStatus());
       _logger.info(logMsg);
       
     }
       
     catch (DeviceWicletNotFoundException e) {
       // Would like to check if wiclet exists
       try {
         // getWiclet checks that the application exists before any depot insert, so no link row is
         // created for an unknown application.
         Wiclet w = getWiclet(wicletID);
    	 // The wicletID is valid - add the wiclet to the device
    	 dw = _depot.addWicletToDevice(deviceID, wicletID, externalWicletID, provisionDate, quarantined);
    	   
    	 // the wiclet exists, increase the counter
    	 w.increaseDevicesProvisioned();
         
         LogMessage logMsg = LogUtil.createLogMessage(
           ErrorCode.LIFECYCLE_SERVICE_NAME,
           ErrorCode.LIFECYCLE_WICLET_ADD_ON_DEVICE
         );
         logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(deviceID));
         logMsg.addParm(ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletDisplayName(wicletID));
         _logger.info( logMsg );
       } 
       catch( WicletNotFoundException we ) {
         // Wiclet does not exist. Check if the device exists:
         getDevice(deviceID); // throws DeviceNotFoundException
         throw we; // The device is valid. Throw wiclet not found
       }
     }
     // A newly added link is not put into the cache; the next getDeviceWiclet call loads it from
     // the depot.
     return dw;
    }
    catch( SQLException sqle ) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,sqle);
    }
  }
    
  /***
   * @see LifecycleService#removeWicletFromDevice(long, long)
   */
   public void removeWicletFromDevice(long deviceID, long wicletID) 
    throws LifecycleException {
     try {
       // Loading the link first both confirms it exists and supplies the external ID needed to
       // invalidate the second cache key.
       DeviceWiclet devWiclet  = getDeviceWiclet(deviceID, wicletID);
       String pin = LifecycleUtil.getDevicePIN(deviceID);
       String appName = LifecycleUtil.getWicletDisplayName(wicletID);
       ServerPrincipal principal = new ServerPrincipal(deviceID, wicletID);

       Connector httpConnector = ConnectorFactory.getInstance().createConnector(Constants.HTTP_CONNECTOR);
       Connector wseConnector = ConnectorFactory.getInstance().createConnector(Constants.WSEVENTING_CONNECTOR);
       
       // Destroy the connector state for this device and wiclet
       httpConnector.destroy(principal, new HttpConnectorDestroyAcknowledgeable());
       wseConnector.destroy(principal, new WseConnectorDestroyAcknowledgeable());

       _depot.deleteDeviceWiclet(deviceID,wicletID);
       // Removes both the internal-key and the external-key cache entries for this link.
       removeFromCache(devWiclet);
       
       if( _logger.isInfoEnabled() ) {
         LogMessage logMsg = LogUtil.createLogMessage(
         ErrorCode.LIFECYCLE_SERVICE_NAME,
                   ErrorCode.LIFECYCLE_WICLET_REMOVED
         );
         logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, pin );
         logMsg.addParm( ErrorCode.PARM_APP_NAME, appName );
         _logger.info( logMsg );
       }
     }
     catch (SQLException e) {
       throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR ,e);
     }

     catch( DeviceWicletNotFoundException e ) {
       // Nothing to remove
     }
     
   } 

  /***
   * @see LifecycleService#getDeviceWiclet(long, long)
   */
  public DeviceWiclet getDeviceWiclet(long deviceID, long wicletID)
    throws DeviceWicletNotFoundException, LifecycleException
  {
    try {
      // false marks the second number as the internal application ID, which gives a cache ID like
      // "8:5".
      DeviceWicletCacheKey dwKey = new DeviceWicletCacheKey(deviceID,wicletID,false);
      return _deviceWicletCache.get(dwKey);
    }
    catch( CacheException e ) {
      Throwable cause = e.getCause();
      if( cause instanceof DeviceWicletNotFoundException ) {
        throw (DeviceWicletNotFoundException)cause;
      } else { 
        throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,cause);
      } 
    }  
  }

  public DeviceWiclet getDeviceWicletExternal(long deviceID, long externalWicletID)
    throws DeviceWicletNotFoundException, LifecycleException
  {
    try {
      // true marks the second number as an external application ID, which gives a cache ID like
      // "8E5", so it never collides with the internal entry "8:5".
      DeviceWicletCacheKey dwKey = new DeviceWicletCacheKey(deviceID,externalWicletID,true);
      return _deviceWicletCache.get(dwKey);
    }
    catch( CacheException e ) {
      Throwable cause = e.getCause();
      if( cause instanceof DeviceWicletNotFoundException ) {
        throw (DeviceWicletNotFoundException)cause;
      } else { 
        throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,cause);
      } 
    }  
  }

  public DeviceWiclet getDeviceWiclet(long deviceID, String wicletURI)
          throws DeviceWicletNotFoundException, LifecycleException {
    try {
      // Looked up by URI straight from the depot, without going through the cache.
      return _depot.getDeviceWiclet(deviceID, wicletURI);
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR , sqle);
    }
    
  }
  
  /***
   * @see LifecycleService#findDeviceWicletsByStatus(long, int)
   */
  public List<DeviceWiclet> findDeviceWicletsByStatus(long wicletID, int searchCriteria)
      throws  LifecycleException {
    try {
      return _depot.findDeviceWicletsByStatus(wicletID, searchCriteria);
    }  
    catch( SQLException sqle ) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,sqle);
    }
  }

  /**
   * Marks the device's copy of the wiclet quarantined.
   */
  public void quarantineWiclet(long deviceID, long wicletID)
  throws  DeviceWicletNotFoundException, LifecycleException{
    DeviceWiclet dw = getDeviceWiclet(deviceID, wicletID);
    dw.setQuarantined(true);
    update(dw);
  }

  /**
   * Marks the wiclet and every device's copy of it quarantined.
   */
  public void quarantineWiclet(long wicletID) throws WicletNotFoundException, 
  LifecycleException {
    setWicletQuarantined(wicletID, true);
  }

  /**
   * Clears the quarantine mark of the device's copy of the wiclet.
   */
  public void unQuarantineWiclet(long deviceID, long wicletID) throws  DeviceWicletNotFoundException, 
  LifecycleException{
    DeviceWiclet dw = getDeviceWiclet(deviceID, wicletID);
    dw.setQuarantined(false);
    update(dw);
  }

  
  /**
   * Clears the quarantine mark of the wiclet and of every device's copy of it.
   */
  public void unQuarantineWiclet(long wicletID) throws WicletNotFoundException, 
  LifecycleException {
    setWicletQuarantined(wicletID, false);
  }

  private void setWicletQuarantined(long wicletID, boolean quarantined) throws LifecycleException {
    try {
      _depot.setWicletQuarantined(wicletID, quarantined);
      _deviceWicletCache.invalidateAll();
    }
    catch (SQLException sqle) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
    }
  }
  
  public void addBrowserPushAppToDevice(String devicePIN, long appId) throws  LifecycleException {
    try {
      // The browser-push methods below identify devices by PIN rather than by numeric ID, and
      // touch neither cache.
      _depot.createDeviceForBrowserPush(devicePIN, appId);
    }
    catch( SQLException ex ) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,ex);
    }
  }

  
  public void updateHashForBrowserPushApp(String devicePin, long appId, long hash) throws  LifecycleException {
    try {
      _depot.updateDeviceForBrowserPush(devicePin, appId, hash);
    }
    catch( SQLException ex ) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,ex);
    }
  }

  
  public void removeBrowserPushAppFromDevice(String devicePin, long appId) throws  LifecycleException {
    try {
      _depot.removeDeviceForBrowserPush(devicePin, appId);
    }
    catch( SQLException ex ) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,ex);
    }
  }

  public List<BrowserPushDeviceDetail> getDeviceDetailsForBrowserPushApp(long appId) throws  LifecycleException {
    try {
      return _depot.loadDeviceDetailsForBrowserPush(appId);
    }
    catch( SQLException ex ) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,ex);
    }
  }

  
  /**
   * Resolves through the external-key cache entry, so a hit also serves later
   * getDeviceWicletExternal calls for the same pair.
   */
  public long getWicletIDByExternalWicletID(long deviceID, long externalWicletID) 
    throws WicletNotFoundException, LifecycleException {
    DeviceWiclet dw = null;
    try {
      DeviceWicletCacheKey dwKey = new DeviceWicletCacheKey(deviceID,externalWicletID,true);
      dw = _deviceWicletCache.get(dwKey);
    }
    catch( CacheException e ) {
      Throwable cause = e.getCause();
      if( cause instanceof DeviceWicletNotFoundException ) {
        // A missing link is reported as the external application ID not being found, rather than
        // as a missing device link.
        throw new WicletNotFoundException(externalWicletID);
      } else if( cause instanceof WicletNotFoundException ) {
        throw (WicletNotFoundException) cause;
      } else { 
        throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR,cause);
      } 
    }
    return dw.getWicletID();
  }

////////////////////////////////////////////////////////////////////////////////
//      Caching                                                               //
////////////////////////////////////////////////////////////////////////////////
    
  private class DeviceWicletCacheBuilder implements CacheBuilder<DeviceWicletCacheKey, DeviceWiclet> {

    /**
     * Cache loader for device-application links: the key's external flag selects which depot
     * lookup is used.
     */
    @Override
    public DeviceWiclet get(DeviceWicletCacheKey key)
        throws DeviceWicletNotFoundException, SQLException {
          DeviceWiclet dwe = null;
          if (key.isExternal()) {
            dwe = _depot.findDeviceWicletByExternal(key.getDeviceID(), key.getWicletID());
          } else {
            dwe = _depot.loadDeviceWiclet(key.getDeviceID(),key.getWicletID());
          }
          return dwe;
        }
  }

  /**
   * Carries the device ID, either an internal or an external application ID, and the flag that
   * says which one it is.
   */
  private class DeviceWicletCacheKey implements CacheKey {

    private long _deviceID;
    private long _wicletID;
    private boolean _external = false;

    public DeviceWicletCacheKey( long deviceID, long wicletID, boolean external ) {
      _deviceID = deviceID;
      _wicletID = wicletID;
      _external = external;
    }
  
    @Override
    public String getID() {
      // The different separators keep internal and external entries for the same numbers apart in
      // one cache region.
      if (_external) {
        return _deviceID + "E" + _wicletID;
      }
      return _deviceID + ":" + _wicletID;
    }
    
    public long getDeviceID() {
      return _deviceID; 
    }

    public long getWicletID() {
      return _wicletID;
    }

    public boolean isExternal() {
      return _external;
    }
  }
  
  
  /***
   * This operation updates DeviceWiclet in database and flushes the cache
   */
  private void update(DeviceWiclet dw)
    throws LifecycleException {
    try {
      _depot.update(dw);
      // Flush both the internal and the external cache entries
      _deviceWicletCache.invalidate(new DeviceWicletCacheKey(dw.getDeviceID(), dw.getWicletID(), false));
      _deviceWicletCache.invalidate(new DeviceWicletCacheKey(dw.getDeviceID(), dw.getExternalWicletID(), true));
    } catch (SQLException e) {
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR ,e);
    } 
  } 

  private void removeFromCache(DeviceWiclet dw) {
    // Same double invalidation as update, skipped when the service has been stopped.
    if (_deviceWicletCache != null) {
	    DeviceWicletCacheKey dwKey = new DeviceWicletCacheKey(dw.getDeviceID(), dw.getWicletID(), false);
	    _deviceWicletCache.invalidate(dwKey);
	    DeviceWicletCacheKey externalDwKey = new DeviceWicletCacheKey(dw.getDeviceID(), dw.getExternalWicletID(), true);
	    _deviceWicletCache.invalidate(externalDwKey);
    }
  }
  
  private Wiclet getWiclet( long wicletID ) 
    throws WicletNotFoundException, LifecycleException {

    try {
      return ApplicationServiceFactory.createApplicationService().getWiclet(wicletID);
    } catch( ApplicationServiceException e ) {
      // The ApplicationServiceException is not attached, so its detail is not carried into the
      // LifecycleException.
      throw new LifecycleException(ErrorCode.LIFECYCLE_DEPOT_ERROR);
    }
  }
}
