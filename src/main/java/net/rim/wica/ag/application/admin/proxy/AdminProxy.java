/*
 * Connects the admin web-service layer to the gateway's internal services. Each public method
 * checks its arguments, calls an admin, lifecycle, application, system, HTTP-proxy or data-source
 * service, and turns that service's checked exceptions into the web-service fault types the caller
 * sees. Policy changes are saved first and then pushed to every device assigned to the policy,
 * through the private pushClientAdminPolicy. Install, upgrade and delete requests resolve device
 * PINs or IDs, compare the version on each device with the requested one where needed, and send
 * one system-service push per device. The only instance state is the admin service obtained at
 * construction; every other service is created per call from its factory.
 */
package net.rim.wica.ag.application.admin.proxy;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.util.Calendar;
import java.util.List;

import net.rim.wica.ag.application.admin.ws.AdminWSUtil;
import net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
import net.rim.wica.ag.application.admin.ws.AppProvisionFault;
import net.rim.wica.ag.application.admin.ws.DatabaseDriverFilter;
import net.rim.wica.ag.application.admin.ws.DatabaseDriverInfo;
import net.rim.wica.ag.application.admin.ws.HttpProxyFilter;
import net.rim.wica.ag.application.admin.ws.HttpProxyInfo;
import net.rim.wica.ag.application.admin.ws.InvalidInputFault;
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.application.admin.ws.OperationWithArrayFault;
import net.rim.wica.ag.application.admin.ws.PolicyDuplicatedFault;
import net.rim.wica.ag.application.admin.ws.PolicyInUseFault;
import net.rim.wica.ag.application.admin.ws.PolicyNotFoundFault;
import net.rim.wica.ag.application.admin.ws.SignatureVerificationFault;
import net.rim.wica.ag.application.admin.ws.Vendor;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminPolicyInvalidException;
import net.rim.wica.ag.services.admin.AdminPolicyNotFoundException;
import net.rim.wica.ag.services.admin.AdminService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.admin.ServerSettings;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.connector.db.DataSourceManager;
import net.rim.wica.ag.services.connector.db.DriverClassNotFoundException;
import net.rim.wica.ag.services.connector.db.DriverDuplicateException;
import net.rim.wica.ag.services.connector.db.DriverNotEditableException;
import net.rim.wica.ag.services.connector.db.InvalidDriverIDException;
import net.rim.wica.ag.services.connector.db.InvalidDriverPathException;
import net.rim.wica.ag.services.httpproxy.HttpProxyServiceFactory;
import net.rim.wica.ag.services.httpproxy.ProxyDBAccessException;
import net.rim.wica.ag.services.httpproxy.ProxyInvalidAcctPwdException;
import net.rim.wica.ag.services.httpproxy.ProxyInvalidPriorityException;
import net.rim.wica.ag.services.httpproxy.ProxyInvalidRuleAUTOPACException;
import net.rim.wica.ag.services.httpproxy.ProxyInvalidRuleDirectCombinationException;
import net.rim.wica.ag.services.httpproxy.ProxyInvalidRuleDirectProxyException;
import net.rim.wica.ag.services.httpproxy.ProxyInvalidStringException;
import net.rim.wica.ag.services.httpproxy.ProxyInvalidURLExpressionException;
import net.rim.wica.ag.services.httpproxy.ProxyMultiPACException;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.DeviceWicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.LifecycleConstants;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.system.SystemService;
import net.rim.wica.ag.services.system.SystemServiceFactory;
import net.rim.wica.ag.services.system.action.AppNotFoundException;
import net.rim.wica.ag.services.system.action.AppProvisionException;

import org.apache.commons.logging.Log;

public class AdminProxy {
	/**
	 * Obtained once per proxy and used by the policy and settings methods; pushWicletInstall
	 * creates its own admin service from the factory instead of using this one.
	 */
	private AdminService _adminService = AdminServiceFactory.createAdminService();
	/**
	 * Shared by all instances. Every push is logged through it at info level, and each log message
	 * is built only when that level is enabled.
	 */
	private static Log _logger = LogFactory.getLog(AdminProxy.class);

	/**
	 * Passes straight through, so any AdminException reaches the caller unchanged.
	 */
	public ServerSettings getServerSettings() throws AdminException {
		return this._adminService.getServerSettings();
	}

	/**
	 * Turns the service's not-found exception into a PolicyNotFoundFault whose message is the ID
	 * as text, e.g. 7 gives "7"; other AdminExceptions pass through. Several methods here call it
	 * with 0 to read the default policy.
	 */
	public ClientAdminPolicy getClientAdminPolicy(long policyID) throws PolicyNotFoundFault, AdminException {
		try {
			return this._adminService.getClientAdminPolicy(policyID);
		} catch (AdminPolicyNotFoundException e) {
			throw new PolicyNotFoundFault(policyID + "");
		}
	}

	/**
	 * Saves the policy, new or existing, and then pushes it to every device assigned to its ID.
	 * The name check trims first, so a name made only of spaces counts as empty and is rejected
	 * before anything is saved.
	 */
	public void createOrUpdateDevicePolicy(ClientAdminPolicy policy) throws AGException, InvalidInputFault {
		if (policy == null) throw new InvalidInputFault("Empty policy for creating.");
		if (policy.getName() == null || policy.getName().trim().length() < 1) throw new InvalidInputFault(
				"Empty policy description for creating.");

		try {
			// Devices are looked up by the ID the service returns from this save, not by any ID
			// read from the policy object.
			long policyID = this._adminService.createOrUpdateClientAdminPolicy(policy);
			LifecycleProxy devProxy = new LifecycleProxy();
			List devList = devProxy.findDevicesByPolicy(policyID);
			// When no device uses the policy, the save is the only effect and nothing is pushed.
			if (devList.size() > 0) {
				// The Device list is copied into an array of device IDs because
				// pushClientAdminPolicy works on IDs, not Device objects.
				long[] devs = new long[devList.size()];
				for (int i = 0; i < devList.size(); i++) {
					devs[i] = ((Device) devList.get(i)).getDeviceID();
				}
				pushClientAdminPolicy(devs, policy);
			}
		} catch (AdminPolicyInvalidException e) {
			// The service's own message is replaced by a fixed text about the queue limits, unlike
			// createDevicePolicy, which keeps the message.
			throw new InvalidInputFault("Invalid Inbound queue or Outbound queue limit.");
		}

	}

	public List findAllClientAdminPolicies() throws AdminException {
		return _adminService.findAllClientAdminPolicies();
	}

	/**
	 * Creates a new policy and returns its ID. Unlike createOrUpdateDevicePolicy, it refuses a
	 * name already in use and pushes nothing to devices.
	 */
	public long createDevicePolicy(ClientAdminPolicy policy) throws AGException, PolicyDuplicatedFault,
			InvalidInputFault {
		if (policy == null) throw new InvalidInputFault("Empty policy for creating.");
		if (policy.getName() == null || policy.getName().trim().length() < 1) throw new InvalidInputFault(
				"Empty policy description for creating.");

		try {
			try {
				// A successful lookup means the name is taken. The duplicate fault thrown next is
				// not caught by this inner try, which only catches AdminPolicyNotFoundException,
				// so it reaches the caller.
				this._adminService.getClientAdminPolicyByDesc(policy.getName());
				throw new PolicyDuplicatedFault("Policy Desc=" + policy.getName());
			} catch (AdminPolicyNotFoundException e) {
				// This is the exception we are expecting.
			}
			// Any failure while reading the default policy is ignored, leaving the new policy's
			// secure-messages setting as the caller gave it.
			try {
				// set policy secure messages setting corresponding to default policy (ID 0)
				ClientAdminPolicy p = this.getClientAdminPolicy(0L);
				policy.setSecureSystemMessages(p.isSecureSystemMessages());
			} catch (Exception ex) {
			}
			// The ID is forced to -1 before saving, so any ID the caller set is discarded and the
			// caller gets the ID the service returns.
			policy.setID(-1L);
			return this._adminService.createOrUpdateClientAdminPolicy(policy);
		} catch (AdminPolicyInvalidException e) {
			// Here the service's message is kept in the fault.
			throw new InvalidInputFault(e.getMessage());
		}
	}

	/**
	 * Reassigns the policy's devices to the default policy (ID 0) and then removes the policy; the
	 * default itself is refused before any lookup.
	 */
	public void deleteDevicePolicy(long policyID) throws AGException, PolicyInUseFault {

		// policy 0 is the default policy
		if (policyID == 0L) {
			throw new PolicyInUseFault("Default policy is unable to be deleted.");
		}

		LifecycleProxy devProxy = new LifecycleProxy();
		List<Device> devList = devProxy.findDevicesByPolicy(policyID);
		// If the default policy cannot be read, the PolicyNotFoundFault is swallowed, the devices
		// are not reassigned, and the removal below still runs.
		if (devList.size() > 0) {
			try {
				// devices using the deleted policy fall back to the default policy
				ClientAdminPolicy policy = this.getClientAdminPolicy(0L);
				long[] devs = new long[devList.size()];
				int i = 0;
				for (Device dev : devList) {
					devs[i++] = dev.getDeviceID();
				}
				pushClientAdminPolicy(devs, policy);
			} catch (PolicyNotFoundFault policyNotFoundFault) {
			}
		}
		// Runs whether or not any devices were reassigned; per-device failures inside
		// pushClientAdminPolicy are swallowed, so they never stop this removal.
		_adminService.removeClientAdminPolicy(policyID);
	}

	/**
	 * Both flags are passed through unchanged to the admin service.
	 */
	public void updateServerSettings(boolean allowUnsignedApps, boolean allowSSLBackends) throws AdminException {
		this._adminService.updateSettings(allowUnsignedApps, allowSSLBackends);
	}

	/**
	 * Credentials are passed through unchanged; nothing is checked here.
	 */
	public void updatePushInitiatorServerSettings(String username, String password) throws AdminException {
		this._adminService.updatePushInitiatorServerSettings(username, password);
	}

	/**
	 * @param devices
	 * @param wicletDD
	 * @param isRequired
	 * @param expiryDate
	 * @throws AGException
	 */
	private void pushWicletUpgrade(long[] devices, ApplicationDescriptor wicletDD, boolean isRequired, Date expiryDate)
			throws AGException {
		// Upgrades each listed device whose installed copy is older than wicletDD, or which has no
		// copy at all. A null or empty array returns at once and logs nothing.
		if ((devices == null) || (devices.length < 1)) return;

		if (_logger.isInfoEnabled()) {
			// Required and recommended upgrades are logged under different codes, chosen by
			// isRequired.
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
					isRequired ? ErrorCode.ADMIN_PUSH_UPGRADE_REQUIRED : ErrorCode.ADMIN_PUSH_UPGRADE_RECOMMENDED);
			logMsg.addParm(ErrorCode.PARM_APP_URI, wicletDD.getAppURI());
			logMsg.addParm(ErrorCode.PARM_APP_VERSION, wicletDD.getAppVersion());
			_logger.info(logMsg);
		}

		// Upgrade devices without the wiclet or with an older version of it...
		ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
		LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
		SystemService sysServ = SystemServiceFactory.createSystemService();
		for (int i = 0; i < devices.length; i++) {
			// Starts as true, so a device with no record of the application is still pushed the
			// upgrade.
			boolean upgrade = true;
			// Only DeviceWicletNotFoundException is caught here; any other exception from these
			// lookups leaves the loop and reaches the caller, so later devices in the array are
			// not processed.
			try {
				DeviceWiclet dw = ls.getDeviceWiclet(devices[i], wicletDD.getAppURI());
				Wiclet wOnDevice = applicationService.getWiclet(dw.getWicletID());
				// For a device holding version 2.0 and a descriptor of 1.5, the comparison is
				// non-negative and the device is skipped; with 1.0 on the device it is negative
				// and the upgrade is sent.
				if (wOnDevice.compareVersion(wicletDD.getAppVersion()) >= 0) // Version on device is same or newer, no upgrade
					upgrade = false;
			} catch (DeviceWicletNotFoundException e) {
			}
			if (upgrade) {
				sysServ.pushWicletUpgrade(devices[i], wicletDD, isRequired, expiryDate);
			}
		}

	}

	/**
	 * @param pins
	 * @param wicletDD
	 * @param required
	 * @throws AGException
	 */
	private void pushWicletInstall(String[] pins, ApplicationDescriptor wicletDD, boolean required)
			throws AGException {
		// Pushes an install of wicletDD to each PIN after making its bundle URL absolute. pins
		// must be non-null; installApp checks it is non-empty before calling.
		if (_logger.isInfoEnabled()) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
					required ? ErrorCode.ADMIN_PUSH_INSTALL_REQUIRED : ErrorCode.ADMIN_PUSH_INSTALL_RECOMMENDED);
			logMsg.addParm(ErrorCode.PARM_APP_URI, wicletDD.getAppURI());
			logMsg.addParm(ErrorCode.PARM_APP_VERSION, wicletDD.getAppVersion());
			_logger.info(logMsg);
		}
		// get URL
		AdminService adminService = AdminServiceFactory.createAdminService();
		// The gateway's own URL, read fresh from a new admin service, is the base for relative
		// bundle URLs.
		String agURL = adminService.getURL();
		// Keeps everything before the last slash, e.g. a URL ending in /ag/admin keeps /ag. A URL
		// with no slash makes lastIndexOf return -1, and substring then throws.
		agURL = agURL.substring(0, agURL.lastIndexOf('/'));

		// a relative bundle URL is made absolute against the AG URL
		try {
			// The URL constructor serves only as a test: a bundle URL it rejects, such as a path
			// with no scheme, is treated as relative and prefixed with the trimmed gateway URL.
			// The descriptor is changed in place, so the caller's object keeps the absolute URL.
			new URL(wicletDD.getBundleURL());
		} catch (MalformedURLException exc) {
			wicletDD.setBundleURL(agURL + wicletDD.getBundleURL());
		}

		ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
		LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
		SystemService sysServ = SystemServiceFactory.createSystemService();
		for (int i = 0; i < pins.length; i++) {
			boolean install = false;
			try {
				// The PIN is turned into a device ID first because device wiclet records are
				// looked up by device ID.
				long deviceId = ls.getDeviceID(pins[i]);
				DeviceWiclet dw = ls.getDeviceWiclet(deviceId, wicletDD.getAppURI());
				Wiclet wOnDevice = applicationService.getWiclet(dw.getWicletID());
				if (wOnDevice.compareVersion(wicletDD.getAppVersion()) < 0) {
					// Already installed but older. Do an install of the new version
					install = true;
				}
			} catch (DeviceWicletNotFoundException e) {
				// Not installed on device... do install...
				install = true;
			}
			// Each PIN gets its own push call with the same, possibly rewritten, descriptor.
			if (install) sysServ.pushApplicationInstall(pins[i], wicletDD, required);
		}
	}

	/**
	 * this service will be used by the admin portal to install a browser push application.
	 * @param uri
	 * @param version
	 * @param vendor
	 * @param bundleURL
	 * @param devicePIN
	 * @param required
	 * @return
	 * @throws AGException
	 * @throws MDSFault
	 */
	public long pushApplicationInstall(String uri, String version, Vendor vendor, String bundleURL,
			String devicePIN, boolean required) throws AGException, MDSFault {
		// Sends one install of the given URI and version to a single PIN, passing the vendor's
		// info and verifiable flag, and always returns 0 when no fault is thrown.
		if (_logger.isInfoEnabled()) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
					required ? ErrorCode.ADMIN_PUSH_INSTALL_REQUIRED : ErrorCode.ADMIN_PUSH_INSTALL_RECOMMENDED);
			logMsg.addParm(ErrorCode.PARM_APP_URI, uri);
			logMsg.addParm(ErrorCode.PARM_APP_VERSION, version);
			_logger.info(logMsg);
		}
		try {
			SystemService sysServ = SystemServiceFactory.createSystemService();

			// vendor must be non-null, since both its info and its verifiable flag are read here.
			sysServ.pushApplicationInstall(devicePIN, uri, version, null, bundleURL, vendor.getVendorInfo(), vendor
					.isVerifiable());
			return 0L;

		} catch (AppProvisionException e) {
			// The cause's message is used when there is one, so the fault carries the underlying
			// reason rather than the wrapper's text.
			if (e.getCause() != null) {
				throw new AppProvisionFault(e.getCause().getMessage());
			} else {
				throw new AppProvisionFault(e.getMessage());
			}
		} catch (AppNotFoundException e) {
			throw new AppNotFoundFault(e.getMessage());
		}
	}

	/**
	 * this service will be used by the admin portal to upgrade a browser push application.
	 * @param uri
	 * @param version
	 * @param vendor
	 * @param bundleURL
	 * @param devicePIN
	 * @return
	 * @throws AGException
	 * @throws MDSFault
	 */
	public long pushApplicationUpgrade(String uri, String version, Vendor vendor, String bundleURL, String devicePIN)
			throws AGException, MDSFault {
		// Upgrades one PIN only if the lifecycle service lists it among the devices found for this
		// URI and version, searching wiclet devices first and browser-push devices second. The
		// first match sends the upgrade and returns 0. When neither list holds the PIN, a
		// not-suitable message is logged and 0 is still returned, so the result does not show
		// whether anything was pushed.
		try {
			LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
			// first, check the devices found by wiclet version
			List<Device> list = ls.findDevicesByWicletVersion(uri, version, null, -1);
			for (Device dev : list) {
				// PINs are compared ignoring case, so a PIN given in lower case matches a device
				// stored in upper case.
				if (devicePIN.equalsIgnoreCase(dev.getPIN())) {
					SystemService sysServ = SystemServiceFactory.createSystemService();

					sysServ.pushWicletUpgrade(devicePIN, uri, version, null, bundleURL, vendor.getVendorInfo(), vendor
							.isVerifiable());
					if (_logger.isInfoEnabled()) {
						LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
								ErrorCode.ADMIN_PUSH_UPGRADE_REQUIRED);
						logMsg.addParm(ErrorCode.PARM_APP_URI, uri);
						logMsg.addParm(ErrorCode.PARM_APP_VERSION, version);
						logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, devicePIN);
						_logger.info(logMsg);
					}
					// Returning here skips the second search and the not-suitable log entry.
					return 0L;
				}
			}
			// second, check the devices found by browser push application version
			List<DeviceWiclet> dws = ls.findDevicesByBrowserPushAppVersion(uri, version, -1);
			for (DeviceWiclet dw : dws) {
				if (devicePIN.equalsIgnoreCase(dw.getDevicePIN())) {
					SystemService sysServ = SystemServiceFactory.createSystemService();

					sysServ.pushWicletUpgrade(devicePIN, uri, version, null, bundleURL, vendor.getVendorInfo(), vendor
							.isVerifiable());
					if (_logger.isInfoEnabled()) {
						LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
								ErrorCode.ADMIN_PUSH_UPGRADE_REQUIRED);
						logMsg.addParm(ErrorCode.PARM_APP_URI, uri);
						logMsg.addParm(ErrorCode.PARM_APP_VERSION, version);
						logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, devicePIN);
						_logger.info(logMsg);
					}
					return 0L;
				}
			}

		} catch (AppProvisionException e) {
			if (e.getCause() != null) {
				throw new AppProvisionFault(e.getCause().getMessage());
			} else {
				throw new AppProvisionFault(e.getMessage());
			}
		} catch (AppNotFoundException e) {
			throw new AppNotFoundFault(e.getMessage());
		}
		// Logged when neither search produced a match.
		if (_logger.isInfoEnabled()) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
					ErrorCode.ADMIN_PUSH_UPGRADE_NOT_SUITABLE);
			logMsg.addParm(ErrorCode.PARM_APP_URI, uri);
			logMsg.addParm(ErrorCode.PARM_APP_VERSION, version);
			logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, devicePIN);
			_logger.info(logMsg);
		}
		return 0L;
	}

	/**
	 * this service will be used by the admin portal to uninstall a browser push application.
	 * @param uri
	 * @param version
	 * @param vendor
	 * @param devicePIN
	 * @throws AGException
	 * @throws MDSFault
	 */
	public void pushApplicationDelete(String uri, String version, Vendor vendor, String devicePIN) throws AGException,
			MDSFault {
		// Resolves the URI, version and vendor to a gateway Wiclet and deletes that Wiclet from
		// the one device. vendor must be non-null, since its info is read.
		ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
		Wiclet w = applicationService.getWiclet(uri, version, null, vendor.getVendorInfo());
		// The single PIN is wrapped in an array so pushWicletDestroy, which works on PIN arrays,
		// can be reused.
		String[] pins = { devicePIN };

		try {
			// No expiry date is given, so null is passed on with the delete.
			pushWicletDestroy(pins, w.getId(), null);
		} catch (AppNotFoundException e) {
			throw new AppNotFoundFault(e.getMessage());
		}
	}

	/**
	 * @param pins
	 * @param wicletID
	 * @param expiryDate
	 * @throws WicletNotFoundException
	 * @throws AGException
	 */
	private void pushWicletDestroy(String[] pins, long wicletID, Date expiryDate) throws WicletNotFoundException,
			AGException {

		// Returns without logging for a null or empty PIN array or a reserved Wiclet ID, so
		// reserved applications are never deleted through this method.
		if ((pins == null) || (pins.length < 1) || Wiclet.isReservedWiclet(wicletID)) return;

		if (_logger.isInfoEnabled()) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
					ErrorCode.ADMIN_PUSH_DELETED);
			logMsg.addParm(ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletDisplayName(wicletID));
			_logger.info(logMsg);
		}
		// Check the application from the AG applicationid
		ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
		// The Wiclet is read once, before any device is contacted, to learn its type; a missing
		// Wiclet can raise WicletNotFoundException here.
		Wiclet w = applicationService.getWiclet(wicletID);

		LifecycleService ls = LifecycleServiceFactory.createLifecycleService();
		SystemService sysServ = SystemServiceFactory.createSystemService();
		// Starts as the gateway's Wiclet ID; for RE applications it is replaced inside the loop by
		// the external ID from the device record.
		long exWID = wicletID;
		for (int i = 0; i < pins.length; i++) {
			try {
				// RE applications are deleted by their external ID on the device
				if (w.getType() == Constants.APPLICATION_TYPE_RE) {
					long devId = ls.getDeviceID(pins[i]);
					DeviceWiclet dw = ls.getDeviceWiclet(devId, wicletID);
					exWID = dw.getExternalWicletID();
				}
				sysServ.pushApplicationDelete(pins[i], exWID, expiryDate, true);
				// Each successful delete is also logged per PIN at debug level, in addition to the
				// single info entry written before the loop.
				if (_logger.isDebugEnabled()) {
					LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
							ErrorCode.ADMIN_PUSH_DELETED);
					logMsg.addParm(ErrorCode.PARM_APP_NAME, LifecycleUtil.getWicletDisplayName(wicletID));
					logMsg.addParm(ErrorCode.PARM_DEVICE_PIN, pins[i]);
					_logger.debug(logMsg);
				}
			} catch (DeviceWicletNotFoundException e) {
				// Application is not found on device - no delete message
			}
		}
	}

	/**
	 * Push out Wiclet quarantine to devices.
	 * @param devices - device IDs
	 * @param wicletID - unique Wiclet instance ID
	 * @throws AGException
	 */
	private void pushWicletQuarantine(long[] devices, long wicletID) throws AGException {
		// Pushes a quarantine to each device ID in turn. Exceptions are not caught, so a failing
		// push stops the remaining devices. Null, empty and reserved inputs return at once.
		if ((devices == null) || (devices.length < 1) || Wiclet.isReservedWiclet(wicletID)) return;

		SystemService sysServ = SystemServiceFactory.createSystemService();
		for (int i = 0; i < devices.length; i++) {
			sysServ.pushWicletQuarantine(devices[i], wicletID);
		}
	}

	/**
	 * Push out Wiclet unquarantine to devices.
	 * @param devices - device IDs
	 * @param wicletID - unique Wiclet instance ID
	 * @throws AGException
	 * @throws InvalidInputFault
	 * @throws WicletNotFoundException
	 */
	private void pushWicletUnquarantine(long[] devices, long wicletID) throws WicletNotFoundException,
			InvalidInputFault, AGException {
		// Refuses while the Wiclet itself is marked quarantined at the gateway, and makes this
		// check before any device is contacted, so either every device is pushed in turn or none
		// is.
		if ((devices == null) || (devices.length < 1) || Wiclet.isReservedWiclet(wicletID)) return;

		ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
		SystemService sysServ = SystemServiceFactory.createSystemService();
		Wiclet w = applicationService.getWiclet(wicletID);
		if (w.isQuarantined()) { throw new InvalidInputFault(
				"Application is quarantined! Can't be un-quarantined on device!"); }

		for (int i = 0; i < devices.length; i++) {
			sysServ.pushWicletUnquarantine(devices[i], wicletID);
		}
	}

	/**
	 * Push RE status query Task to devices.
	 * @param pins - array of device PINs
	 */
	public void pushREStatusQuery(String[] pins) throws AdminException {
		// Skips null or empty input. Each PIN is handled on its own: a PIN that cannot be resolved
		// or a push that fails is ignored and the loop goes on, so no per-device failure ever
		// reaches the caller.
		if (pins == null || pins.length < 1)
			return;
		LifecycleService devService = LifecycleServiceFactory.createLifecycleService();
		SystemService sysServ = SystemServiceFactory.createSystemService();
		for (int i = 0; i < pins.length; i++) {
			try {
				// The PIN is turned into a device ID because the status push takes an ID.
				long devID = devService.getDeviceID(pins[i]);
				sysServ.pushREStatusQuery(devID);
			} catch (Exception e) {
				// don't worry about individuals
			}
		}
	}

	/**
	 * @param devices
	 * @param policy
	 * @throws AGException
	 */
	private void pushClientAdminPolicy(long[] devices, ClientAdminPolicy policy) throws AGException {
		// Per device, records the assignment of the policy's ID and then pushes the policy. A
		// failure at either step for one device is swallowed and the next device is tried; a null
		// or empty array does nothing.
		if ((devices == null) || (devices.length < 1)) return;

		if (_logger.isInfoEnabled()) {
			LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMIN_SERVICE_NAME,
					ErrorCode.ADMIN_POLICY_ASSIGNED);
			// One info entry is written per call, not per device.
			logMsg.addParm(ErrorCode.PARM_POLICY_NAME, policy.getName());
			_logger.info(logMsg);
		}
		SystemService sysServ = SystemServiceFactory.createSystemService();
		LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
		for (int i = 0; i < devices.length; i++) {
			try {
				lifecycleService.setClientAdminPolicy(devices[i], policy.getID());
				sysServ.pushPolicies(devices[i], policy, null, null);
			} catch (Exception e) {
				// Push the rest of the devices
			}
		}

	}

	/**
	 * Assign Policies to Devices
	 */
	public void assignPolicyToDevice(String[] devices, long policyID) throws PolicyNotFoundFault, AGException {
		// Get Client Admin Policy. PolicyNotFoundFault is thrown if errors encountered.
		ClientAdminPolicy policy = getClientAdminPolicy(policyID);

		LifecycleProxy devProxy = new LifecycleProxy();
		// LifecycleProxy converts the PINs into device IDs, and pushClientAdminPolicy then records
		// and pushes per device. Because the policy was fetched first, an unknown policy ID fails
		// before any device is touched.
		pushClientAdminPolicy(devProxy.getDeviceIDs(devices), policy);

	}

	/**
	 * Uninstall Application. Only option 24 (devices given by PIN) is handled.
	 */
	public void uninstallApp(long appID, Calendar msgExpiryAt, int option, String[] pins) throws InvalidInputFault,
			AppNotFoundFault, AGException {

		// if msgExpiryAt.timeInMillis == 0, set it to null
		if (msgExpiryAt != null && msgExpiryAt.getTimeInMillis() == 0) msgExpiryAt = null;
		try {
			// check if the message expiry time is later than current time, otherwise throw an exception
			long now = System.currentTimeMillis();
			// Stays null when no expiry was given; pushWicletDestroy passes it on with each
			// delete.
			Date expDate = null;
			if (msgExpiryAt != null) {
				// msgExpiryAt is not null, and msgExpiryAt is not zero
				if (msgExpiryAt.getTimeInMillis() < now)
					throw new InvalidInputFault(
							"Invalid Message expiry time, should always be later than current time.");
				else {
					// An expiry one hour ahead of now passes the check and is kept as a
					// java.sql.Date with the same milliseconds.
					expDate = new Date(msgExpiryAt.getTimeInMillis());
				}
			}

			new LifecycleProxy();
			// Only option 24 does anything; any other option returns quietly, unlike installApp
			// and upgradeApp, which reject unknown options.
			switch (option) {
			case LifecycleConstants.DEVICE_PIN:
				if (pins == null || pins.length < 1) throw new InvalidInputFault("Empty device PINs.");
				pushWicletDestroy(pins, appID, expDate);
				break;
			}
		} catch (WicletNotFoundException e) {
			// Raised when appID names no application; the fault carries the ID, e.g. "appID=42".
			throw new AppNotFoundFault("appID=" + appID);
		}

	}

	// ///////////////////////////////HttpProxy(s)APIs for WebServices/////////////////////////////////////////////////////

	/**
	 * Returns the HTTP proxies matching the filter, or null if there are none.
	 */
	public HttpProxyInfo[] getAllHttpProxies(HttpProxyFilter httpProxyFilter) throws AGException {
		// A null filter leaves every text criterion null, and priority becomes -1 when the filter
		// or its priority is null.
		String regExp = (httpProxyFilter == null) ? null : httpProxyFilter.getUrlRegExpression();
		String user = (httpProxyFilter == null) ? null : httpProxyFilter.getUser();
		String desc = (httpProxyFilter == null) ? null : httpProxyFilter.getDescription();
		// prepare priority search string
		int priority = (httpProxyFilter == null || httpProxyFilter.getPriority() == null) ? -1 : httpProxyFilter
				.getPriority().intValue();

		// Each service-side HttpProxyInfo is copied field by field into the web-service
		// HttpProxyInfo, a different class with the same simple name, so the full name is needed
		// here.
		List<net.rim.wica.ag.services.httpproxy.HttpProxyInfo> list = HttpProxyServiceFactory
				.createHttpProxyService().getHttpProxies(regExp, user, priority, desc);
		if ((list != null) && (list.size() > 0)) {
			HttpProxyInfo[] p = new HttpProxyInfo[list.size()];
			int i = 0;
			for (net.rim.wica.ag.services.httpproxy.HttpProxyInfo pInfo : list) {
				p[i++] = new HttpProxyInfo(pInfo.getUrlRegExpression(), pInfo.getProxyString(), pInfo.getUser(),
						pInfo.getPassword(), pInfo.getPriority(), pInfo.getDescription());
			}
			return p;
		}
		// A null or empty result gives null, never an empty array, so callers must check for null.
		return null;
	}

	/**
	 * Replaces all HTTP proxies with the given ones.
	 */
	public void setAllHttpProxies(HttpProxyInfo[] httpProxies) throws OperationWithArrayFault, AGException {
		try {
			// A null argument is passed on as a null array, not an empty one.
			net.rim.wica.ag.services.httpproxy.HttpProxyInfo[] pInfos = null;
			if (httpProxies != null) {
				pInfos = new net.rim.wica.ag.services.httpproxy.HttpProxyInfo[httpProxies.length];
				int i = 0;
				for (HttpProxyInfo p : httpProxies) {
					pInfos[i++] = new net.rim.wica.ag.services.httpproxy.HttpProxyInfo(p.getUrlRegExpression(), p
							.getProxyString(), p.getUser(), p.getPassword(), p.getPriority(), p.getDescription(), null);
				}
			}
			// The whole array is handed over in one call; any rejected element surfaces as one of
			// the exceptions caught below.
			HttpProxyServiceFactory.createHttpProxyService().setAllHttpProxies(pInfos);
		} catch (ProxyDBAccessException e) {
			// Each proxy exception maps to its own AdminWSUtil code, keeping its parameter and
			// array index, so the fault tells the caller which element of httpProxies was rejected
			// and why.
			throw new OperationWithArrayFault(AdminWSUtil.PROXY_DB_ERROR, e.getParam(), e.getArrayIndex());
		} catch (ProxyInvalidAcctPwdException e) {
			throw new OperationWithArrayFault(AdminWSUtil.PROXY_INVALID_USER_PASSWORD, e.getParam(), e
					.getArrayIndex());
		} catch (ProxyInvalidPriorityException e) {
			throw new OperationWithArrayFault(AdminWSUtil.PROXY_INVALID_PRIORITY, e.getParam(), e.getArrayIndex());
		} catch (ProxyInvalidRuleAUTOPACException e) {
			throw new OperationWithArrayFault(AdminWSUtil.PROXY_INVALID_RULE_AUTO_PAC, e.getParam(), e
					.getArrayIndex());
		} catch (ProxyInvalidRuleDirectProxyException e) {
			throw new OperationWithArrayFault(AdminWSUtil.PROXY_INVALID_RULE_DIRECT_PROXY, e.getParam(), e
					.getArrayIndex());
		} catch (ProxyInvalidRuleDirectCombinationException e) {
			throw new OperationWithArrayFault(AdminWSUtil.PROXY_INVALID_RULE_DIRECT_COMBINATION, e.getParam(), e
					.getArrayIndex());
		} catch (ProxyInvalidStringException e) {
			throw new OperationWithArrayFault(AdminWSUtil.PROXY_INVALID_PROXY_STRING, e.getParam(), e
					.getArrayIndex());
		} catch (ProxyInvalidURLExpressionException e) {
			throw new OperationWithArrayFault(AdminWSUtil.PROXY_INVALID_URL_REGEXP, e.getParam(), e
					.getArrayIndex());
		} catch (ProxyMultiPACException e) {
			throw new OperationWithArrayFault(AdminWSUtil.PROXY_MULTIPLE_PAC, e.getParam(), e.getArrayIndex());
		}
	}

	// ///////////////////////////////////////Drivers API///////////////////////////////////////////////////////////////

	/**
	 * Add database driver(s)
	 */
	public void addDatabaseDriver(DatabaseDriverInfo[] dbDrivers) throws AGException, OperationWithArrayFault {
		try {
			// The driver array goes to the data source manager unchanged. Each driver exception
			// becomes an OperationWithArrayFault with its own code, keeping the failing element's
			// parameter and index.
			DataSourceManager.getInstance().addDatabaseDriver(dbDrivers);
		} catch (DriverDuplicateException e) {
			throw new OperationWithArrayFault(AdminWSUtil.DRIVER_DUPLICATE, e.getParam(), e.getArrayIndex());
		} catch (DriverClassNotFoundException e) {
			throw new OperationWithArrayFault(AdminWSUtil.DRIVER_CLASS_NOT_FOUND, e.getParam(), e.getArrayIndex());
		} catch (DriverNotEditableException e) {
			throw new OperationWithArrayFault(AdminWSUtil.DRIVER_NOT_EDITABLE, e.getParam(), e.getArrayIndex());
		} catch (InvalidDriverIDException e) {
			throw new OperationWithArrayFault(AdminWSUtil.INVALID_DRIVER_ID, e.getParam(), e.getArrayIndex());
		} catch (InvalidDriverPathException e) {
			throw new OperationWithArrayFault(AdminWSUtil.INVALID_DRIVER_PATH, e.getParam(), e.getArrayIndex());
		}
	}

	/**
	 * update database driver(s)
	 */
	public void updateDatabaseDriver(DatabaseDriverInfo[] dbDrivers) throws AGException, OperationWithArrayFault {
		try {
			// Uses the same exception-to-fault mapping as addDatabaseDriver, so both report the
			// same codes for the same failures.
			DataSourceManager.getInstance().updateDatabaseDriver(dbDrivers);
		} catch (DriverDuplicateException e) {
			throw new OperationWithArrayFault(AdminWSUtil.DRIVER_DUPLICATE, e.getParam(), e.getArrayIndex());
		} catch (DriverClassNotFoundException e) {
			throw new OperationWithArrayFault(AdminWSUtil.DRIVER_CLASS_NOT_FOUND, e.getParam(), e.getArrayIndex());
		} catch (DriverNotEditableException e) {
			throw new OperationWithArrayFault(AdminWSUtil.DRIVER_NOT_EDITABLE, e.getParam(), e.getArrayIndex());
		} catch (InvalidDriverIDException e) {
			throw new OperationWithArrayFault(AdminWSUtil.INVALID_DRIVER_ID, e.getParam(), e.getArrayIndex());
		} catch (InvalidDriverPathException e) {
			throw new OperationWithArrayFault(AdminWSUtil.INVALID_DRIVER_PATH, e.getParam(), e.getArrayIndex());
		}
	}

	/**
	 * Find all drivers that match the specified criteria
	 */
	public DatabaseDriverInfo[] findDatabaseDriver(DatabaseDriverFilter dbDriverFilter) throws AGException {
		// The filter is passed on as given, including null.
		return DataSourceManager.getInstance().findDatabaseDriver(dbDriverFilter);
	}

	/**
	 * unQuarantine Application. Option -1 (all) clears the mark at the server; option 7 pushes the
	 * unquarantine to the devices that hold the application quarantined.
	 */
	public void unQuarantineApp(long appID, int option) throws AGException, AppNotFoundFault, InvalidInputFault,
			MDSFault {
		switch (option) {
		case LifecycleConstants.ALL:
			unQuarantineApp(appID);
			break;
		case LifecycleConstants.WICLET_QUARANTINED_ON_DEVICE:
			new WicletProxy().findWiclet(appID);
			try {
				pushWicletUnquarantine(new LifecycleProxy().getDeviceIDs(LifecycleServiceFactory
						.createLifecycleService().findDevicesByWicletStatus(appID, option)), appID);
			} catch (WicletNotFoundException e) {
				throw new AppNotFoundFault("appID=" + appID);
			}
			break;
		default:
			throw new InvalidInputFault("Invalid option.");
		}
	}

	/**
	 * unQuarantine Application on devices.
	 */
	public void unQuarantineAppOnDevices(long appID, String[] pins) throws MDSFault, AppNotFoundFault,
			InvalidInputFault, AGException {
		if (pins == null || pins.length < 1) throw new InvalidInputFault("Empty device PINs.");
		try {
			pushWicletUnquarantine(new LifecycleProxy().getDeviceIDs(pins), appID);
		} catch (WicletNotFoundException e) {
			throw new AppNotFoundFault("appID=" + appID);
		}
	}

	/**
	 * Quarantine Application on devices.
	 */
	public void quarantineAppOnDevices(long appID, String[] pins) throws AGException, InvalidInputFault,
			AppNotFoundFault {
		if (pins == null || pins.length < 1) throw new InvalidInputFault("Empty device PINs.");
		// pushWicletQuarantine does not look the application up itself
		new WicletProxy().findWiclet(appID);
		pushWicletQuarantine(new LifecycleProxy().getDeviceIDs(pins), appID);
	}

	/**
	 * Quarantine Application. Option -1 (all) marks it at the server; any other option pushes the
	 * quarantine to the devices where the application has that status.
	 */
	public void quarantineApp(long appID, int option) throws AGException, InvalidInputFault, AppNotFoundFault {
		switch (option) {
		case LifecycleConstants.ALL:
			quarantineApp(appID);
			break;
		default:
			new WicletProxy().findWiclet(appID);
			pushWicletQuarantine(new LifecycleProxy().getDeviceIDs(LifecycleServiceFactory.createLifecycleService()
					.findDevicesByWicletStatus(appID, option)), appID);
		}
	}

	/**
	 * Marks the application quarantined at the server.
	 * @param wicletID
	 * @throws AppNotFoundFault
	 * @throws AGException
	 */
	private void quarantineApp(long wicletID) throws AppNotFoundFault, AGException {
		try {
			ApplicationServiceFactory.createApplicationService().quarantineWiclet(wicletID);
		} catch (WicletNotFoundException e) {
			throw new AppNotFoundFault("appID=" + wicletID);
		}
	}

	/**
	 * Clears the application's quarantine mark at the server.
	 */
	private void unQuarantineApp(long wicletID) throws AppNotFoundFault, InvalidInputFault, AGException {
		try {
			ApplicationServiceFactory.createApplicationService().unQuarantineWiclet(wicletID);
		} catch (WicletNotFoundException e) {
			throw new AppNotFoundFault("appID=" + wicletID);
		}
	}

	/**
	 * Install Application. Only option 24 (devices given by PIN) is supported.
	 */
	public void installApp(ApplicationDescriptor ad, boolean isInstallRequired, int option, String[] pins)
			throws AGException, InvalidInputFault, MDSFault, AppNotFoundFault, SignatureVerificationFault {

		new LifecycleProxy();
		// Only option 24 is accepted. Any other value, including 13, which upgradeApp accepts,
		// gets an InvalidInputFault.
		switch (option) {
		case LifecycleConstants.DEVICE_PIN:
			// The PINs are checked here because pushWicletInstall does not check them itself.
			if (pins == null || pins.length < 1) throw new InvalidInputFault("Empty device PINs.");
			// The descriptor's bundle URL may be rewritten to an absolute one inside
			// pushWicletInstall, and the caller sees that change.
			pushWicletInstall(pins, ad, isInstallRequired);
			break;
		default:
			throw new InvalidInputFault("Invalid installation option.");
		}
	}

	/**
	 * Upgrade Application. Option 13 upgrades devices with an older version, option 24 the devices given by PIN.
	 */
	public void upgradeApp(ApplicationDescriptor ad, boolean isRequired, Calendar msgExpiryAt, int option, String[] pins)
			throws AGException, InvalidInputFault, AppNotFoundFault, SignatureVerificationFault {

		// if msgExpiryAt.timeInMillis == 0, set it to null
		if (msgExpiryAt != null && msgExpiryAt.getTimeInMillis() == 0) msgExpiryAt = null;

		// check if the message expiry time is later than current time, otherwise throw an exception
		long now = System.currentTimeMillis();
		// Follows the same expiry rule as uninstallApp: zero means none, a past time is rejected,
		// and a future time becomes a java.sql.Date.
		Date expDate = null;
		if (msgExpiryAt != null) {
			// msgExpiryAt is not null, and msgExpiryAt is not zero
			if (msgExpiryAt.getTimeInMillis() < now)
				throw new InvalidInputFault("Invalid Message expiry time, should always be later than current time.");
			else {
				expDate = new Date(msgExpiryAt.getTimeInMillis());
			}
		}

		LifecycleProxy devProxy = new LifecycleProxy();
		switch (option) {
		case LifecycleConstants.WICLET_OLD_VERSION_INSTALLED:
			// Option 13 asks LifecycleProxy for devices holding an older copy of the descriptor's
			// URI and version in its languages, converts them to IDs, and pushWicletUpgrade still
			// compares versions per device before pushing.
			pushWicletUpgrade(devProxy.getDeviceIDs(devProxy.findDevicesWithOldWiclet(ad.getAppURI(), ad
					.getAppVersion(), ad.getLanguages())), ad, isRequired, expDate);
			break;
		case LifecycleConstants.DEVICE_PIN:
			if (pins == null || pins.length < 1) throw new InvalidInputFault("Empty device PINs.");
			// Option 24 targets only the named PINs, and of those only the devices whose installed
			// copy is older or missing, by pushWicletUpgrade's own check.
			pushWicletUpgrade(devProxy.getDeviceIDs(pins), ad, isRequired, expDate);
			break;
		default:
			throw new InvalidInputFault("Invalid option.");
		}
	}

}
