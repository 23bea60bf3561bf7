/*
 * Manages Wiclet applications and their operation mappings, using ApplicationDepot for Wiclet rows
 * and MappingDepot for parsed mappings, with cache regions from the cache service in front of
 * both. handleStart must run before any method that touches the caches, the URI map or _md, and it
 * recounts reserved Wiclets from the depot. The create paths resolve an ID through
 * generateWicletId, may parse the Wiclet jar into a WicletMapping, store the Wiclet through the
 * depot, then record its ID in _uriIDMap and bump the reserved counter. Lookups go from the URI
 * map to the ID-keyed cache to the depot, and removeWiclet undoes each of these entries. The cache
 * builders turn a missing row into an exception, and the getters unwrap it from the
 * CacheException.
 */
package net.rim.wica.ag.services.application;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.cache.Cache;
import net.rim.wica.ag.base.cache.CacheBuilder;
import net.rim.wica.ag.base.cache.CacheException;
import net.rim.wica.ag.base.cache.CacheKey;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.id.IDException;
import net.rim.wica.ag.base.id.IDFactory;
import net.rim.wica.ag.base.id.IDRealm;
import net.rim.wica.ag.base.id.IDSequencer;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.depot.ApplicationDepot;
import net.rim.wica.ag.services.application.depot.MappingDepot;
import net.rim.wica.ag.services.application.parser.Parser;
import net.rim.wica.ag.services.cache.CacheIdentifier;
import net.rim.wica.ag.services.cache.CacheService;
import net.rim.wica.ag.services.cache.CacheServiceFactory;
import net.rim.wica.ag.services.lifecycle.LifecycleConstants;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.security.VendorMismatchException;
import net.rim.wica.ag.services.security.pki.Signer;
import net.rim.wica.common.ReservedWicletConstants;

import org.apache.commons.logging.Log;

class ApplicationServiceImpl extends AbstractManagedService implements ApplicationService
{

    // Default system message codes for applications that's not bundled with Wireless Bundles.
    private static final Map<String, Integer> SYSTEM_MESSAGE_IDS = new HashMap<String, Integer>();
    static {
        // System message codes used by Adaptation Framework.
        SYSTEM_MESSAGE_IDS.put("sysLifecycleStatus", 132);

        // System message codes used by Request Engines.
        SYSTEM_MESSAGE_IDS.put("sysREStatus", 4);
        // Every entry is handed to Parser unchanged whenever the URI is a system Wiclet, in both
        // createWiclet and deployApplication; the map is static and shared, so it must stay fixed
        // after class initialisation.
        SYSTEM_MESSAGE_IDS.put("sysHeartbeat", 1);
        SYSTEM_MESSAGE_IDS.put("sysFlowControl", 2);
        SYSTEM_MESSAGE_IDS.put("sysPushPolicies", 5);
        SYSTEM_MESSAGE_IDS.put("sysPushRefreshKey", 9);
        SYSTEM_MESSAGE_IDS.put("sysREStatusQuery", 3);
        SYSTEM_MESSAGE_IDS.put("sysPushDestroyWiclet", 129);
        SYSTEM_MESSAGE_IDS.put("sysPushQuarantineWiclet", 130);
        SYSTEM_MESSAGE_IDS.put("sysPushWicletUpgrade", 128);
        SYSTEM_MESSAGE_IDS.put("sysPushWicletInstall", 133);

        // System message codes used by the Authentication Manager.
        // Authentication request query/response.
        SYSTEM_MESSAGE_IDS.put("userAuthenticationRequest", 512);
        SYSTEM_MESSAGE_IDS.put("userAuthenticationResponse", 513);
        SYSTEM_MESSAGE_IDS.put("userAuthenticationCancel", 514);

        // Authentication/Session Manager provisioning request/response
        SYSTEM_MESSAGE_IDS.put("provisioningRequest", 515);
        SYSTEM_MESSAGE_IDS.put("provisioningResponse", 516);
        SYSTEM_MESSAGE_IDS.put("provisioningErrorResponse", 517);

    }

    // Caches for mappings.
    private Cache<OperationMappingKey, OperationMapping> _operationRequestMappingCache;
    /**
     * The request and response caches use the same OperationMappingKey type (Wiclet ID plus
     * message code) but are filled by different builders, so equal request and response code
     * values never collide.
     */
    private Cache<OperationMappingKey, OperationMapping> _operationResponseMappingCache;
    /**
     * Holds a Wiclet's whole WicletMapping; getOperationMappingByRequestMsgId uses it in
     * preference to the per-operation cache when the mapping is already cached.
     */
    private Cache<WicletMappingCacheKey, WicletMapping> _wicletMappingCache;
    /**
     * Keyed only by the operation mapping's own ID; removeWiclet invalidates it for each operation
     * alongside the request and response entries.
     */
    private Cache<OperationMappingByIdCacheKey, OperationMapping> _operationMappingByIdCache;

    // Depot for mappings.
    private MappingDepot _md;

    /**
     * Enforce a start ID for wicletID
     */
    private static final int WICLET_ID_START = 16;

    /**
     * Static, so every instance shares one Wiclet cache, URI map and reserved counter; handleStart
     * replaces them and handleStop clears them, which is why removeFromCache checks for null.
     */
    private static Cache<WicletCacheKey, Wiclet> _wicletCache;

    // Maps "uri version locale" keys to Wiclet IDs
    private static HashMap<String, Long> _uriIDMap;

    private static final String SERVICE_NAME = "ApplicationService";

    /**
     * Created in the constructor, unlike _md and the caches, so the plain depot queries work even
     * before handleStart.
     */
    private ApplicationDepot _depot;
    private Log _logger = LogFactory.getLog(ApplicationServiceImpl.class);

    // cached number of reserved Wiclets
    private static int _numReservedWiclets = 0;

    /**
     * Only the Wiclet depot is built here; the caches, _uriIDMap and _md stay null until
     * handleStart runs, so every method that touches them needs the service started first.
     */
    ApplicationServiceImpl()
    {
        _depot = new ApplicationDepot();
    }

    /**
     * Start this Manager
     */
    protected void handleStart() throws AGException
    {
        // All five cache regions come from one CacheService, and each region is paired with the
        // builder that loads a missing entry from the matching depot.
        CacheService cacheService = CacheServiceFactory.getInstance().createCacheService();
        _wicletCache =
                cacheService.getCache(CacheIdentifier.WICLET_CACHE_REGION, new WicletCacheBuilder());

        // Starts empty on every start and is filled lazily by getWiclet and by the create methods
        // rather than preloaded from the depot.
        _uriIDMap = new HashMap<String, Long>();

        // count the reserved Wiclets
        _numReservedWiclets = 0;
        // The reserved counter is rebuilt from findAllWiclets, that is, from the Wiclets the depot
        // returns for status 1, so reserved Wiclets in any other status are not counted.
        List<Wiclet> wList = findAllWiclets();
        for (Wiclet w : wList) {
            if (w.isReservedWiclet()) {
                _numReservedWiclets++;
            }
        }

        // Mappings caches.
        _operationRequestMappingCache = cacheService.getCache(
                CacheIdentifier.OPERATION_REQUEST_MAPPING_CACHE_REGION,
                new OperationRequestMappingCacheBuilder());

        _operationResponseMappingCache = cacheService.getCache(
                CacheIdentifier.OPERATION_RESPONSE_MAPPING_CACHE_REGION,
                new OperationResponseMappingCacheBuilder());

        _wicletMappingCache =
                cacheService.getCache(CacheIdentifier.WICLET_MAPPING_CACHE_REGION,
                        new WicletMappingCacheBuilder());

        // Cache for the OperationMapping fetch by ID operation.
        _operationMappingByIdCache =
                cacheService.getCache(CacheIdentifier.OPERATION_MAPPING_BY_ID_CACHE_REGION,
                        new OperationMappingByIdCacheBuilder());

        // Init the Mapping Depot.
        _md = new MappingDepot();
    }

    /**
     * Returns the display name of the service
     */
    protected String getServiceName()
    {
        return SERVICE_NAME;
    }

    /**
     * Stop the Service
     */
    protected void handleStop() throws AGException
    {
        // clearAll empties the shared region before the static reference is dropped, so a later
        // handleStart begins with no stale Wiclets.
        if (_wicletCache != null) {
            _wicletCache.clearAll();

            _wicletCache = null;
        }

        // Resetting here pairs with the full recount in handleStart; the create and remove paths
        // only ever adjust the counter by one.
        _numReservedWiclets = 0;
        _uriIDMap.clear();
        _uriIDMap = null;

        // clear the mappings caches.
        _operationMappingByIdCache.clearAll();
        // The mapping caches are emptied but keep their references; handleStart assigns fresh ones
        // on restart.
        _operationRequestMappingCache.clearAll();
        _operationResponseMappingCache.clearAll();
        _wicletMappingCache.clearAll();

        // reset the mappings depot.
        _md = null;
    }

    /**
     * Creates a Wiclet without an application mapping.
     */
    public Wiclet createWiclet(String uri, String version, String locale, String vendor, String name,
            byte[] wirelessBundle, Set<Signer> signers, String dedicatedUrl) throws ApplicationServiceException
    {
        // Follows the same order as the mapping variant (ID, depot insert, reserved count, URI
        // map, log), but no WicletMapping is given to the depot and the caller supplies the name.
        try {

            // Getting the application ID
            long wicletId = generateWicletId(uri, version, locale);

            // Creating the application
            Wiclet wiclet =
                    _depot.createWiclet(wicletId, uri, version, locale, vendor, name, wirelessBundle,
                            signers, dedicatedUrl, null);

            // count the reserved Wiclets
            if (wiclet.isReservedWiclet()) {
                // Incremented only after the depot insert returned, so a failed insert never
                // inflates getNumOfReservedWiclets.
                _numReservedWiclets++;
            }

            // add new Wiclet to the hashable map
            _uriIDMap.put(wiclet.toString(), wiclet.getWicletID());

            // The LogMessage is built only when info logging is enabled, which avoids the
            // allocation otherwise.
            if (_logger.isInfoEnabled()) {
                LogMessage logMsg =
                        LogUtil.createLogMessage(ErrorCode.APPLICATION_SERVICE_NAME,
                                ErrorCode.LIFECYCLE_WICLET_CREATED);
                logMsg.addParm(ErrorCode.PARM_APP_URI, uri);
                logMsg.addParm(ErrorCode.PARM_APP_VERSION, version);
                logMsg.addParm(ErrorCode.PARM_APP_LOCALE, locale);

                _logger.info(logMsg);
            }

            return wiclet;
        }
        catch (IDException ide) {
            // All three checked failures (ID sequence, SQL and mapping store) are reported under
            // the same LIFECYCLE_DEPOT_ERROR code, with the original kept as the cause.
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, ide);
        }
        catch (SQLException sqle) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
        }
        catch (MappingStoreException me) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, me);
        }
    }

    /**
     * Parses wicletJar into a WicletMapping and creates the Wiclet with it; a duplicate mapping
     * for the resolved ID, a parse failure or a parsed URI, version or locale that differs from
     * the arguments all end in an exception before the depot insert.
     */
    public Wiclet createWiclet(String uri, String version, String locale, String vendor, byte[] wirelessBundle,
            Set<Signer> signers, String dedicatedUrl, byte[] wicletJar, boolean validateLocale)
            throws MappingLoadException, ApplicationServiceException
    {
        long wicletId;
        try {
            // If a Wiclet with this URI, version and locale already exists in the depot, its ID is
            // reused, which is what lets the duplicate check below detect a stored mapping.
            wicletId = generateWicletId(uri, version, locale);
        }
        catch (IDException e) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
        }

        // Because the ID is reused, re-creating a Wiclet whose mapping is already stored fails
        // here instead of producing a second mapping.
        if (_md.mappingForWicletIdExists(wicletId)) {
            throw new MappingLoadException(ErrorCode.MAPPING_DUPLICATE_MAPPING_ERROR);
        }

        Map<String, Integer> msgIds = null;
        String endpointUrl = null;

        // Default system message codes will be used if Wiclet is system provisioned
        if (ReservedWicletConstants.isSystemWiclet(uri)) {
            // System Wiclets get the fixed message code table; every other URI passes null to the
            // parser.
            msgIds = SYSTEM_MESSAGE_IDS;
        }

        // The endpoint's value must be injected in the case of reserved Wiclet.
        else if (ReservedWicletConstants.isReservedWiclet(uri)) {
            // For reserved Wiclets only the discovery and provisioning URI prefixes get an
            // endpoint from the admin service; any other reserved URI keeps a null endpoint.
            AdminService admin = AdminServiceFactory.createAdminService();

            if (uri.startsWith("rim.net/mds/discovery")) {
                endpointUrl = admin.getDiscoveryEndpointURL();
            }
            else if (uri.startsWith("rim.net/mds/provisioning")) {
                endpointUrl = admin.getProvisioningEndpointURL();
            }
        }

        // This parser receives the URI and version, whereas deployApplication builds its parser
        // with nulls.
        Parser loader = new Parser(uri, version);

        WicletMapping wm;
        try {
            wm =
                    loader.createApplicationMappings(wicletId, wicletJar, msgIds, endpointUrl, null);
        }
        catch (MappingLoadException exc) {
            // Rethrown unchanged so that a specific MappingLoadException is not rewrapped by the
            // generic handler below.
            throw exc;
        }
        catch (Exception e) {
            // Any other parse failure is wrapped together with the URI, version and the ID already
            // resolved, so the exception names the Wiclet.
            throw new MappingLoadException(uri, version, wicletId, e);
        }

        // If requested, do not validate the locale parameter of the parameters of this
        // method with that contained in the WicletMapping.
        if (!validateLocale && wm != null) {
            // With validation off, the mapping's locale replaces the argument, so the locale
            // comparison below always passes. For example, an argument of "fr" with a jar
            // declaring "en" creates an "en" Wiclet, although the ID was resolved with "fr".
            locale = wm.getWicletLocale();
        }

        // Any difference between the requested and parsed identity is reported with both sets of
        // values, so the log shows which field disagreed.
        if (wm == null || !uri.equals(wm.getWicletUri()) || !version.equals(wm.getWicletVersion())
                || !locale.equals(wm.getWicletLocale())) {

            throw new MappingWicletMismatchException(uri, wm == null ? null : wm.getWicletUri(),
                    version, wm == null ? null : wm.getWicletVersion(), locale, wm == null ? null
                            : wm.getWicletLocale());
        }

        // The parsed mapping goes to the depot with the Wiclet row, and the Wiclet name comes from
        // the mapping rather than from the caller.
        try {
            // Creating the application
            Wiclet wiclet =
                    _depot.createWiclet(wicletId, uri, version, locale, vendor, wm.getWicletName(),
                            wirelessBundle, signers, dedicatedUrl, wm);

            // count the reserved Wiclets
            if (wiclet.isReservedWiclet()) {
                _numReservedWiclets++;
            }

            // add new Wiclet to the hashable map
            _uriIDMap.put(wiclet.toString(), wiclet.getWicletID());

            // A reloaded reserved Wiclet may have been cached while its bundle was absent (the
            // parser looks it up by ID), so the next lookup reads it again with its bundle.
            removeFromCache(wiclet.getWicletID());

            if (_logger.isInfoEnabled()) {
                LogMessage logMsg =
                        LogUtil.createLogMessage(ErrorCode.APPLICATION_SERVICE_NAME,
                                ErrorCode.LIFECYCLE_WICLET_CREATED);
                logMsg.addParm(ErrorCode.PARM_APP_URI, uri);
                logMsg.addParm(ErrorCode.PARM_APP_VERSION, version);
                logMsg.addParm(ErrorCode.PARM_APP_LOCALE, locale);

                _logger.info(logMsg);
            }

            return wiclet;
        }
        catch (SQLException e) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
        }
        catch (MappingStoreException e) {
            // A mapping store failure becomes a MappingLoadException here, whereas the
            // createWiclet variant without a mapping reports it as ApplicationServiceException.
            throw new MappingLoadException(uri, version, wicletId, e);
        }
    }

    /**
     * Prepares a reserved Wiclet for reloading: its bundle is dropped from the depot while its
     * mapping stays, and both its cache entry and its URI map entry are removed so the next lookup
     * reads the depot again; it leaves the reserved count until it is deployed again. Non-reserved
     * or unknown Wiclets are left untouched.
     */
    public void prepareReloadReservedWiclet(String uri, String version, String locale)
            throws ApplicationServiceException
    {
        try {
            // A null vendor makes verifyVendor accept any Wiclet, so no VendorMismatchException
            // can come from this call.
            Wiclet wiclet = getWiclet(uri, version, locale, null);

            if (wiclet.isReservedWiclet()) {

                // Removes the Wiclet bundle from the database but does not remove the
                // mapping.
                _depot.removeWicletBundle(wiclet.getWicletID());

                // Remove the Wiclet from the cache so the Wiclet will be loaded again.
                removeFromCache(wiclet.getWicletID());

                // remove the Wiclet from the hashable map
                _uriIDMap.remove(wiclet.toString());

                // createWiclet counts it again when its bundle is deployed again
                _numReservedWiclets--;
            }

        }
        catch (WicletNotFoundException e) {
            // Ignore the exception. It just means that there is no need to remove the
            // bundle.
        }
        catch (VendorMismatchException e) {
            // Vendor is null, so it will not process this exception.
        }
        catch (SQLException e) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
        }
    }

    /**
     * @param wicletURI
     *            properly encoded Wiclet URI
     * @param wicletVersion
     *            Wiclet version
     * @param locale
     *            Wiclet locale
     * @return internal Wiclet ID
     * @throws WicletNotFoundException
     * @throws ApplicationServiceException
     */
    public long getInternalWicletID(String wicletURI, String wicletVersion, String locale)
            throws WicletNotFoundException, ApplicationServiceException
    {
        // Reads the depot directly and bypasses both the URI map and the Wiclet cache;
        // generateWicletId relies on it to detect an existing Wiclet.
        try {
            Wiclet w = _depot.findWiclet(wicletURI, wicletVersion, locale);
            return w.getWicletID();
        }
        catch (SQLException sqle) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
        }
    }

    /**
     * Gets the Wireless Bundle of the Wiclet.
     * 
     * @param uri
     * @param version
     * @param locale
     * @param vendor
     * @return wireless bundle
     * @throws WicletNotFoundException
     * @throws VendorMismatchException
     * @throws ApplicationServiceException
     */
    public byte[] getWirelessBundle(String uri, String version, String locale, String vendor)
            throws WicletNotFoundException, VendorMismatchException, ApplicationServiceException
    {
        // Goes through getWiclet, so the vendor check applies, and a null or empty vendor returns
        // the bundle of any matching Wiclet.
        Wiclet w = getWiclet(uri, version, locale, vendor);
        return w.getWirelessBundle();
    }

    /**
     * Finds the Wiclets with status 1.
     * 
     * @return List of Applications
     * @throws ApplicationServiceException
     *             (Application Database is not accessible)
     */
    public List<Wiclet> findAllWiclets() throws ApplicationServiceException
    {
        // Status 1 is also the criterion handleStart uses when it recounts reserved Wiclets.
        try {
            return _depot.findWicletsByStatus(LifecycleConstants.WICLET_INSTALLED);
        }
        catch (SQLException sqle) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
        }
    }

    public List<Wiclet> findBrowserPushApplications() throws ApplicationServiceException
    {
        try {
            return _depot.findBrowserPushApplications();
        }
        catch (SQLException sqle) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
        }
    }

    /**
     * Finds the Wiclets matching the given status.
     * 
     * @param searchCriteria
     * @return List of Applications
     * @throws ApplicationServiceException
     *             (Application Database is not accessible)
     */
    public List<Wiclet> findWicletsByStatus(int searchCriteria) throws ApplicationServiceException
    {
        try {
            return _depot.findWicletsByStatus(searchCriteria);
        }
        catch (SQLException sqle) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
        }
    }

    /**
     * Cache-first lookup: on a miss, WicletCacheBuilder loads the Wiclet from the depot.
     */
    public Wiclet getWiclet(long wicletID) throws WicletNotFoundException, ApplicationServiceException
    {
        try {
            WicletCacheKey key = new WicletCacheKey(wicletID);

            return _wicletCache.get(key);
        }
        catch (CacheException e) {
            // The cache wraps builder failures. A not-found cause is rethrown as itself so callers
            // can tell a missing Wiclet from a depot failure, and any other cause becomes
            // LIFECYCLE_DEPOT_ERROR.
            Throwable cause = e.getCause();
            if (cause instanceof WicletNotFoundException) {
                throw (WicletNotFoundException)cause;
            }
            else {
                throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, cause);
            }
        }
    }

    /**
     * Resolves a Wiclet by identity through the URI map first and then the depot, and finally
     * checks the vendor against the Wiclet's signers.
     */
    public Wiclet getWiclet(String uri, String version, String locale, String vendor)
            throws WicletNotFoundException, VendorMismatchException, ApplicationServiceException
    {
        Wiclet wiclet;

        // Space-joined identity. For example, uri "a/b", version "1.0" and locale "en" give "a/b
        // 1.0 en", and a null locale gives "a/b 1.0 null".
        String key = uri + " " + version + " " + locale;

        // A hit skips the depot query and goes straight to the ID-keyed Wiclet cache.
        Long wID = _uriIDMap.get(key);
        if (wID != null) {
            // Wiclet ID found
            try {
                WicletCacheKey wKey = new WicletCacheKey(wID);
                wiclet = _wicletCache.get(wKey);
            }
            catch (Exception e) {
                // Any cache failure, including a depot error, drops the stale entry and is
                // reported as not found, so the next call for this key goes through the depot
                // path.
                _uriIDMap.remove(key);

                // can't find Wiclet, just throw an exception
                throw new WicletNotFoundException(uri, version, locale);
            }
        }
        else {
            // Wiclet ID not found
            try {
                // A null locale uses the depot's two-argument search on URI and version.
                wiclet =
                        (locale != null ? _depot.findWiclet(uri, version, locale) : _depot.findWiclet(
                                uri, version));

                // Stored under wiclet.toString(), which must produce the same "uri version locale"
                // string built above for later calls to hit the map.
                _uriIDMap.put(wiclet.toString(), wiclet.getWicletID());
            }
            catch (WicletNotFoundException e) {
                // Rethrown so the generic handler below does not turn a missing Wiclet into a
                // depot error.
                throw e;
            }
            catch (Exception e) {
                throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
            }
        }

        // The vendor check runs on both paths, after the Wiclet has been resolved, so a mismatch
        // never evicts anything.
        boolean vendorValid = verifyVendor(vendor, wiclet);

        if (vendorValid) {
            // vendor sig matches
            return wiclet;
        }
        else {
            // vendor sig not matches
            throw new VendorMismatchException(vendor);
        }
    }

    /**
     * Like getWiclet, but a Request Engine Wiclet with no wireless bundle counts as missing, and a
     * vendor mismatch is reported as ApplicationServiceException instead of
     * VendorMismatchException.
     */
    public Wiclet vaidateWicletExist(String uri, String version, String locale, String vendor)
            throws WicletNotFoundException, ApplicationServiceException
    {
        try {
            Wiclet w = getWiclet(uri, version, locale, vendor);
            if (w.getType() == Constants.APPLICATION_TYPE_RE && w.getWirelessBundle() == null) {
                // A Request Engine application without a Wireless Bundle is treated as not found
                throw new WicletNotFoundException(w.getWicletID());
            }
            else {
                return w;
            }
        }
        catch (VendorMismatchException e) {
            // Wrapped with the APPLICATION_SERVICE_NAME code, not with LIFECYCLE_DEPOT_ERROR as
            // the other wrappers in this class are.
            throw new ApplicationServiceException(ErrorCode.APPLICATION_SERVICE_NAME, e);
        }
    }

    /**
     * Returns true when no vendor is given. Otherwise it returns true only if a Signer built from
     * the vendor string's bytes equals one of the Wiclet's signers, and a null Wiclet or a null
     * signer set gives false.
     */
    private boolean verifyVendor(String vendor, Wiclet wiclet)
    {
        boolean vendorValid = false;

        if (vendor == null || vendor.length() == 0) {
            // not checking
            vendorValid = true;
        }
        else {
            if (wiclet != null) {
                Set<Signer> applicationSigners = wiclet.getSigners();
                if (applicationSigners != null) {
                    // String.getBytes() uses the platform default charset, so for non-ASCII vendor
                    // strings the match depends on that encoding.
                    Signer vendorSigner = new Signer(vendor.getBytes());
                    for (Signer applicationSigner : applicationSigners) {
                        if (vendorSigner.equals(applicationSigner)) {
                            vendorValid = true;
                            break;
                        }
                    }
                }
            }
        }

        return vendorValid;
    }

    /**
     * Marks the Wiclet quarantined, copies its provisioned device count into the quarantined
     * count, evicts it from the cache, then asks the lifecycle service to quarantine its devices;
     * a missing Wiclet throws before any of this happens.
     */
    public void quarantineWiclet(long wicletID) throws WicletNotFoundException, ApplicationServiceException
    {
        LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();

        // get the Wiclet
        Wiclet wiclet = getWiclet(wicletID);
        wiclet.setQuarantined(true);

        wiclet.setDevicesQuarantined(wiclet.getDevicesProvisioned());

        // remove the Wiclet from cache since its 'quarantined' status has changed
        _wicletCache.invalidate(new WicletCacheKey(wicletID));

        // quarantine all devices that this Wiclet is provisioned to
        try {
            // The cache entry is already gone when this runs, so even if the lifecycle call fails,
            // the next getWiclet reloads from the depot.
            lifecycleService.quarantineWiclet(wicletID);
        }
        catch (LifecycleException e) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
        }

        if (_logger.isInfoEnabled()) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.APPLICATION_SERVICE_NAME,
                            ErrorCode.LIFECYCLE_WICLET_QUARANTINED);
            // The display name is resolved only inside the info check, so that extra lookup
            // happens only when info logging is enabled.
            logMsg.addParm(ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletDisplayName(wicletID));
            _logger.info(logMsg);
        }
    }

    /**
     * Only a quarantined Wiclet is evicted and passed to the lifecycle service; one that is not
     * quarantined still gets the info log entry, so repeated calls only add log lines.
     */
    public void unQuarantineWiclet(long wicletID) throws WicletNotFoundException, ApplicationServiceException
    {
        LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();

        // get the Wiclet
        Wiclet wiclet = getWiclet(wicletID);

        if (wiclet.isQuarantined()) {
            // remove the Wiclet from cache since its 'quarantined' status changes
            _wicletCache.invalidate(new WicletCacheKey(wicletID));

            // unQuarantine devices that this Wiclet is provisioned to
            try {
                lifecycleService.unQuarantineWiclet(wicletID);
            }
            catch (LifecycleException e) {
                throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
            }
        }

        if (_logger.isInfoEnabled()) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.APPLICATION_SERVICE_NAME,
                            ErrorCode.LIFECYCLE_WICLET_UNQUARANTINED);
            logMsg.addParm(ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletDisplayName(wicletID));
            _logger.info(logMsg);
        }
    }

    /**
     * @param searchCriteria
     *            Wiclet type to count
     * @return Count of entry in the depot, 0 on a depot error
     */
    public int getWicletCount(int searchCriteria)
    {

        // A depot failure is logged at warn level and returned as 0, so callers cannot tell an
        // empty type from an unreadable depot.
        try {
            return _depot.getWicletNumByType(searchCriteria);
        }
        catch (SQLException e) {
            LogMessage logMessage =
                    LogUtil.createLogMessage(ErrorCode.APPLICATION_SERVICE_NAME,
                            ErrorCode.LIFECYCLE_DEPOT_ERROR);
            logMessage.addException(e);
            _logger.warn(logMessage);
            return 0;
        }
    }

    /**
     * @param wicletURI
     * @return all versions and locales for specific URI
     */
    public List<Wiclet> findWicletsByURI(String wicletURI) throws ApplicationServiceException
    {
        try {
            return _depot.findWicletsByURI(wicletURI);
        }
        catch (SQLException sqle) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
        }
    }

    /**
     * A null result from the depot becomes WicletNotFoundException with an empty locale, so
     * callers never receive null.
     */
    public Wiclet findHighestCompatibleWiclet(String wicletURI, String version) throws ApplicationServiceException,
            WicletNotFoundException
    {
        try {
            Wiclet w = _depot.findHighestCompatibleWiclet(wicletURI, version);
            if (w == null) {
                throw new WicletNotFoundException(wicletURI, version, "");
            }
            else {
                return w;
            }
        }
        catch (SQLException sqle) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
        }

    }

    public List<Wiclet> findWicletsByName(String wicletName) throws ApplicationServiceException
    {
        try {
            return _depot.findWicletsByName(wicletName);
        }
        catch (SQLException sqle) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
        }
    }

    /**
     * Removes the depot row and every cached trace of the Wiclet (the three operation caches, the
     * WicletMapping entry, the URI map entry and the Wiclet cache entry), then adjusts the
     * reserved counter. An unknown ID returns silently.
     */
    public void removeWiclet(long wicletID) throws ApplicationServiceException
    {
        try {
            // cache information before it is removed
            String uri, version, locale;
            boolean isReservedWiclet;
            Map<String, OperationMapping> operations = null;

            // Identity and the reserved flag are read before the delete, because the cleanup and
            // the log below need them once the row is gone.
            try {
                Wiclet w = getWiclet(wicletID);
                uri = w.getWicletURI();
                version = w.getWicletVersion();
                locale = w.getLocale();
                isReservedWiclet = w.isReservedWiclet();
            }
            catch (WicletNotFoundException e) {
                // Wiclet was not found, just return
                return;
            }

            // Load the operations to be able to clear the cache later.
            try {
                // The operations are loaded first so their cache keys are known for the
                // invalidation below; a Wiclet without a mapping is still deleted.
                WicletMapping wm = getWicletMapping(wicletID);
                operations = wm.getOperationMappings();
            }
            catch (MappingNotFoundException e) {
                // Mapping not found - continue to remove the Wiclet from the database.
            }

            // remove the Wiclet information from the database
            _depot.deleteWiclet(wicletID);

            if (operations != null) {
                // remove mapping from cache.
                for (Iterator<OperationMapping> it = operations.values().iterator(); it.hasNext();) {
                    OperationMapping om = it.next();
                    int requestMessageCode = om.getRequestMessageCode();
                    int responseMessageCode = om.getResponseMessageCode();

                    // Each operation owns two keys, one per message code. For example, request
                    // code 515 and response code 516 on Wiclet 20 invalidate (20, 515) in the
                    // request cache and (20, 516) in the response cache.
                    OperationMappingKey omKey = new OperationMappingKey(wicletID, requestMessageCode);
                    _operationRequestMappingCache.invalidate(omKey);

                    omKey = new OperationMappingKey(wicletID, responseMessageCode);
                    _operationResponseMappingCache.invalidate(omKey);

                    // Invalidate the OperationMappingById cache.
                    OperationMappingByIdCacheKey operationMappingIdKey =
                            new OperationMappingByIdCacheKey(om.getId());
                    _operationMappingByIdCache.invalidate(operationMappingIdKey);
                }
            }

            // Invalidate the Wiclet Mapping
            WicletMappingCacheKey wmKey = new WicletMappingCacheKey(wicletID);
            // Invalidated whether or not a mapping was found, so no stale WicletMapping survives
            // the removal.
            _wicletMappingCache.invalidate(wmKey);

            // remove the Wiclet from the hashable map
            String key = uri + " " + version + " " + locale;
            // Rebuilt from the saved fields, so it must match the format used when the entry was
            // stored.
            _uriIDMap.remove(key);

            // remove the Wiclet from the cache
            removeFromCache(wicletID);

            // count the reserved Wiclets
            if (isReservedWiclet) {
                // Mirrors the increments in the create methods, so getNumOfReservedWiclets stays
                // in step with the depot.
                _numReservedWiclets--;
            }

            if (_logger.isInfoEnabled()) {
                LogMessage logMsg =
                        LogUtil.createLogMessage(ErrorCode.APPLICATION_SERVICE_NAME,
                                ErrorCode.LIFECYCLE_WICLET_REMOVED);
                logMsg.addParm(ErrorCode.PARM_APP_ID, wicletID);
                logMsg.addParm(ErrorCode.PARM_APP_URI, uri);
                logMsg.addParm(ErrorCode.PARM_APP_VERSION, version);
                logMsg.addParm(ErrorCode.PARM_APP_LOCALE, locale);
                _logger.info(logMsg);
            }
        }
        catch (SQLException sqle) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
        }
        catch (MappingLoadException sqle) {
            // A mapping load failure other than not-found is raised before deleteWiclet runs, so
            // the Wiclet remains in the depot.
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, sqle);
        }
    }

    /**
     * Remove this Wiclet from the cache
     * 
     * @param wicletID
     */
    private void removeFromCache(long wicletID)
    {
        // Tolerates a stopped service, where the shared cache reference is null.
        if (_wicletCache != null) {
            WicletCacheKey key = new WicletCacheKey(wicletID);
            _wicletCache.invalidate(key);
        }
    }

    /**
     * Implements a cache builder for the Wiclet class.
     */
    private class WicletCacheBuilder implements CacheBuilder<WicletCacheKey, Wiclet>
    {
        /**
         * Cache-miss loader for the Wiclet cache: it reads the full Wiclet by ID from the depot,
         * and any WicletNotFoundException it throws reaches callers as the cause that
         * getWiclet(long) unwraps.
         */
        public Wiclet get(WicletCacheKey key) throws WicletNotFoundException, SQLException
        {
            return _depot.loadWiclet(key.getWicletID());
        }
    }

    /**
     * Implements the key of the cache. The key uniquely identifies instances of the Wiclet entity class in the depot.
     */
    private class WicletCacheKey implements CacheKey
    {
        /**
         * The Wiclet ID this key stands for; the builder reads it back to load the Wiclet from the
         * depot.
         */
        private long _wicletID;

        public WicletCacheKey(long wicletID)
        {
            _wicletID = wicletID;
        }

        /**
         * Returns the decimal ID, so Wiclet 20 gives "20"; WicletMappingCacheKey uses the same
         * form, but it lives in a separate region.
         */
        public String getID()
        {
            return String.valueOf(_wicletID);
        }

        public long getWicletID()
        {
            return _wicletID;
        }
    }

    /**
     * Delegates to the depot; only SQL failures are wrapped.
     */
    public boolean isWicletUpgradable(String wicletURI, String version) throws ApplicationServiceException
    {
        try {
            return _depot.isWicletUpgradable(wicletURI, version);
        }
        catch (SQLException e) {
            throw new ApplicationServiceException(ErrorCode.LIFECYCLE_DEPOT_ERROR, e);
        }
    }

    /**
     * Kept in memory: handleStart recounts it and the create and remove paths adjust it, so this
     * call never queries the depot.
     */
    public int getNumOfReservedWiclets()
    {
        return _numReservedWiclets;
    }

    /**
     * Generates a Wiclet ID. If a Wiclet already exists with the given parameters, its ID is returned. Otherwise a new
     * ID is taken from the Wiclet ID sequence, starting at WICLET_ID_START.
     * 
     * @param uri
     *            The Wiclet URI
     * @param version
     *            The Wiclet version
     * @param locale
     *            The Wiclet locale
     * @return The Wiclet ID
     * @throws IDException
     */
    private long generateWicletId(String uri, String version, String locale) throws IDException
    {
        // Any exception from the lookup, not only WicletNotFoundException, leads to a new ID, so a
        // depot error also draws from the sequence.
        long wicletId;

        try {
            // try to find the Wiclet and returns its ID
            wicletId = getInternalWicletID(uri, version, locale);
        }
        catch (Exception e) {
            // the Wiclet was not found, take a new ID from the sequence
            IDFactory idFactory = IDFactory.getInstance();
            IDSequencer wicletIdSequencer = idFactory.createSequenceID(IDRealm.WICLET);

            // force start with WICLET_ID_START
            wicletId = 0;
            // Values below WICLET_ID_START are drawn and discarded. For example, if the sequence's
            // next value is 3, the loop consumes 3 through 15 and returns 16; once the sequence
            // has passed 15, a single draw is enough.
            while (wicletId < WICLET_ID_START) {
                wicletId = wicletIdSequencer.next();
            }
        }

        return wicletId;
    }

    /**
     * Retreives the operation mapping based on wicletID and the message code of its request message. That is the
     * reverse operation of getOperationMapping(long wicletID, QName elName). <br>
     * It throws a MappingLoadException if the corresponding mapping does not exist.
     * 
     * @param wicletID
     * @param requestMessageCode
     * @return the operation mapping
     * @throws MappingLoadException
     */
    public OperationMapping getOperationMappingByRequestMsgId(long wicletID, int requestMessageCode)
            throws MappingLoadException
    {
        // A request-code lookup that uses the whole WicletMapping when it is already cached,
        // instead of loading a separate per-operation entry.
        OperationMapping opMap = null;
        try {
            // Use WicletMapping if present.
            final WicletMappingCacheKey wmKey = new WicletMappingCacheKey(wicletID);
            // Only when the whole mapping is already in the cache is it used; otherwise the
            // per-operation request cache and its builder are consulted.
            if (_wicletMappingCache.isInCache(wmKey)) {
                WicletMapping wm = _wicletMappingCache.get(wmKey);
                // The operation map is looked up by the request code's decimal string, so 515
                // becomes "515"; a missing key gives null and ends in the exception below.
                opMap = wm.getOperationMappings().get(String.valueOf(requestMessageCode));
            }
            else {
                OperationMappingKey key = new OperationMappingKey(wicletID, requestMessageCode);
                opMap = _operationRequestMappingCache.get(key);
            }
        }
        catch (CacheException e) {
            // Not-found and load causes are rethrown as themselves, and any other cause is wrapped
            // in a new MappingLoadException.
            final Throwable cause = e.getCause();
            if (cause instanceof MappingNotFoundException) {
                throw (MappingNotFoundException)cause;
            }
            else if (cause instanceof MappingLoadException) {
                throw (MappingLoadException)cause;
            }
            else {
                throw new MappingLoadException(cause);
            }

        }

        // Ensure that opMap is not null. If it is, it indicates that the mapping was not found
        if (opMap == null) {
            // A null result is reported as a plain MappingLoadException, whereas the response
            // lookup reports MappingNotFoundException.
            throw new MappingLoadException();
        }

        return opMap;
    }

    /**
     * Retreives the operation mapping based on wicletID and the message code of its response message. That is the
     * reverse operation of getOperationMapping(long wicletID, QName elName). <br>
     * It throws a MappingNotFoundException if the corresponding mapping does not exist.
     * 
     * @param wicletID
     * @param responseMessageCode
     * @return the operation mapping
     * @throws MappingLoadException
     */
    public OperationMapping getOperationMappingByResponseMsgId(long wicletID, int responseMessageCode)
            throws MappingLoadException
    {
        // Goes straight to the per-operation response cache, with no WicletMapping shortcut.
        OperationMapping opMap = null;
        try {
            OperationMappingKey key = new OperationMappingKey(wicletID, responseMessageCode);
            opMap = _operationResponseMappingCache.get(key);
        }
        catch (CacheException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof MappingNotFoundException) {
                throw (MappingNotFoundException)cause;
            }
            else if (cause instanceof MappingLoadException) {
                throw (MappingLoadException)cause;
            }
            else {
                throw new MappingLoadException(cause);
            }
        }

        // Ensure that opMap is not null. If it is, it indicates that the mapping was not found
        if (opMap == null) {
            throw new MappingNotFoundException();
        }

        return opMap;
    }

    /**
     * Obtains the WicletMapping from the WicletMappingCache.
     * 
     * @param wicletID
     * @return The wiclet mapping
     * @throws MappingLoadException
     */
    private WicletMapping getWicletMapping(long wicletID) throws MappingLoadException
    {
        // Shared by removeWiclet and the lookups by element and by message name; a missing mapping
        // arrives as MappingNotFoundException from WicletMappingCacheBuilder.
        WicletMapping wm;
        try {
            WicletMappingCacheKey key = new WicletMappingCacheKey(wicletID);
            wm = _wicletMappingCache.get(key);
        }
        catch (CacheException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof MappingNotFoundException) {
                throw (MappingNotFoundException)cause;
            }
            else if (cause instanceof MappingLoadException) {
                throw (MappingLoadException)cause;
            }
            else {
                throw new MappingLoadException(cause);
            }
        }

        return wm;
    }

    /**
     * Finds the operation for elName in the Wiclet's cached mapping; only the QName's local part
     * appears in the not-found exception.
     */
    public OperationMapping getOperationMapping(long wicletID, QName elName) throws MappingLoadException
    {
        final WicletMapping wmaps = getWicletMapping(wicletID);
        final OperationMapping om = wmaps.getOperMapping(elName);
        if (om == null) {
            throw new OperMappingNotFoundException(wicletID, elName.getLocalPart());
        }
        return om;
    }

    /**
     * Same as the QName lookup but matches on message name; load and not-found failures from
     * getWicletMapping pass straight through.
     */
    public OperationMapping getOperationMappingByOpName(long wicletId, String opName) throws MappingLoadException
    {
        final WicletMapping wmaps = getWicletMapping(wicletId);
        final OperationMapping om = wmaps.getOperMappingByMsgName(opName);
        if (om == null) {
            throw new OperMappingNotFoundException(wicletId, opName);
        }
        return om;
    }

    /**
     * Parses and stores the operation mappings for an ID the caller already holds, without
     * creating a Wiclet row. The duplicate check, system code table and endpoint injection match
     * createWiclet, but the parsed identity must equal all three arguments, with no locale
     * override.
     */
    public void deployApplication(long wicletId, String wicletUri, String wicletVersion, String wicletLocale,
            byte[] wicletJar) throws MappingLoadException
    {

        if (_md.mappingForWicletIdExists(wicletId)) {
            throw new MappingLoadException(ErrorCode.MAPPING_DUPLICATE_MAPPING_ERROR);
        }

        Map<String, Integer> msgIds = null;
        String endpointUrl = null;

        // Default system message codes will be used if Wiclet is system provisioned
        if (ReservedWicletConstants.isSystemWiclet(wicletUri)) {
            msgIds = SYSTEM_MESSAGE_IDS;
        }
        // The endpoint's value must be injected in the case of reserved Wiclet.
        else if (ReservedWicletConstants.isReservedWiclet(wicletUri)) {
            AdminService admin = AdminServiceFactory.createAdminService();

            if (wicletUri.startsWith("rim.net/mds/discovery")) {
                endpointUrl = admin.getDiscoveryEndpointURL();
            }
            else if (wicletUri.startsWith("rim.net/mds/provisioning")) {
                endpointUrl = admin.getProvisioningEndpointURL();
            }
        }

        // Creates the Operation mappings.
        final Parser loader = new Parser(null, null);

        try {
            // The parser is built without a URI or version, so the identity comes only from the
            // jar and is checked right after.
            WicletMapping wm = loader.createApplicationMappings(wicletId, wicletJar, msgIds, endpointUrl, null);

            // Ensure that the mapping for the correct Wiclet is returned.
            if (wm == null || !wicletUri.equals(wm.getWicletUri())
                    || !wicletVersion.equals(wm.getWicletVersion())
                    || !wicletLocale.equals(wm.getWicletLocale())) {

                throw new MappingWicletMismatchException(wicletUri, wm == null ? null : wm
                        .getWicletUri(), wicletVersion, wm == null ? null : wm.getWicletVersion(),
                        wicletLocale, wm == null ? null : wm.getWicletLocale());
            }

            // Save the operation mappings.
            if (wm.getOperationMappings() != null && !wm.getOperationMappings().isEmpty()) {
                // A mapping with a null or empty operation map passes validation, but nothing is
                // written to the mapping depot.
                _md.storeWicletMapping(wm);
            }
        }
        catch (MappingLoadException exc) {
            // Rethrown unchanged so that a mismatch or duplicate is not rewrapped as a generic
            // load failure below.
            throw exc;
        }
        catch (Exception e) {
            // Store failures and any other unexpected exception are wrapped with the Wiclet's URI,
            // version and ID.
            throw new MappingLoadException(wicletUri, wicletVersion, wicletId, e);
        }
    }

    /**
     * Implements a cache builder for OperationMappings
     */
    private class OperationRequestMappingCacheBuilder implements
            CacheBuilder<OperationMappingKey, OperationMapping>
    {
        /**
         * Cache-miss loader for request lookups; throwing on null means the cache never returns
         * null for this key, and the exception becomes the cause that
         * getOperationMappingByRequestMsgId unwraps.
         */
        public OperationMapping get(OperationMappingKey key) throws MappingLoadException
        {
            final long wicletId = key.getWicletId();
            final int messageCode = key.getMessageCode();

            OperationMapping om = _md.loadOperationMappingByRequestId(wicletId, messageCode);

            // Ensure that om is not null. If it is, make it throw a
            // MappingLoadException so that it can be returned to
            // the caller and handled appropriately.
            if (om == null) {
                throw new MappingLoadException();
            }

            return om;
        }
    }

    /**
     * Implements a cache builder for OperationMappings
     */
    private class OperationResponseMappingCacheBuilder implements
            CacheBuilder<OperationMappingKey, OperationMapping>
    {
        /**
         * Response-code counterpart of the request builder; its null case throws
         * MappingLoadException, which getOperationMappingByResponseMsgId rethrows as is rather
         * than as not-found.
         */
        public OperationMapping get(OperationMappingKey key) throws MappingLoadException
        {
            final long wicletId = key.getWicletId();
            final int messageCode = key.getMessageCode();

            final OperationMapping om = _md.loadOperationMappingByResponseId(wicletId, messageCode);

            // Ensure that om is not null. If it is, make it throw a
            // MappingLoadException so that it can be returned to
            // the caller and handled appropriately.
            if (om == null) {
                throw new MappingLoadException();
            }

            return om;
        }

    }

    /**
     * Implements a cache builder for WicletMappings
     */
    private class WicletMappingCacheBuilder implements CacheBuilder<WicletMappingCacheKey, WicletMapping>
    {
        /**
         * Loads a whole WicletMapping; a null result becomes MappingNotFoundException, which
         * removeWiclet catches so the deletion can go on.
         */
        public WicletMapping get(WicletMappingCacheKey key) throws MappingLoadException
        {
            WicletMapping wm = _md.loadWicletMapping(key.getWicletID());

            // Ensure that wm is not null. If it is, make it throw the
            // mapping not found exception so that it can be returned to
            // the caller and handled appropriately.
            if (wm == null) {
                throw new MappingNotFoundException();
            }

            return wm;
        }
    }

    /**
     * Implements the key of the cache. The key uniquely identifies instances of the WicletMapping entity class in the
     * depot.
     */
    private class WicletMappingCacheKey implements CacheKey
    {
        private long _wicletId;

        public WicletMappingCacheKey(long wicletID)
        {
            _wicletId = wicletID;
        }

        /**
         * Same decimal-ID form as WicletCacheKey; the two cannot clash because they live in
         * different cache regions.
         */
        public String getID()
        {
            return String.valueOf(_wicletId);
        }

        public long getWicletID()
        {
            return _wicletId;
        }
    }

    /**
     * Implements a cache builder for OperationMappings
     */
    private class OperationMappingByIdCacheBuilder implements
            CacheBuilder<OperationMappingByIdCacheKey, OperationMapping>
    {
        /**
         * Loads one operation mapping by its own ID; a null result becomes
         * MappingNotFoundException.
         */
        public OperationMapping get(OperationMappingByIdCacheKey key) throws MappingLoadException
        {
            OperationMapping om = _md.loadOperationMappingById(key.getOmID());
            // Ensure that om is not null. If it is, make it throw the
            // mapping not found exception so that it can be returned to
            // the caller and handled appropriately.
            if (om == null) {
                throw new MappingNotFoundException();
            }

            return om;
        }
    }

    /**
     * Implements the key of the cache. The key uniquely identifies instances of the OperationMappings entity class in
     * the depot.
     */
    private class OperationMappingByIdCacheKey implements CacheKey
    {
        /**
         * This is the ID of the operation mapping itself, not of the Wiclet, so it cannot be built
         * from a Wiclet ID.
         */
        private long _omId;

        public OperationMappingByIdCacheKey(long omID)
        {
            _omId = omID;
        }

        public String getID()
        {
            return String.valueOf(_omId);
        }

        public long getOmID()
        {
            return _omId;
        }
    }
}
