/*
 * Maps web-service option constants of several option types to integer codes and defines the
 * QNames of the faults the service reports. One shared table is filled by the static blocks below
 * when the class is first initialized, after the table field itself. It is written only there, and
 * getOption is its only reader. A failed lookup raises InvalidInputFault, whose one-argument
 * constructor tags the fault with INVALID_INPUT from this class. All fault QNames share one
 * namespace, so a fault is told apart by its local part.
 */
package net.rim.wica.ag.application.admin.ws;

import java.util.HashMap;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.log.AGLog;
import net.rim.wica.ag.services.lifecycle.LifecycleConstants;

public class AdminWSUtil {
	/**
	 * Codes are not unique across option types: for example, 24 is stored for InstallOption.PIN,
	 * UpgradeOption.PIN and UninstallOption.PIN alike. The map therefore cannot be inverted from a
	 * code back to an option, and lookups depend on each key type's own equals and hashCode.
	 */
	private static final HashMap _optionCode = new HashMap();
	static {
		// The alert, error and alert-or-error codes here (9, 10, 12, 4, 5, 29, 2, 3, 28) are
		// reused unchanged by the device-app, uninstall and quarantine blocks below.
		_optionCode.put(AppSearchOption.ALERT, new Integer(LifecycleConstants.WICLET_ALERT));
		_optionCode.put(AppSearchOption.ALL, new Integer(LifecycleConstants.WICLET_INSTALLED));
		_optionCode.put(AppSearchOption.URI_PATTERN, new Integer(LifecycleConstants.WICLET_URI));
		_optionCode.put(AppSearchOption.NAME_PATTERN, new Integer(LifecycleConstants.WICLET_NAME));
		_optionCode.put(AppSearchOption.ALERT, new Integer(LifecycleConstants.WICLET_ALERT));
		_optionCode.put(AppSearchOption.ERROR, new Integer(LifecycleConstants.WICLET_ERROR));
		_optionCode.put(AppSearchOption.ALERT_OR_ERROR, new Integer(LifecycleConstants.WICLET_PROBLEM));
		_optionCode.put(AppSearchOption.BACKEND_ALERT, new Integer(LifecycleConstants.WICLET_BACKEND_ALERT));
		_optionCode.put(AppSearchOption.BACKEND_ERROR, new Integer(LifecycleConstants.WICLET_BACKEND_ERROR));
		_optionCode.put(AppSearchOption.BACKEND_ALERT_OR_ERROR, new Integer(LifecycleConstants.WICLET_BACKEND_PROBLEM));
		_optionCode.put(AppSearchOption.MESSAGING_ALERT, new Integer(LifecycleConstants.WICLET_MESSAGING_ALERT));
		_optionCode.put(AppSearchOption.MESSAGING_ERROR, new Integer(LifecycleConstants.WICLET_MESSAGING_ERROR));
		_optionCode.put(AppSearchOption.MESSAGING_ALERT_OR_ERROR, new Integer(
				LifecycleConstants.WICLET_MESSAGING_PROBLEM));
		_optionCode.put(AppSearchOption.QUARANTINED, new Integer(LifecycleConstants.WICLET_QUARANTINED));
		_optionCode.put(AppSearchOption.QUARANTIEND_ON_DEVICES, new Integer(LifecycleConstants.WICLET_QUARANTINED_ON_DEVICE));
		_optionCode
				.put(AppSearchOption.WITH_ACTIVE_SUBSCRIPTION, new Integer(LifecycleConstants.WICLET_WITH_ACTIVE_SUBSCRIPTION));
	}

	static {
		// REGISTERED shares 25 with InstallOption.ALL_DEVICES, and WITHOUT_APP shares 15 with
		// InstallOption.WITHOUT_APP.
		_optionCode.put(DeviceSearchOption.REGISTERED, new Integer(LifecycleConstants.DEVICE_REGISTERED));
		_optionCode.put(DeviceSearchOption.ONLINE, new Integer(LifecycleConstants.DEVICE_ONLINE));
		_optionCode.put(DeviceSearchOption.OFFLINE, new Integer(LifecycleConstants.DEVICE_OFFLINE));
		_optionCode.put(DeviceSearchOption.LOW_MEMORY, new Integer(LifecycleConstants.DEVICE_LOW_MEMORY));
		_optionCode.put(DeviceSearchOption.WITH_CLIENT_ADMIN_POLICY, new Integer(LifecycleConstants.DEVICE_WITH_POLICY));
		_optionCode.put(DeviceSearchOption.WITHOUT_CLIENT_ADMIN_POLICY, new Integer(LifecycleConstants.DEVICE_WITHOUT_POLICY));
		_optionCode.put(DeviceSearchOption.WITHOUT_APP, new Integer(LifecycleConstants.WICLET_NOT_INSTALLED));
		_optionCode.put(DeviceSearchOption.CONNECT_VIA_CONN_SERVICE, new Integer(LifecycleConstants.DEVICE_WITH_CONN_SERVICE));
	}

	static {
		_optionCode.put(DeviceAppSearchOption.APP_INSTALLED, new Integer(LifecycleConstants.WICLET_INSTALLED));
		_optionCode.put(DeviceAppSearchOption.ALERT, new Integer(LifecycleConstants.WICLET_ALERT));
		_optionCode.put(DeviceAppSearchOption.ERROR, new Integer(LifecycleConstants.WICLET_ERROR));
		_optionCode.put(DeviceAppSearchOption.ALERT_OR_ERROR, new Integer(LifecycleConstants.WICLET_PROBLEM));
		_optionCode.put(DeviceAppSearchOption.BACKEND_ALERT, new Integer(LifecycleConstants.WICLET_BACKEND_ALERT));
		_optionCode.put(DeviceAppSearchOption.BACKEND_ERROR, new Integer(LifecycleConstants.WICLET_BACKEND_ERROR));
		_optionCode.put(DeviceAppSearchOption.BACKEND_ALERT_OR_ERROR,
				new Integer(LifecycleConstants.WICLET_BACKEND_PROBLEM));
		_optionCode.put(DeviceAppSearchOption.MESSAGING_ALERT, new Integer(LifecycleConstants.WICLET_MESSAGING_ALERT));
		_optionCode.put(DeviceAppSearchOption.MESSAGING_ERROR, new Integer(LifecycleConstants.WICLET_MESSAGING_ERROR));
		_optionCode.put(DeviceAppSearchOption.MESSAGING_ALERT_OR_ERROR,
				new Integer(LifecycleConstants.WICLET_MESSAGING_PROBLEM));
		_optionCode.put(DeviceAppSearchOption.QUARANTINED, new Integer(LifecycleConstants.WICLET_QUARANTINED));
		_optionCode.put(DeviceAppSearchOption.WITH_OLD_APP, new Integer(LifecycleConstants.WICLET_OLD_VERSION_INSTALLED));
		_optionCode.put(DeviceAppSearchOption.WITH_NEW_APP, new Integer(LifecycleConstants.WICLET_LATER_VERSION_INSTALLED));
	}

	static {
		// Referencing these constants triggers InstallOption's own class initialization, which
		// builds its value table before the keys are stored here.
		_optionCode.put(InstallOption.ALL_DEVICES, new Integer(LifecycleConstants.DEVICE_REGISTERED));
		_optionCode.put(InstallOption.PIN, new Integer(LifecycleConstants.DEVICE_PIN));
		_optionCode.put(InstallOption.WITHOUT_APP, new Integer(LifecycleConstants.WICLET_NOT_INSTALLED));
	}

	static {
		_optionCode.put(UpgradeOption.PIN, new Integer(LifecycleConstants.DEVICE_PIN));
		_optionCode.put(UpgradeOption.WITH_OLD_APP, new Integer(LifecycleConstants.WICLET_OLD_VERSION_INSTALLED));
	}

	static {
		_optionCode.put(UninstallOption.APP_INSTALLED, new Integer(LifecycleConstants.WICLET_INSTALLED));
		_optionCode.put(UninstallOption.PIN, new Integer(LifecycleConstants.DEVICE_PIN));
		_optionCode.put(UninstallOption.ALERT, new Integer(LifecycleConstants.WICLET_ALERT));
		_optionCode.put(UninstallOption.ERROR, new Integer(LifecycleConstants.WICLET_ERROR));
		_optionCode.put(UninstallOption.ALERT_OR_ERROR, new Integer(LifecycleConstants.WICLET_PROBLEM));
		_optionCode.put(UninstallOption.BACKEND_ALERT, new Integer(LifecycleConstants.WICLET_BACKEND_ALERT));
		_optionCode.put(UninstallOption.BACKEND_ERROR, new Integer(LifecycleConstants.WICLET_BACKEND_ERROR));
		_optionCode.put(UninstallOption.BACKEND_ALERT_OR_ERROR, new Integer(LifecycleConstants.WICLET_BACKEND_PROBLEM));
		_optionCode.put(UninstallOption.MESSAGING_ALERT, new Integer(LifecycleConstants.WICLET_MESSAGING_ALERT));
		_optionCode.put(UninstallOption.MESSAGING_ERROR, new Integer(LifecycleConstants.WICLET_MESSAGING_ERROR));
		_optionCode.put(UninstallOption.MESSAGING_ALERT_OR_ERROR, new Integer(
				LifecycleConstants.WICLET_MESSAGING_PROBLEM));
		_optionCode.put(UninstallOption.QUARANTINED, new Integer(LifecycleConstants.WICLET_QUARANTINED));
	}

	static {
		_optionCode.put(QuarantineAppOption.APP_INSTALLED, new Integer(LifecycleConstants.WICLET_INSTALLED));
		_optionCode.put(QuarantineAppOption.ALERT, new Integer(LifecycleConstants.WICLET_ALERT));
		_optionCode.put(QuarantineAppOption.ERROR, new Integer(LifecycleConstants.WICLET_ERROR));
		_optionCode.put(QuarantineAppOption.ALERT_OR_ERROR, new Integer(LifecycleConstants.WICLET_PROBLEM));
		_optionCode.put(QuarantineAppOption.BACKEND_ALERT, new Integer(LifecycleConstants.WICLET_BACKEND_ALERT));
		_optionCode.put(QuarantineAppOption.BACKEND_ERROR, new Integer(LifecycleConstants.WICLET_BACKEND_ERROR));
		_optionCode.put(QuarantineAppOption.BACKEND_ALERT_OR_ERROR, new Integer(
				LifecycleConstants.WICLET_BACKEND_PROBLEM));
		_optionCode.put(QuarantineAppOption.MESSAGING_ALERT, new Integer(LifecycleConstants.WICLET_MESSAGING_ALERT));
		_optionCode.put(QuarantineAppOption.MESSAGING_ERROR, new Integer(LifecycleConstants.WICLET_MESSAGING_ERROR));
		_optionCode.put(QuarantineAppOption.MESSAGING_ALERT_OR_ERROR, new Integer(
				LifecycleConstants.WICLET_MESSAGING_PROBLEM));
		// -1 is stored as an ordinary code: getOption returns it unchanged, because only a missing
		// entry counts as an unknown option.
		_optionCode.put(QuarantineAppOption.ALL, new Integer(LifecycleConstants.ALL));
	}

	static {
		_optionCode.put(UnquarantineAppOption.QUARANTINED_ON_DEVICES, new Integer(LifecycleConstants.WICLET_QUARANTINED_ON_DEVICE));
		_optionCode.put(UnquarantineAppOption.ALL, new Integer(LifecycleConstants.ALL));
	}

	static {
		// Levels run from ERROR at 1 up to DEBUG at 4, with DEFAULT at -1, outside that range.
		_optionCode.put(LogLevel.DEFAULT, new Integer(AGLog.LEVEL_DEFAULT));
		_optionCode.put(LogLevel.DEBUG, new Integer(AGLog.LEVEL_DEBUG));
		_optionCode.put(LogLevel.INFO, new Integer(AGLog.LEVEL_INFO));
		_optionCode.put(LogLevel.WARN, new Integer(AGLog.LEVEL_WARN));
		_optionCode.put(LogLevel.ERROR, new Integer(AGLog.LEVEL_ERROR));
	}

	/**
	 * Looks up the code for any option constant registered above: InstallOption.PIN yields 24, and
	 * LogLevel.DEFAULT yields -1. An unregistered object, or null (no null key is ever stored),
	 * finds no entry and raises InvalidInputFault carrying the INVALID_INPUT code.
	 */
	public static int getOption(Object option) throws InvalidInputFault {
		Integer o = (Integer) _optionCode.get(option);
		if (o == null)
			throw new InvalidInputFault("Invalid option.");
		return o.intValue();
	}

	/**
	 * Every fault QName below is built from this namespace, and InstallOption's XML type uses the
	 * same namespace string, so fault codes and types match on the local part.
	 */
	private final static String MDSFAULT_NAMESPACE = "http://rim.net/wica/ag/application/admin/ws";

	// fault QNames
	public final static QName MDSIS_ERROR = new QName(MDSFAULT_NAMESPACE,
			"MDSISError");

	public final static QName MDSIS_DOWN = new QName(MDSFAULT_NAMESPACE,
			"MDSISDown");

	// policy faults
	public final static QName POLICY_NOT_FOUND = new QName(MDSFAULT_NAMESPACE,
			"PolicyNotFound");

	/**
	 * InvalidInputFault's one-argument constructor uses this code by default, so getOption's
	 * failure path reports it.
	 */
	public final static QName INVALID_INPUT = new QName(MDSFAULT_NAMESPACE,
			"InvalidInput");

	public final static QName POLICY_DUPLICATE = new QName(MDSFAULT_NAMESPACE,
			"PolicyDuplicate");

	public final static QName POLICY_IN_USE = new QName(MDSFAULT_NAMESPACE,
			"PolicyInUser");

	// applications faults
	public final static QName APP_NOT_FOUND = new QName(MDSFAULT_NAMESPACE,
			"AppNotFound");

	/**
	 * The constant's Java name differs from its local part, so matching against this fault must
	 * use "SignatureVerifyFailure".
	 */
	public final static QName SIGNINATURE_VERIFICATION = new QName(
			MDSFAULT_NAMESPACE, "SignatureVerifyFailure");

	public final static QName APP_PROVISION = new QName(MDSFAULT_NAMESPACE,
			"AppProvisionFailure");

	public final static QName CS_IN_USE = new QName(MDSFAULT_NAMESPACE,
			"CSINUse");

	public final static QName DEVICE_NOT_FOUND = new QName(MDSFAULT_NAMESPACE,
			"DeviceNotFound");

	// config faults
	public final static QName CERT_DUPLICATE = new QName(MDSFAULT_NAMESPACE,
			"CertDuplicate");

	public final static QName CERT_ALIAS_DUPLICATE = new QName(
			MDSFAULT_NAMESPACE, "CertAliasDuplicate");

	public final static QName INVALID_CERT_FILE = new QName(MDSFAULT_NAMESPACE,
			"InvalidCertFile");

	public final static QName CN_MIS_MATCH = new QName(MDSFAULT_NAMESPACE,
			"CNMisMatch");

	public final static QName INVALID_CERT = new QName(MDSFAULT_NAMESPACE,
			"InvalidCert");

	public final static QName OPER_NOT_SUPPORTED = new QName(
			MDSFAULT_NAMESPACE, "OperNotSupported");

	public final static QName APP_IN_USE = new QName(MDSFAULT_NAMESPACE,
			"AppInUse");

	// driver

	public final static QName DRIVER_DUPLICATE = new QName(MDSFAULT_NAMESPACE,
			"DriverDuplicate");

	public final static QName DRIVER_CLASS_NOT_FOUND = new QName(
			MDSFAULT_NAMESPACE, "DriverClassNotFound");

	public final static QName DRIVER_NOT_EDITABLE = new QName(MDSFAULT_NAMESPACE,
			"DriverNotEditable");

	public final static QName INVALID_DRIVER_ID = new QName(MDSFAULT_NAMESPACE,
			"InvalidDriverID");

	public final static QName INVALID_DRIVER_PATH = new QName(MDSFAULT_NAMESPACE,
			"InvalidDriverPath");

	// proxy faults
	public final static QName PROXY_DB_ERROR = new QName(MDSFAULT_NAMESPACE,
		"ProxyDBAccessError");

	public final static QName PROXY_INVALID_USER_PASSWORD = new QName(MDSFAULT_NAMESPACE,
		"ProxyInvalidAcctPwd");

	public final static QName PROXY_INVALID_PRIORITY = new QName(MDSFAULT_NAMESPACE,
		"ProxyInvalidPriority");

	public final static QName PROXY_INVALID_RULE_AUTO_PAC = new QName(MDSFAULT_NAMESPACE,
		"ProxyInvalidRuleAUTOPAC");

	public final static QName PROXY_INVALID_RULE_DIRECT_PROXY = new QName(MDSFAULT_NAMESPACE,
		"ProxyInvalidRuleDirectProxy");

	public final static QName PROXY_INVALID_PROXY_STRING = new QName(MDSFAULT_NAMESPACE,
		"ProxyInvalidString");

	public final static QName PROXY_INVALID_URL_REGEXP = new QName(MDSFAULT_NAMESPACE,
		"ProxyInvalidURLExpression");

	public final static QName PROXY_MULTIPLE_PAC = new QName(MDSFAULT_NAMESPACE,
		"ProxyMultiPAC");

	public final static QName PROXY_INVALID_RULE_DIRECT_COMBINATION = new QName(MDSFAULT_NAMESPACE,
		"ProxyInvalidRuleDirectCombination");


}
