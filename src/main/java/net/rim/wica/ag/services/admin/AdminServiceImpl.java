/*
 * Implements the admin service on top of an AdminDepot, with two caches in front of it: one for
 * client admin policies keyed by policy ID, and one holding the single server-settings record.
 * handleStart must run first. It creates both caches, requires the SERVER_DATA_DIR system
 * property, loads server settings, and builds the default registration info from configuration
 * plus policy 0. Every write goes to the depot first and then invalidates the matching cache
 * entry, so the next read reloads from the depot. The caches, data directory, registration info
 * and queue maxima are static, so all instances share them.
 */
package net.rim.wica.ag.services.admin;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import net.rim.wica.ag.application.admin.proxy.DiscoveryProxy;
import net.rim.wica.ag.base.cache.Cache;
import net.rim.wica.ag.base.cache.CacheBuilder;
import net.rim.wica.ag.base.cache.CacheException;
import net.rim.wica.ag.base.cache.CacheKey;
import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.id.IDFactory;
import net.rim.wica.ag.base.id.IDRealm;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.admin.depot.AdminDepot;
import net.rim.wica.ag.services.cache.CacheIdentifier;
import net.rim.wica.ag.services.cache.CacheService;
import net.rim.wica.ag.services.cache.CacheServiceFactory;
import net.rim.wica.ag.services.security.authentication.UserRole;

import org.apache.commons.logging.Log;

class AdminServiceImpl extends AbstractManagedService implements AdminService {

	private static final String MAX_INBOUND_QUEUE_LIMIT = "MaxInboundQueueLimit";
	private static final String MAX_OUTBOUND_QUEUE_LIMIT = "MaxOutboundQueueLimit";
	private static final String SERVICE_NAME = "AdminService";
	private static final String DEFAULT_POLICY_NAME = "Default Policy";
	private static final long ID_NOT_INIT = -1;
	/**
	 * Static and assigned in handleStart, so every instance reads through the same caches; using
	 * them before start fails on null.
	 */
	private static Cache<PolicyCacheKey, ClientAdminPolicy> _policyCache;
	private static Cache<ServerSettingsKey, ServerSettings> _serverSettingsCache;
	private static RegistrationInfo _defaultRegistrationInfo;
	private static String _dataDir;
	/**
	 * Upper bounds for client policy queue limits. They stay 50 until loadDefault finds parseable
	 * configuration values.
	 */
	private static int _maxInboundQueueLimit = 50;
	private static int _maxOutboundQueueLimit = 50;
	private Log _logger = LogFactory.getLog(AdminServiceImpl.class);
	private AdminDepot _depot;
	/**
	 * Per-instance and loaded lazily by getID; ID_NOT_INIT means the depot has not been consulted
	 * yet.
	 */
	private long _serverId = ID_NOT_INIT;

	AdminServiceImpl() {

		_depot = new AdminDepot();

	}

	/**
	 * Order matters: the policy cache must exist before loadDefault reads policy 0 through it. The
	 * settings cache must exist before getServerSettings is called.
	 */
	protected void handleStart() throws AGException {
		List<UserRole> adminRoles = new LinkedList<UserRole>();
		adminRoles.add(UserRole.MDS_ADMIN);
		CacheService cacheService = CacheServiceFactory.getInstance().createCacheService();
		_policyCache = cacheService.getCache(CacheIdentifier.CLIENT_ADMIN_POLICY_CACHE_REGION,
				new PolicyCacheBuilder());

		// An unset or empty property aborts start before any server settings are read.
		String dataDir = System.getProperty("SERVER_DATA_DIR");
		if (dataDir != null && dataDir.length() > 0) {
			_dataDir = dataDir;
			if (_logger.isInfoEnabled()) {
				_logger.info("SERVER_DATA_DIR=" + getDataDir());
			}
		} else {
			throw new AdminException(ErrorCode.ADMIN_SERVER_DIR_NOT_FOUND);
		}

		_serverSettingsCache = cacheService.getCache(CacheIdentifier.SERVER_SETTINGS_CACHE_REGION,
				new ServerSettingsCacheBuilder());
		// Loading settings here makes start fail at once when the depot returns settings without a
		// URL, instead of on first use.
		getServerSettings();

		loadDefault();
		// Runs only after the defaults are built; handleStop shuts it down again.
		DiscoveryProxy.init();
	}

	/**
	 * Called by the policy cache to fetch a policy from the depot by the key's ID. Depot
	 * exceptions pass out through the cache, where getClientAdminPolicy inspects their cause.
	 */
	private class PolicyCacheBuilder implements CacheBuilder<PolicyCacheKey, ClientAdminPolicy> {

		public ClientAdminPolicy get(PolicyCacheKey key) throws AdminPolicyNotFoundException, SQLException {
			return _depot.getPolicy(key.getPolicyID());
		}

	}

	/**
	 * The cache ID is the decimal text of the policy ID, so for example policy 42 maps to "42".
	 * Writers and readers must build keys from the same long value.
	 */
	private class PolicyCacheKey implements CacheKey {
		// The policy ID
		private long _policyID;
		public PolicyCacheKey(long policyID) {
			_policyID = policyID;
		}

		public String getID() {
			return String.valueOf(_policyID);
		}
		public long getPolicyID(){
			return _policyID;
		}
	}

	/**
	 * Accepts only settings with a non-null URL, so getURL never yields null from a successful
	 * load. SQL errors become ADMIN_LOAD_SETTING_ERROR.
	 */
	private class ServerSettingsCacheBuilder implements CacheBuilder<ServerSettingsKey, ServerSettings> {

		public ServerSettings get(ServerSettingsKey key) throws AdminException {

			try {
				ServerSettings settings = _depot.getServerSettings();
				if (settings.getUrl() == null) {
					throw new AdminException(ErrorCode.ADMIN_SERVER_SETTING_NOT_FOUND);
				}
				return settings;
			} catch (SQLException e) {
				throw new AdminException(ErrorCode.ADMIN_LOAD_SETTING_ERROR, e);
			}

		}

	}

	/**
	 * Every instance reports the same ID, so the settings cache holds one entry. A fresh instance
	 * is enough to read or invalidate it.
	 */
	private class ServerSettingsKey implements CacheKey {

		private final String KEY = "SERVER_SETTINGS_KEY";

		public String getID() {
			return KEY;
		}

	}

	/**
	 * Clearing the registration info makes a later getRegistrationInfo rebuild it via loadDefault.
	 * The caches and queue maxima are left as they are.
	 */
	protected void handleStop() throws AGException {
		_defaultRegistrationInfo = null;
		_dataDir = null;
		DiscoveryProxy.shutdown();
	}

	protected String getServiceName() {
		return SERVICE_NAME;
	}

	public String getDataDir() {
		return _dataDir;
	}

	/**
	 * Validates the limits, assigns an ID when needed, stores the policy, then drops its cache
	 * entry so readers see the stored version. Example: with both maxima at 50, inbound 10 and
	 * outbound 51 is rejected, and so is 0 on either side.
	 */
	public long createOrUpdateClientAdminPolicy(ClientAdminPolicy policy) throws AdminException,
			AdminPolicyInvalidException {

		if (policy == null) {
			throw new AdminException(ErrorCode.ADMIN_INVALID_CLIENT_ADMIN_POLICY);
		}

		if (policy.getInboundWicletQueueLimit() < 1
				|| policy.getInboundWicletQueueLimit() > _maxInboundQueueLimit
				|| policy.getOutboundWicletQueueLimit() < 1
				|| policy.getOutboundWicletQueueLimit() > _maxOutboundQueueLimit) {
			throw new AdminPolicyInvalidException();
		}

		// ID 0 is reserved for the default policy. A negative ID, or 0 on a policy not named
		// "Default Policy" (case-insensitive), gets a fresh sequence ID. Example: ID 0 named
		// "Gold" receives the next sequence value, while ID 0 named "default policy" updates the
		// default. A positive ID is kept and updates that policy.
		long policyID = policy.getID();

		try {

			// If the policy id is invalid, generate a new one.
			if (policyID < 0 || (policyID == 0 && !DEFAULT_POLICY_NAME.equalsIgnoreCase(policy.getName()))) {
				policyID = IDFactory.getInstance().createSequenceID(IDRealm.POLICY).next();

				/*
				 * Check if generated ID is 0, default policy. if is default ID, generate another one.
				 */
				if (policyID == 0) {
					// A single retry is enough because consecutive sequence values differ.
					policyID = IDFactory.getInstance().createSequenceID(IDRealm.POLICY).next();
				}
				policy.setID(policyID);
			}

			// The depot write comes before invalidation. Invalidating first could let a concurrent
			// read re-cache the old row.
			_depot.createOrUpdatePolicy(policy);

			// remove the policy from cache
			PolicyCacheKey key = new PolicyCacheKey(policy.getID());
			_policyCache.invalidate(key);

			// log the message and return the id
			if (_logger.isInfoEnabled()) {
				LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME, ErrorCode.ADMIN_POLICY_UPDATED);
				logMsg.addParm(ErrorCode.PARM_POLICY_NAME, policy.getName());
				_logger.info(logMsg);
			}
			return policyID;

		} catch (AGException ae) {
			// IDFactory failures arrive as AGException and are reported as a create failure; depot
			// failures use the depot error code.
			throw new AdminException(ErrorCode.ADMIN_CREATE_ADMIN_POLICY, ae);
		} catch (SQLException sqle) {
			throw new AdminException(ErrorCode.ADMIN_DEPOT_ERROR, sqle);
		}

	}

	/**
	 * Reads the depot directly with no cache involvement. Any SQL failure is reported with the
	 * connection-failure code.
	 */
	public List findAllClientAdminPolicies() throws AdminException {
		try {
			return _depot.findAllPolicies();
		} catch (SQLException sqle) {
			throw new AdminException(ErrorCode.JDBC_MGR_CONNECTION_FAILURE, sqle);
		}
	}

	/**
	 * Served through the policy cache, which loads from the depot on a miss. A cached policy is
	 * returned until a write for the same ID invalidates it.
	 */
	public ClientAdminPolicy getClientAdminPolicy(long policyID) throws AdminPolicyNotFoundException, AdminException {

		try {
			PolicyCacheKey key = new PolicyCacheKey(policyID);
			return _policyCache.get(key);
		} catch (CacheException e) {
			// Only a missing policy is surfaced as AdminPolicyNotFoundException. Any other cause
			// is logged and wrapped as a general depot error.
			Throwable cause = e.getCause();
			if (cause instanceof AdminPolicyNotFoundException) {
				throw new AdminPolicyNotFoundException(ErrorCode.ADMIN_DEPOT_ERROR, e);
			} else {
				_logger.error("Unexpected exception cause: " + cause.getMessage(), e);
				throw new AdminException(ErrorCode.ADMIN_DEPOT_ERROR, e);
			}
		}
	}

	/**
	 * Bypasses the cache, so results are always read from the depot.
	 */
	public ClientAdminPolicy getClientAdminPolicyByDesc(String policyDesc) throws AdminPolicyNotFoundException, AdminException {

		try {
			return _depot.getPolicyByDesc(policyDesc);
		} catch (SQLException sqle) {
			throw new AdminException(ErrorCode.ADMIN_DEPOT_ERROR, sqle);
		}
	}

	/**
	 * Same validation and invalidation as createOrUpdateClientAdminPolicy, but the ID is stored as
	 * given: no new ID is generated and there is no null check.
	 */
	public void updatePolicy(ClientAdminPolicy policy) throws AdminPolicyNotFoundException, AdminPolicyInvalidException,
			AdminException {

		try {

			if (policy.getInboundWicletQueueLimit() < 1
					|| policy.getInboundWicletQueueLimit() > _maxInboundQueueLimit
					|| policy.getOutboundWicletQueueLimit() < 1
					|| policy.getOutboundWicletQueueLimit() > _maxOutboundQueueLimit) {
				throw new AdminPolicyInvalidException();
			}

			_depot.createOrUpdatePolicy(policy);

			// invalidate policy from cache
			PolicyCacheKey key = new PolicyCacheKey(policy.getID());
			_policyCache.invalidate(key);

			// log the event
			if (_logger.isInfoEnabled()) {
				LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME, ErrorCode.ADMIN_POLICY_UPDATED);
				logMsg.addParm(ErrorCode.PARM_POLICY_NAME, policy.getName());
				_logger.info(logMsg);
			}

		} catch (SQLException sqle) {
			throw new AdminException(ErrorCode.ADMIN_DEPOT_ERROR, sqle);
		}

	}

	/**
	 * Rebuilds all defaults when the info was cleared by handleStop. Otherwise it only swaps in
	 * the current policy 0.
	 */
	public RegistrationInfo getRegistrationInfo() throws AdminPolicyNotFoundException, AdminException {

		if (_defaultRegistrationInfo == null) {
			// should not get here
			loadDefault();
		} else {
			// refresh with the latest client policy
			try {
				// If policy 0 cannot be read, a warning is logged and the previously attached
				// client policy stays in place.
				_defaultRegistrationInfo.setClientAdminPolicy(getClientAdminPolicy(0));
			} catch (AGException e) {
				LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME, ErrorCode.ADMIN_POLICY_NOT_FOUND);
				logMsg.addParm(ErrorCode.PARM_POLICY_NAME, DEFAULT_POLICY_NAME);
				_logger.warn(logMsg);
			}
		}

		return _defaultRegistrationInfo;
	}

	/**
	 * The depot row is removed before the cache entry, so a read in between reloads nothing stale
	 * once invalidation runs.
	 */
	public void removeClientAdminPolicy(long policyID) throws AdminException {

		try {
			_depot.removePolicy(policyID);

			// remove cache
			PolicyCacheKey key = new PolicyCacheKey(policyID);
			_policyCache.invalidate(key);
			
			// log the message
			if (_logger.isInfoEnabled()) {
				LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
						ErrorCode.ADMIN_REMOVE_ADMIN_POLICY);
				logMsg.addParm(ErrorCode.PARM_POLICY_ID, policyID);
				_logger.info(logMsg);
			}
		} catch (SQLException sqle) {
			throw new AdminException(ErrorCode.ADMIN_DEPOT_ERROR, sqle);
		}
	}

	/**
	 * Goes through the settings cache, so it reflects the latest updateSettings or
	 * clearReloadMapping only after their invalidation.
	 */
	public String getURL() throws AdminException {
		return getServerSettings().getUrl();
	}

	/**
	 * A non-empty provisionURL config value is returned as is. Otherwise the result is the server
	 * URL followed by the configured provisioningEndpointURL path.
	 */
	public String getProvisioningEndpointURL() {
		// first, check whether there is override
		String url = getURLFromConfig("provisionURL");
		if (url != null && url.length() >= 1) {
			return url;
		}
		// A failed settings lookup is logged as fatal and not rethrown; null is returned
		// instead.
		try {
			url = getURL();
		} catch (Exception e) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME, ErrorCode.ADMIN_SERVER_URL_NOT_FOUND);
			logMsg.addException(e);
			_logger.fatal(logMsg);
			return null;
		}
		String path = ConfigManager.getInstance().getProperty(AdminService.class, "provisioningEndpointURL");
		return (url + path);
	}

	/**
	 * The parameter is the configuration key looked up under AdminService, not a URL.
	 */
	private String getURLFromConfig(String key) {
		ConfigManager confMgr = ConfigManager.getInstance();
		return confMgr.getProperty(AdminService.class, key);
	}

	/**
	 * Unlike the other endpoint getters, the fallback here is the bare server URL with no path
	 * appended.
	 */
	public String getDiscoveryEndpointURL() {
		// first, check whether there is override
		String url = getURLFromConfig("discoveryURL");
		if (url != null && url.length() >= 1) {
			return url;
		}
		try {
			url = getURL();
		} catch (AdminException e) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME, ErrorCode.ADMIN_SERVER_URL_NOT_FOUND);
			logMsg.addException(e);
			_logger.fatal(logMsg);
		}

		return url;

	}

	/**
	 * Shares the discoveryURL override with getDiscoveryEndpointURL, so when it is set both
	 * methods return the same value and the V2 path is not appended.
	 */
	public String getDiscoveryInquiryV2EndpointURL() {
		// first, check whether there is override
		String url = getURLFromConfig("discoveryURL");
		if (url != null && url.length() >= 1) {
			return url;
		}
		try {
			url = getURL();
		} catch (AdminException e) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME, ErrorCode.ADMIN_SERVER_URL_NOT_FOUND);
			logMsg.addException(e);
			_logger.fatal(logMsg);
			return null;
		}

		String path = ConfigManager.getInstance().getProperty(AdminService.class, "discoveryInquiryV2EndpointURL");
		return (url + path);

	}

	/**
	 * A settings failure is logged as a warning and yields null, rather than an exception.
	 */
	public String getDiscoveryPublishUsername() {

		String username = null;

		try {
			username = getServerSettings().getDiscoveryUsername();
		} catch (AdminException e) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
					ErrorCode.ADMIN_SERVER_SETTING_NOT_FOUND);
			logMsg.addException(e);
			_logger.warn(logMsg);

		}

		return username;

	}

	/**
	 * Same fallback as the username: a settings failure gives null after a warning.
	 */
	public String getDiscoveryPublishPassword() {

		String password = null;

		try {
			password = getServerSettings().getDiscoveryPassword();
		} catch (AdminException e) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
					ErrorCode.ADMIN_SERVER_SETTING_NOT_FOUND);
			logMsg.addException(e);
			_logger.warn(logMsg);
		}

		return password;

	}

	/**
	 * Loaded once per instance. Any depot lookup failure leads to a new ID hashed from the server
	 * URL, which is then persisted. If persisting fails, it throws an AdminException, although
	 * _serverId already holds the hashed value.
	 */
	public long getID() throws AGException {
		if (_serverId == ID_NOT_INIT) {

			try {
				_serverId = _depot.getServerId();
			} catch (Exception e) {
				// not found, create a new one based on URL
				IDFactory idFactory = IDFactory.getInstance();

				_serverId = idFactory.createHashID(getURL());

				try {
					_depot.setServerId(_serverId);

					_logger.info("Server ID created: " + _serverId);
				} catch (Exception ex) {
					throw new AdminException(ErrorCode.ADMIN_DEPOT_ERROR, ex);
				}

			}

		}

		return _serverId;
	}

	/**
	 * Uses the discoveryPublishURL override, or else the server URL plus the
	 * discoveryPublishEndpointURL path.
	 */
	public String getDiscoveryPublishEndpointURL() {
		// first, check whether there is override
		String url = getURLFromConfig("discoveryPublishURL");
		if (url != null && url.length() >= 1) {
			return url;
		}
		try {
			url = getURL();
		} catch (Exception e) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME, ErrorCode.ADMIN_SERVER_URL_NOT_FOUND);
			logMsg.addException(e);
			_logger.fatal(logMsg);
			return null;
		}

		String str = ConfigManager.getInstance().getProperty(AdminService.class, "discoveryPublishEndpointURL");
		return (url + str);

	}

	/**
	 * Builds the trusted and untrusted wiclet defaults from WicletAdminPolicy configuration keys.
	 * It then attaches policy 0 and reads the queue maxima that later validation uses.
	 */
	private void loadDefault() throws AdminPolicyNotFoundException, AdminException {

		ConfigManager confMgr = ConfigManager.getInstance();

		WicletAdminPolicy trusted = new WicletAdminPolicy();
		WicletAdminPolicy unTrusted = new WicletAdminPolicy();
		String str = confMgr.getProperty(WicletAdminPolicy.class, "trusted.Id");
		try {
			// Integer.parseInt throws on a missing or non-numeric value, so the catch supplies the
			// fallback: trusted ID 1 and, below, untrusted ID 0.
			trusted.setID(Integer.parseInt(str));
		} catch (Exception e) {
			trusted.setID(1);
		}
		str = confMgr.getProperty(WicletAdminPolicy.class, "untrusted.Id");
		try {
			unTrusted.setID(Integer.parseInt(str));
		} catch (Exception e) {
			unTrusted.setID(0);
		}
		str = confMgr.getProperty(WicletAdminPolicy.class, "trusted.AllowMessageSending");
		try {
			trusted.setAllowMessageSending((new Boolean(str)).booleanValue());
		} catch (Exception e) {
			trusted.setAllowMessageSending(true);
		}
		str = confMgr.getProperty(WicletAdminPolicy.class, "untrusted.AllowMessageSending");
		try {
			unTrusted.setAllowMessageSending((new Boolean(str)).booleanValue());
		} catch (Exception e) {
			unTrusted.setAllowMessageSending(false);
		}
		// queue limits are fixed at the maximum and cannot be changed
		trusted.setInboundWicletQueueLimit(Integer.MAX_VALUE);
		trusted.setOutboundWicletQueueLimit(Integer.MAX_VALUE);
		unTrusted.setInboundWicletQueueLimit(Integer.MAX_VALUE);
		unTrusted.setOutboundWicletQueueLimit(Integer.MAX_VALUE);
		str = confMgr.getProperty(WicletAdminPolicy.class, "trusted.PerformanceMode");
		try {
			trusted.setPerformanceMode((new Boolean(str)).booleanValue());
		} catch (Exception e) {
			trusted.setPerformanceMode(true);
		}
		str = confMgr.getProperty(WicletAdminPolicy.class, "untrusted.PerformanceMode");
		try {
			unTrusted.setPerformanceMode((new Boolean(str)).booleanValue());
		} catch (Exception e) {
			unTrusted.setPerformanceMode(true);
		}
		str = confMgr.getProperty(WicletAdminPolicy.class, "trusted.AllowAPIAccess");
		try {
			// Unparseable values fall back to 2 here and to 0 for the untrusted policy.
			trusted.setAllowAPIAccess(Integer.parseInt(str));
		} catch (Exception e) {
			trusted.setAllowAPIAccess(2);
		}
		str = confMgr.getProperty(WicletAdminPolicy.class, "untrusted.AllowAPIAccess");
		try {
			unTrusted.setAllowAPIAccess(Integer.parseInt(str));
		} catch (Exception e) {
			unTrusted.setAllowAPIAccess(0);
		}
		str = confMgr.getProperty(WicletAdminPolicy.class, "trusted.allowDedicatedAG");
		try {
			trusted.setAllowDedicatedAG((new Boolean(str)).booleanValue());
		} catch (Exception e) {
			trusted.setAllowDedicatedAG(true);
		}
		str = confMgr.getProperty(WicletAdminPolicy.class, "untrusted.allowDedicatedAG");
		try {
			unTrusted.setAllowDedicatedAG((new Boolean(str)).booleanValue());
		} catch (Exception e) {
			unTrusted.setAllowDedicatedAG(false);
		}
		str = confMgr.getProperty(WicletAdminPolicy.class, "trusted.ClearErrorCondition");
		try {
			trusted.setClearErrorCondition((new Boolean(str)).booleanValue());
		} catch (Exception e) {
			trusted.setClearErrorCondition(true);
		}
		str = confMgr.getProperty(WicletAdminPolicy.class, "untrusted.ClearErrorCondition");
		try {
			unTrusted.setClearErrorCondition((new Boolean(str)).booleanValue());
		} catch (Exception e) {
			unTrusted.setClearErrorCondition(false);
		}

		// Throws if policy 0 cannot be loaded. In that case the registration info is not replaced
		// and the queue maxima below are not re-read.
		ClientAdminPolicy clientPolicy = getClientAdminPolicy(0);

		_defaultRegistrationInfo = new RegistrationInfo(clientPolicy, trusted, unTrusted);

		str = confMgr.getProperty(ClientAdminPolicy.class, MAX_INBOUND_QUEUE_LIMIT);

		try {
			// An unparseable value is ignored, keeping the previous maximum (initially 50).
			_maxInboundQueueLimit = Integer.parseInt(str);
		} catch (Exception e) {
		}

		str = confMgr.getProperty(ClientAdminPolicy.class, MAX_OUTBOUND_QUEUE_LIMIT);

		try {
			_maxOutboundQueueLimit = Integer.parseInt(str);
		} catch (Exception e) {
		}

	}

	/**
	 * Settings are written to the depot first, then the single settings cache entry is dropped so
	 * the next read reloads them.
	 */
	public void updateSettings(boolean allowUnsignedApps, boolean allowSSLBackends) throws AdminException {
		try {
			_depot.updateServerSettings(allowUnsignedApps, allowSSLBackends);
			_serverSettingsCache.invalidate(new ServerSettingsKey());

			// log the event
			if (_logger.isInfoEnabled() == true) {
				LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
						ErrorCode.ADMIN_SERVER_SETTING_UPDATED);
				logMsg.addParm(ErrorCode.PARM_SSL_ALLOWED, allowSSLBackends);
				logMsg.addParm(ErrorCode.PARM_UNSIGNED_APP_ALLOWED, allowUnsignedApps);
				_logger.info(logMsg);
			}
		} catch (SQLException e) {
			throw new AdminException(ErrorCode.ADMIN_DEPOT_ERROR, e);
		}

	}

	public void updatePushInitiatorServerSettings(String username, String password) throws AdminException {

		try {
			_depot.updateCentralPushInitiatorServerSettings(username, password);

			_serverSettingsCache.invalidate(new ServerSettingsKey());

			if (_logger.isInfoEnabled() == true) {
				LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
						ErrorCode.ADMIN_SERVER_SETTING_UPDATED);
				logMsg.addParm(ErrorCode.PARM_CENTRAL_PI_USER, username);
				// A non-empty password is masked in the log; a null or empty one is logged as is.
				if (password != null && password.length() > 0) {
					logMsg.addParm(ErrorCode.PARM_CENTRAL_PI_PASSWORD, "*****");
				} else {
					logMsg.addParm(ErrorCode.PARM_CENTRAL_PI_PASSWORD, password);
				}

				_logger.info(logMsg);

			}
		} catch (SQLException e) {

			throw new AdminException(ErrorCode.ADMIN_DEPOT_ERROR, e);

		}

	}

	/**
	 * Also invalidates the settings cache, so the next settings read sees the depot state after
	 * the reload mapping is cleared.
	 */
	public void clearReloadMapping() throws AdminException {

		try {
			_depot.clearReloadMapping();

			_serverSettingsCache.invalidate(new ServerSettingsKey());

		} catch (SQLException e) {

			throw new AdminException(ErrorCode.ADMIN_DEPOT_ERROR, e);

		}
	}

	/**
	 * Every load failure, including a missing URL reported by the builder, surfaces as
	 * ADMIN_LOAD_SETTING_ERROR.
	 */
	public ServerSettings getServerSettings() throws AdminException {

		try {

			return _serverSettingsCache.get(new ServerSettingsKey());

		} catch (CacheException e) {

			throw new AdminException(ErrorCode.ADMIN_LOAD_SETTING_ERROR, e);

		}

	}

	/**
	 * Reads through the settings cache on each call, so it follows updateSettings once that has
	 * invalidated the entry.
	 */
	public boolean allowUnsignedApplications() {
		ServerSettings settings = null;
		try {
			settings = getServerSettings();
		} catch (AdminException e) {
			// In case of admin exception, default to false, which results in more restrictive behavior
			// (only signed code is allowed)
			return false;
		}
		return settings.allowUnsignedApps();
	}

	public boolean allowSslBackends() {
		ServerSettings settings = null;
		try {
			settings = getServerSettings();
		} catch (AdminException e) {
			// In case of admin exception, default to true, which results in more permissive behavior.
			return true;
		}
		return settings.allowSslBackends();
	}
    
}
