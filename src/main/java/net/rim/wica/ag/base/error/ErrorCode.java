/*
 * Supplies a closed set of named, typed keys that the rest of the server can pass around instead
 * of raw strings, each one a dotted text key such as "queue.maxSizeReached". Every public constant
 * is built once, in declaration order, by the private constructor while the class initializes, and
 * nothing outside the class can add to the set. Callers hold a constant and call getCode to read
 * its string; that string is the only state an instance has and it never changes after
 * construction. Since equals and hashCode are inherited from Object, two references match only
 * when they are the same constant. The constants are grouped by the area named in each key's first
 * segment.
 */
package net.rim.wica.ag.base.error;

/**
 * No public or protected constructor exists, so outside code can neither create instances nor
 * extend the class, which keeps the constants below the only values of this type. Nothing
 * overrides toString, so concatenating an ErrorCode into text prints the class name and an
 * identity hash rather than its key; getCode has to be called to get the key. A HashMap lookup
 * keyed by an ErrorCode matches by reference, which works because each key exists as exactly one
 * object.
 */
public class ErrorCode
{    
    //-----------------------------------------------
    // Adminweb codes.
    //-----------------------------------------------
    public static final ErrorCode ADMINWEB_NAME = new ErrorCode("adminWeb.name");
    /**
     * Keys in this group begin with "adminWeb." followed by a camelCase suffix; getCode here
     * returns "adminWeb.addEventSourceFilterError" exactly as written, with no case folding or
     * trimming, so whatever consumes the key sees this spelling. The heading constant just above
     * ends in ".name" instead of an error suffix, a shape repeated by the *_NAME constants at the
     * top of later groups.
     */
    public static final ErrorCode ADMINWEB_ADD_EVENT_SOURCE_FILTER_ERROR = new ErrorCode("adminWeb.addEventSourceFilterError");
    public static final ErrorCode ADMINWEB_START_MSG_MONITOR_ERROR = new ErrorCode("adminWeb.startMsgMonitorError");
    /**
     * Message-monitor keys form a set of three operations, start, delete and purge, each with its
     * own constant so a caller can report which step failed rather than one shared monitor
     * failure.
     */
    public static final ErrorCode ADMINWEB_DELETE_MSG_MONITOR_ERROR = new ErrorCode("adminWeb.deleteMsgMonitorError");
    public static final ErrorCode ADMINWEB_PURGE_MONITORED_MSG_ERROR = new ErrorCode("adminWeb.purgeMonitoredMsgError");
    /**
     * The application keys separate finding many apps from getting one and then changing its
     * state; ADMINWEB_FIND_APPS_ERROR yields "adminWeb.findAppsError" while the single-app lookup
     * just below yields "adminWeb.getAppError".
     */
    public static final ErrorCode ADMINWEB_FIND_APPS_ERROR = new ErrorCode("adminWeb.findAppsError");
    public static final ErrorCode ADMINWEB_GET_APP_ERROR = new ErrorCode("adminWeb.getAppError");
    public static final ErrorCode ADMINWEB_UNINSTALL_APP_ERROR = new ErrorCode("adminWeb.uninstallAppError");
    /**
     * Quarantine has an application-wide key and a per-device key, and unquarantine mirrors both,
     * giving four distinct constants; a caller acting on one device's copy uses the DEVICE variant
     * so the two scopes stay distinguishable.
     */
    public static final ErrorCode ADMINWEB_QUARANTINE_APP_ERROR = new ErrorCode("adminWeb.quarantineAppError");
    public static final ErrorCode ADMINWEB_QUARANTINE_DEVICE_APP_ERROR = new ErrorCode("adminWeb.quarantineDeviceAppError");
    public static final ErrorCode ADMINWEB_UNQUARANTINE_APP_ERROR = new ErrorCode("adminWeb.unquarantineAppError");
    public static final ErrorCode ADMINWEB_UNQUARANTINE_DEVICE_APP_ERROR = new ErrorCode("adminWeb.unquarantineDeviceAppError");
    public static final ErrorCode ADMINWEB_DELETE_APP_ERROR = new ErrorCode("adminWeb.deleteAppError");
    /**
     * The registry keys are separate from the installed-application keys above even where the verb
     * matches: "adminWeb.findAppsRegistryError" and "adminWeb.findAppsError" are different strings
     * and different objects.
     */
    public static final ErrorCode ADMINWEB_FIND_APPS_REGISTRY_ERROR = new ErrorCode("adminWeb.findAppsRegistryError");
    public static final ErrorCode ADMINWEB_GET_APP_DD_ERROR = new ErrorCode("adminWeb.getAppDDError");
    public static final ErrorCode ADMINWEB_FIND_APP_UPGRADES_ERROR = new ErrorCode("adminWeb.findAppUpgradesError");
    public static final ErrorCode ADMINWEB_INSTALL_APP_ERROR = new ErrorCode("adminWeb.installAppError");
    public static final ErrorCode ADMINWEB_UPGRADE_APP_ERROR = new ErrorCode("adminWeb.upgradeAppError");
    public static final ErrorCode ADMINWEB_REMOVE_APP_REGISTRY_ERROR = new ErrorCode("adminWeb.removeAppRegistryError");
    /**
     * Device keys cover a single lookup and a search; unregistering a device has its own key
     * further down in this group.
     */
    public static final ErrorCode ADMINWEB_GET_DEVICE_ERROR = new ErrorCode("adminWeb.getDeviceError");
    public static final ErrorCode ADMINWEB_FIND_DEVICES_ERROR = new ErrorCode("adminWeb.findDevicesError");
    /**
     * Connection-service keys come in get, add, update and delete forms, plus a get and set pair
     * for the push connection service, so six constants cover this area.
     */
    public static final ErrorCode ADMINWEB_GET_CONN_SERVICES_ERROR = new ErrorCode("adminWeb.getConnServicesError");
    public static final ErrorCode ADMINWEB_GET_PUSH_CONN_SERVICE_ERROR = new ErrorCode("adminWeb.getPushConnServiceError");
    /**
     * This key names an invalid value rather than a failed operation: it has no Error suffix,
     * unlike ADMINWEB_SET_PUSH_INITIATOR_ERROR next to it, which covers a failure while storing
     * the value.
     */
    public static final ErrorCode ADMINWEB_INVALID_PUSH_INITIATOR = new ErrorCode("adminWeb.invalidPushInitiator");
    public static final ErrorCode ADMINWEB_SET_PUSH_INITIATOR_ERROR = new ErrorCode("adminWeb.setPushInitiatorError");
    public static final ErrorCode ADMINWEB_ADD_CONN_SERVICE_ERROR = new ErrorCode("adminWeb.addConnServiceError");
    public static final ErrorCode ADMINWEB_UPDATE_CONN_SERVICE_ERROR = new ErrorCode("adminWeb.updateConnServiceError");
    public static final ErrorCode ADMINWEB_SET_PUSH_CONN_SERVICE_ERROR = new ErrorCode("adminWeb.setPushConnServiceError");
    public static final ErrorCode ADMINWEB_DELETE_CONN_SERVICE_ERROR = new ErrorCode("adminWeb.deleteConnServiceError");
    public static final ErrorCode ADMINWEB_FIND_EVENT_SOURCE_FILTERS_ERROR = new ErrorCode("adminWeb.findEventSourceFiltersError");
    public static final ErrorCode ADMINWEB_DELETE_EVENT_SOURCE_FILTER_ERROR = new ErrorCode("adminWeb.deleteEventSourceFilterError");
    /**
     * The field name and the key do not share wording here: getCode returns
     * "adminWeb.findAllPoliciesError", so a text search for the key must use findAllPolicies, not
     * the field's FIND_POLICIES.
     */
    public static final ErrorCode ADMINWEB_FIND_POLICIES_ERROR = new ErrorCode("adminWeb.findAllPoliciesError");
    public static final ErrorCode ADMINWEB_GET_POLICY_ERROR = new ErrorCode("adminWeb.getPolicyError");
    public static final ErrorCode ADMINWEB_CREATE_POLICY_ERROR = new ErrorCode("adminWeb.createPolicyError");
    public static final ErrorCode ADMINWEB_DELETE_POLICY_ERROR = new ErrorCode("adminWeb.deletePolicyError");
    public static final ErrorCode ADMINWEB_UPDATE_POLICY_ERROR = new ErrorCode("adminWeb.updatePolicyError");
    /**
     * Policy keys cover find, get, create, delete, update and assign, one constant each so the
     * failing step is explicit in whatever reports it.
     */
    public static final ErrorCode ADMINWEB_ASSIGN_POLICY_ERROR = new ErrorCode("adminWeb.assignPolicyError");
    public static final ErrorCode ADMINWEB_LOAD_SERVER_SETTINGS_ERROR = new ErrorCode("adminWeb.loadServerSettingsError");
    public static final ErrorCode ADMINWEB_SAVE_SERVER_SETTINGS_ERROR = new ErrorCode("adminWeb.saveServerSettingsError");
    /**
     * Server settings have three outcomes with separate keys: a load failure, a save failure and
     * the case where no settings exist at all, the last carried by
     * "adminWeb.noServerSettingsError".
     */
    public static final ErrorCode ADMINWEB_NO_SERVER_SETTINGS_ERROR =  new ErrorCode("adminWeb.noServerSettingsError");
    public static final ErrorCode ADMINWEB_START_SERVER_ERROR = new ErrorCode("adminWeb.startServerError");
    public static final ErrorCode ADMINWEB_STOP_SERVER_ERROR = new ErrorCode("adminWeb.stopServerError");
    /**
     * Certificate keys mirror the policy ones with find, get, add and delete; the matching success
     * keys, ADMINWEB_CERT_ADDED and ADMINWEB_CERT_DELETED, appear later in this group.
     */
    public static final ErrorCode ADMINWEB_FIND_CERTS_ERROR = new ErrorCode("adminWeb.findCertsError");
    public static final ErrorCode ADMINWEB_GET_CERT_ERROR = new ErrorCode("adminWeb.getCertError");
    public static final ErrorCode ADMINWEB_ADD_CERT_ERROR = new ErrorCode("adminWeb.addCertError");
    public static final ErrorCode ADMINWEB_DELETE_CERT_ERROR = new ErrorCode("adminWeb.deleteCertError");
    /**
     * Like the push-initiator case, this key flags an invalid value and carries no Error suffix.
     */
    public static final ErrorCode ADMINWEB_INVALID_LOG_LEVEL = new ErrorCode("adminWeb.invalidLogLevel");
    public static final ErrorCode ADMINWEB_UPDATE_ADMIN_PASS_ERROR = new ErrorCode("adminWeb.updateAdminPassError");
    /**
     * Password updates have two separate outcomes: a failure during the update, and
     * "adminWeb.updateAdminPassNotAllowed" for an update that is not allowed; keeping them apart
     * lets a message distinguish the two.
     */
    public static final ErrorCode ADMINWEB_UPDATE_ADMIN_PASS_NOT_ALLOWED = new ErrorCode("adminWeb.updateAdminPassNotAllowed");
    public static final ErrorCode ADMINWEB_UPDATE_PROXY_SETTINGS_ERROR = new ErrorCode("adminWeb.updateProxySettingsError");
    public static final ErrorCode ADMINWEB_LOAD_SUBSCRIPTION_ERROR = new ErrorCode("adminWeb.loadSubscriptionError");
    /**
     * From here on several keys omit the Error suffix that the field name carries: getCode on
     * ADMINWEB_GET_ALL_HTTP_PROXIES_ERROR returns "adminWeb.getAllHttpProxies", so the key, not
     * the field name, is what has to match elsewhere. The unregister-device key just below follows
     * the same shape.
     */
    public static final ErrorCode ADMINWEB_GET_ALL_HTTP_PROXIES_ERROR = new ErrorCode("adminWeb.getAllHttpProxies");
    public static final ErrorCode ADMINWEB_SET_ALL_HTTP_PROXIES_ERROR = new ErrorCode("adminWeb.setAllHttpProxies");
    public static final ErrorCode ADMINWEB_UNREGISTER_DEVICE_ERROR = new ErrorCode( "adminWeb.unregisterDevice");

    /**
     * The database-driver keys follow the same shape: the field ends in _ERROR but the key, for
     * instance "adminWeb.addDatabaseDriver", ends at the action. The space before the literal
     * inside the parentheses has no effect on the stored key.
     */
    public static final ErrorCode ADMINWEB_ADD_DATABASE_DRIVER_ERROR = new ErrorCode( "adminWeb.addDatabaseDriver");
    public static final ErrorCode ADMINWEB_UPDATE_DATABASE_DRIVER_ERROR = new ErrorCode( "adminWeb.updateDatabaseDriver");
    public static final ErrorCode ADMINWEB_FIND_DATABASE_DRIVER_ERROR = new ErrorCode( "adminWeb.findDatabaseDriver");
    /**
     * Unlike the driver keys above, this one keeps the Error suffix: "adminWeb.getStatusError".
     */
    public static final ErrorCode ADMINWEB_GET_STATUS_ERROR = new ErrorCode( "adminWeb.getStatusError");
    
    /**
     * Message count and message removal each have their own key; the spaces inside the parentheses
     * of the removal constant do not reach the string.
     */
    public static final ErrorCode ADMINWEB_GET_MSG_COUNT_ERROR = new ErrorCode( "adminWeb.getMsgCountError");
    public static final ErrorCode ADMINWEB_REMOVE_MSG_ERROR = new ErrorCode( "adminWeb.removeMsgError" );
    
    /**
     * These two keys record completed certificate actions, not failures, so the class holds keys
     * for success notices as well as errors despite its name.
     */
    public static final ErrorCode ADMINWEB_CERT_ADDED = new ErrorCode("adminWeb.certAdded");
    public static final ErrorCode ADMINWEB_CERT_DELETED = new ErrorCode("adminWeb.certDeleted");
    
    /**
     * The wider spacing before the equals sign is only alignment. Keys here are shorter than the
     * field names: ADMINWEB_GEN_SERVER_KEYPAIR_ERROR gives "adminWeb.genKeypairError".
     */
    public static final ErrorCode ADMINWEB_GEN_SERVER_KEYPAIR_ERROR           = new ErrorCode("adminWeb.genKeypairError");
    public static final ErrorCode ADMINWEB_REQ_CSR_ERROR                      = new ErrorCode("adminWeb.reqCSRError");
    /**
     * The certificate-chain import key is the last adminWeb entry; the next group switches to the
     * "provisioning." prefix.
     */
    public static final ErrorCode ADMINWEB_IMPORT_CERT_CHAIN_ERROR            = new ErrorCode("adminWeb.importCertChainError");

    //-----------------------------------------------
    // Application Provisioning service codes.
    //-----------------------------------------------
    public static final ErrorCode PROVISIONING_NAME = new ErrorCode("provisioning.name");
    /**
     * A general provisioning key sits beside the specific ones below; a caller with a more precise
     * cause has a dedicated key available, such as the bundle-signature one.
     */
    public static final ErrorCode PROVISIONING_ERROR = new ErrorCode("provisioning.error");
    public static final ErrorCode PROVISIONING_CONFIG_ERROR = new ErrorCode("provisioning.configError");
    /**
     * Bundle problems are split in two: a signature that does not validate and a bundle that is
     * invalid otherwise, as the separate keys "provisioning.invalidBundleSignature" and
     * "provisioning.invalidBundle".
     */
    public static final ErrorCode PROVISIONING_INVALID_BUNDLE_SIGNATURE = new ErrorCode("provisioning.invalidBundleSignature");
    public static final ErrorCode PROVISIONING_INVALID_BUNDLE = new ErrorCode("provisioning.invalidBundle");
    /**
     * Provisioning of regular and preset applications have separate keys, followed by keys for
     * wireless bundle retrieval and for rolling back a deployment.
     */
    public static final ErrorCode PROVISIONING_APP_PROVISIONING_ERROR = new ErrorCode("provisioning.appProvisioningError");
    public static final ErrorCode PROVISIONING_PRESET_APP_PROVISIONING_ERROR = new ErrorCode("provisioning.presetAppProvisioningError");
    public static final ErrorCode PROVISIONING_WIRELESS_BUNDLE_RETRIEVAL_ERROR = new ErrorCode("provisioning.wirelessBundleRetrievalError");
    public static final ErrorCode PROVISIONING_APP_DEPLOYMENT_ROLLBACK_ERROR = new ErrorCode("provisioning.appDeploymentRollbackError");
    /**
     * The last two provisioning keys name states reached rather than failures:
     * "provisioning.appDeployed" and "provisioning.appPrepareForReload".
     */
    public static final ErrorCode PROVISIONING_APP_DEPLOYED = new ErrorCode("provisioning.appDeployed");
    public static final ErrorCode PROVISIONING_APP_PREPARE_FOR_RELOAD = new ErrorCode("provisioning.appPrepareForReload");
    
    //-----------------------------------------------
    // Device Discovery service codes.
    //-----------------------------------------------
    public static final ErrorCode DISCOVERY_SERVICE_NAME = new ErrorCode("discovery.serviceName");
    /**
     * Discovery keys share the "discovery." prefix; the heading constant above uses the
     * ".serviceName" suffix, not ".name", so a group's heading key cannot be built from its prefix
     * alone.
     */
    public static final ErrorCode DISCOVERY_INIT_ERROR = new ErrorCode("discovery.initError");
    public static final ErrorCode DISCOVERY_INQUIRY_ERROR = new ErrorCode("discovery.inquiryError");
    /**
     * Publishing has three keys: a downgrade case, a duplicate case, and a general publish failure
     * for anything else.
     */
    public static final ErrorCode DISCOVERY_PUBLISH_DOWNGRADE_ERROR = new ErrorCode("discovery.publishDowngradeError");
    public static final ErrorCode DISCOVERY_PUBLISH_DUPLICATE_ERROR = new ErrorCode("discovery.publishDuplicateError");
    public static final ErrorCode DISCOVERY_PUBLISH_ERROR = new ErrorCode("discovery.publishError");
    public static final ErrorCode DISCOVERY_DELETE_ERROR = new ErrorCode("discovery.deleteError");
    /**
     * Token recycling is the last discovery key; the following group uses "repository.".
     */
    public static final ErrorCode DISCOVERY_RECYCLE_TOKEN_ERROR = new ErrorCode("discovery.recycleTokenError");
    
    //-----------------------------------------------
    // Repository service error codes.
    //-----------------------------------------------
    public static final ErrorCode REPOSITORY_NAME = new ErrorCode("repository.name");
    /**
     * File keys cover access, get, create and remove, each formed as "repository." plus a
     * camelCase suffix.
     */
    public static final ErrorCode REPOSITORY_FILE_ACCESS_ERROR = new ErrorCode("repository.fileAccessError");
    public static final ErrorCode REPOSITORY_GET_FILE_ERROR = new ErrorCode("repository.getFileError");
    public static final ErrorCode REPOSITORY_CREATE_FILE_ERROR = new ErrorCode("repository.createFileError");
    public static final ErrorCode REPOSITORY_REMOVE_FILE_ERROR = new ErrorCode("repository.removeFileError");
    /**
     * Unlike its neighbours, this key has three dot-separated segments: repository, webdav and
     * internalError.
     */
    public static final ErrorCode REPOSITORY_WEBDAV_LISTENER_INTERNAL_ERROR = new ErrorCode("repository.webdav.internalError");

    //-----------------------------------------------
    // Administration service error codes.
    //-----------------------------------------------
    public static final ErrorCode ADMIN_SERVICE_NAME = new ErrorCode("admin.serviceName");
    /**
     * Administration keys start with "admin."; several spell out more than the field name, e.g.
     * ADMIN_CREATE_ADMIN_POLICY returns "admin.createClientAdminPolicy".
     */
    public static final ErrorCode ADMIN_INVALID_CLIENT_ADMIN_POLICY = new ErrorCode("admin.invalidClientAdminPolicy");
    public static final ErrorCode ADMIN_CREATE_ADMIN_POLICY = new ErrorCode("admin.createClientAdminPolicy");
    public static final ErrorCode ADMIN_POLICY_NOT_FOUND = new ErrorCode("admin.clientAdminPolicyFound");
    public static final ErrorCode ADMIN_REMOVE_ADMIN_POLICY = new ErrorCode("admin.removeClientAdminPolicy");
    /**
     * Pushing a system message has this error key and a separate key, ADMIN_PUSH_SYSTEM_MSG,
     * further down; the two strings are "admin.pushSystemMessageError" and
     * "admin.pushSystemMessageToDevice".
     */
    public static final ErrorCode ADMIN_PUSH_SYSTEM_MSG_ERROR = new ErrorCode("admin.pushSystemMessageError");
    public static final ErrorCode ADMIN_DEPOT_ERROR = new ErrorCode("admin.depotPersistencyError");
    public static final ErrorCode ADMIN_SYS_WILCET_MAPPING_ERROR = new ErrorCode("admin.reservedAppMappingError");
    /**
     * Server setting, directory and URL lookups each have a not-found key, and loading settings
     * has its own failure key, so a missing item and a failed load are reported apart.
     */
    public static final ErrorCode ADMIN_SERVER_SETTING_NOT_FOUND = new ErrorCode("admin.serverSettingNotFound");
    public static final ErrorCode ADMIN_SERVER_DIR_NOT_FOUND = new ErrorCode("admin.serverDirectoryNotFound");
    public static final ErrorCode ADMIN_LOAD_SETTING_ERROR = new ErrorCode("admin.serverSettingLoadError");
    public static final ErrorCode ADMIN_SERVER_URL_NOT_FOUND = new ErrorCode("admin.serverURLNotFound");
    public static final ErrorCode ADMIN_CREATE_SYS_MSG_ERROR = new ErrorCode("admin.createSystemMessageError");
    public static final ErrorCode ADMIN_PUSH_SYSTEM_MSG = new ErrorCode("admin.pushSystemMessageToDevice");
    public static final ErrorCode ADMIN_WINDOWS_REGISTRY_WRITE_ERROR = new ErrorCode("admin.windowsRegistryWriteError");
    /**
     * Two stop reasons get separate keys, a database failure and an administrator action:
     * "admin.serverStoppedDbFailure" and "admin.serverStoppedByAdmin".
     */
    public static final ErrorCode ADMIN_SERVER_STOPPED_DB_FAILURE = new ErrorCode("admin.serverStoppedDbFailure");
    public static final ErrorCode ADMIN_SERVER_STOPPED_BY_ADMIN = new ErrorCode("admin.serverStoppedByAdmin");
    public static final ErrorCode ADMIN_PUSH_INTERNAL_ERROR = new ErrorCode("admin.pushMsgInternalError");
    /**
     * Field and key wording differ here: getCode returns "admin.pushPolicy" for
     * ADMIN_POLICY_ASSIGNED. The next two keys report an updated policy and an updated server
     * setting.
     */
    public static final ErrorCode ADMIN_POLICY_ASSIGNED = new ErrorCode("admin.pushPolicy");
    public static final ErrorCode ADMIN_POLICY_UPDATED = new ErrorCode("admin.policyUpdated");
    public static final ErrorCode ADMIN_SERVER_SETTING_UPDATED = new ErrorCode("admin.serverSettingUpdated");
    public static final ErrorCode ADMIN_QUERY_RE = new ErrorCode("admin.queryRE");
    public static final ErrorCode ADMIN_PUSH_DELETED = new ErrorCode("admin.pushAppDeleted");
    /**
     * The push-application keys pair an action with a level: install or upgrade, each as required
     * or recommended, giving four constants; deletion has its own key just above and an unsuitable
     * upgrade one below.
     */
    public static final ErrorCode ADMIN_PUSH_INSTALL_REQUIRED = new ErrorCode("admin.pushAppInstallRequired");
    public static final ErrorCode ADMIN_PUSH_INSTALL_RECOMMENDED = new ErrorCode("admin.pushAppInstallRecommeded");
    public static final ErrorCode ADMIN_PUSH_UPGRADE_REQUIRED = new ErrorCode("admin.pushAppUpgradeRequired");
    public static final ErrorCode ADMIN_PUSH_UPGRADE_RECOMMENDED = new ErrorCode("admin.pushAppUpgradeRecommeded");
    /**
     * Removing an application from the registry is a different key from the push-deleted one
     * above, "admin.deleteAppFromRegistry" against "admin.pushAppDeleted".
     */
    public static final ErrorCode ADMIN_DELETE_FROM_REGISTRY = new ErrorCode("admin.deleteAppFromRegistry");
    public static final ErrorCode ADMIN_PUSH_UPGRADE_NOT_SUITABLE = new ErrorCode("admin.pushAppUpgradeNotSuitable");
    //-----------------------------------------------
    // Queue service error codes.
    //-----------------------------------------------
    public static final ErrorCode QUEUE_MAX_SIZE_REACHED = new ErrorCode("queue.maxSizeReached");
    /**
     * Queue keys begin "queue."; the sender and receiver sides each have start, stop and close
     * keys, and the sender adds send while the receiver adds listener setting and message
     * handling.
     */
    public static final ErrorCode QUEUE_SENDER_START_ERROR = new ErrorCode("queue.senderStartError");
    public static final ErrorCode QUEUE_SENDER_STOP_ERROR = new ErrorCode("queue.senderStopError");
    public static final ErrorCode QUEUE_SENDER_CLOSE_ERROR = new ErrorCode("queue.senderCloseError");
    public static final ErrorCode QUEUE_SENDER_SEND_ERROR = new ErrorCode("queue.senderSendError");
    public static final ErrorCode QUEUE_RECEIVER_START_ERROR = new ErrorCode("queue.receiverStartError");
    public static final ErrorCode QUEUE_RECEIVER_STOP_ERROR = new ErrorCode("queue.receiverStopError");
    public static final ErrorCode QUEUE_RECEIVER_CLOSE_ERROR = new ErrorCode("queue.receieverCloseError");
    public static final ErrorCode QUEUE_RECEIVER_SET_LISTENER_ERROR = new ErrorCode("queue.receiverSetListenerError");
    /**
     * A failure inside message delivery to a listener is distinct from a failure to set the
     * listener, and a third key covers a listener that is already defined.
     */
    public static final ErrorCode QUEUE_RECEIVER_ON_MESSAGE_ERROR = new ErrorCode("queue.receiverOnMessageError");
    public static final ErrorCode QUEUE_RECEIVER_LISTENER_ALREADY_DEFINED = new ErrorCode("queue.receiverListenerAlreadyDefined");        
    //-----------------------------------------------
    // Processor error codes.
    //-----------------------------------------------
    public static final ErrorCode PROCESSOR_PROCESS_MSG_ERROR = new ErrorCode("processor.processMsgError");
    /**
     * Most processor keys use "processor."; the key for pushing an error message is
     * "processor.pushErrMsgError".
     */
    public static final ErrorCode PROCESSOR_PUSH_ERR_MSG_ERROR = new ErrorCode("processor.pushErrMsgError");
    public static final ErrorCode PROCESSOR_TRANFORM_ERROR = new ErrorCode("processor.transformError");
    public static final ErrorCode PROCESSOR_SET_INVOKE_STATUS_ERROR = new ErrorCode("processor.setInvokeStatusError");
    /**
     * This key, "processor.dropWicletMsgs", has no Error suffix and names an action taken on
     * messages.
     */
    public static final ErrorCode PROCESSOR_DROP_WICLET_MSGS = new ErrorCode("processor.dropWicletMsgs");
    public static final ErrorCode PROCESSOR_PURGE_MSGS_ERROR = new ErrorCode("processor.purgeMsgsError");
    public static final ErrorCode PROCESSOR_GET_MSGS_ERROR = new ErrorCode("processor.getMsgsError");
    /**
     * These start and stop keys belong to the processor itself; the handler-level start and stop
     * keys that follow use a different first segment.
     */
    public static final ErrorCode PROCESSOR_STOP_ERROR = new ErrorCode("processor.stopError");
    public static final ErrorCode PROCESSOR_START_ERROR = new ErrorCode("processor.startError");
    /**
     * These five keys, through the maximum message size one, start with "processor_handler."
     * rather than "processor.", so their first segment differs from the rest of the group even
     * though they sit under the same heading.
     */
    public static final ErrorCode PROCESSOR_HANDLER_START_ERROR = new ErrorCode("processor_handler.startError");
    public static final ErrorCode PROCESSOR_HANDLER_STOP_ERROR = new ErrorCode("processor_handler.stopError");
    public static final ErrorCode PROCESSOR_HANDLER_INIT_ERROR = new ErrorCode("processor_handler.initError");
    public static final ErrorCode PROCESSOR_HANDLER_CLOSE_ERROR = new ErrorCode("processor_handler.closeError");
    /**
     * The maximum message size lookup is the fifth handler key,
     * "processor_handler.getMaxMsgSizeError".
     */
    public static final ErrorCode PROCESSOR_HANDLER_GET_MAX_MSG_SIZE_ERROR = new ErrorCode("processor_handler.getMaxMsgSizeError");
    /**
     * Queue-related processor keys use yet another first segment, "processor_queue.", with one key
     * for setting an alert and one for persisting.
     */
    public static final ErrorCode PROCESSOR_QUEUE_SET_ALERT_ERROR = new ErrorCode("processor_queue.setAlertError");
    public static final ErrorCode PROCESSOR_QUEUE_PERSIST_ERROR = new ErrorCode("processor_queue.persistError");
    
    /**
     * The depot keys use "processor_depot." and split into a general error, a connection error,
     * and "processor_depot.depotUnaffected", which names an outcome rather than a failure.
     */
    public static final ErrorCode PROCESSOR_DEPOT_ERROR = new ErrorCode("processor_depot.depotError");
    public static final ErrorCode PROCESSOR_DEPOT_UNAFFECTED = new ErrorCode("processor_depot.depotUnaffected");
    public static final ErrorCode PROCESSOR_DEPOT_CONN_ERROR = new ErrorCode("processor_depot.depotConnError");
    public static final ErrorCode PROCESSOR_UNEXPECTED_MSG_FOR_HANDLER = new ErrorCode("processor.unexpectedMsgForHandler");
    /**
     * Encryption, decryption and an invalid security mode each get their own key, so a caller can
     * tell which security step went wrong.
     */
    public static final ErrorCode PROCESSOR_ENCRYPT_ERROR = new ErrorCode("processor.encryptError");
    public static final ErrorCode PROCESSOR_DECRYPT_ERROR = new ErrorCode("processor.decryptError");
    public static final ErrorCode PROCESSOR_INVALID_SECURITY_MODE = new ErrorCode("processor.invalidSecurityMode");
    
    /**
     * The field mentions OUT, but the key is the shorter "processor.msgTooLarge".
     */
    public static final ErrorCode PROCESSOR_OUT_MSG_TOO_LARGE = new ErrorCode("processor.msgTooLarge");
    /**
     * Outgoing and incoming handler initialisation have separate keys,
     * "processor.outDeviceWicletHdlrInitError" here and "processor.inDeviceWicletHdlrInitError" a
     * few entries below.
     */
    public static final ErrorCode PROCESSOR_OUT_DEVICE_WICLET_HANDLER_INIT_ERROR = new ErrorCode("processor.outDeviceWicletHdlrInitError");
    public static final ErrorCode PROCESSOR_DEVICE_WICLET_IS_DELETED = new ErrorCode("processor.deviceWicletIsDeleted");
    
    public static final ErrorCode PROCESSOR_IN_DEVICE_WICLET_HANDLER_INIT_ERROR = new ErrorCode("processor.inDeviceWicletHdlrInitError");
    
    /**
     * A catch-all key for unexpected processor errors sits next to a key for a failed state
     * update.
     */
    public static final ErrorCode PROCESSOR_UNEXPECTED_ERROR = new ErrorCode("processor.unexpectedError");
    public static final ErrorCode PROCESSOR_UPDATE_DW_STATE_ERROR = new ErrorCode("processor.updateDWStateError");
    
    /**
     * The message-queue keys all start "processor.msgQueue": start, stop, push, replace and remove
     * failures, then not-started and not-stopped, then keys for an operation mapping problem, an
     * unsupported message, an inconsistent size and a purge.
     */
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_START_ERROR = new ErrorCode("processor.msgQueueStartError");
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_STOP_ERROR = new ErrorCode("processor.msgQueueStopError");
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_PUSH_ERROR = new ErrorCode("processor.msgQueuePushError");
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_REPLACE_ERROR = new ErrorCode("processor.msgQueueReplaceError");
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_REMOVE_ERROR = new ErrorCode("processor.msgQueueRemoveError");
    /**
     * The not-started and not-stopped keys describe the queue being in the wrong state for a
     * request, kept apart from the operation failures just above.
     */
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_NOT_STARTED = new ErrorCode("processor.msgQueueNotStarted");
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_NOT_STOPPED = new ErrorCode("processor.msgQueueNotStopped");
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_OPMAP_ERROR = new ErrorCode("processor.msgQueueOperationMappingError");
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_UNSUPPORTED_MSG = new ErrorCode("processor.msgQueueUnsupportedMsg");
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_INCONSISTANT_SIZE = new ErrorCode("processor.msgQueueInconsistantSize");
    /**
     * The purge key carries no Error suffix: "processor.msgQueuePurge".
     */
    public static final ErrorCode PROCESSOR_MESSAGE_QUEUE_PURGE = new ErrorCode("processor.msgQueuePurge");
    
    /**
     * Device handler initialisation and reading or writing device status each have a key.
     */
    public static final ErrorCode PROCESSOR_DEVICE_HANDLER_INIT_ERROR = new ErrorCode("processor.deviceHdlrInitError");
    public static final ErrorCode PROCESSOR_GET_DEVICE_STATUS_ERROR = new ErrorCode("processor.getDeviceStatusError");
    public static final ErrorCode PROCESSOR_SET_DEVICE_STATUS_ERROR = new ErrorCode("processor.setDeviceStatusError");
    
    public static final ErrorCode PROCESSOR_GET_DEVICE_WICLET_ERROR = new ErrorCode("processor.getDeviceWicletError");
    public static final ErrorCode PROCESSOR_HANDLE_EVENT_ERROR = new ErrorCode("processor.handleEventError");
    /**
     * This key names a handler that can close, not a failure: "processor.canCloseHandler".
     */
    public static final ErrorCode PROCESSOR_HANDLER_CAN_CLOSE = new ErrorCode("processor.canCloseHandler");
    
    public static final ErrorCode PROCESSOR_ENTER_CRITICAL_MODE = new ErrorCode("processor..enterCriticalMode");
    /**
     * Critical and normal mode entries are a pair of keys; the normal one is
     * "processor.enterNormalMode".
     */
    public static final ErrorCode PROCESSOR_ENTER_NORMAL_MODE = new ErrorCode("processor.enterNormalMode");
    
    /**
     * A rolled-back message and a failed commit are separate keys, so a rollback is not reported
     * as a commit error.
     */
    public static final ErrorCode PROCESSOR_MESSAGE_ROLLBACK = new ErrorCode("processor.messageRollback");
    public static final ErrorCode PROCESSOR_MESSAGE_COMMIT_ERROR = new ErrorCode("processor.messageCommitError");
    
    /**
     * Shutdown timeouts are split by what timed out, thread pool, queue, cache and message
     * transaction, four keys all starting "processor.shutdownTimeout".
     */
    public static final ErrorCode PROCESSOR_STOP_TIMEOUT_THREAD_POOL = new ErrorCode("processor.shutdownTimeoutThreadPool");
    public static final ErrorCode PROCESSOR_STOP_TIMEOUT_QUEUE = new ErrorCode("processor.shutdownTimeoutQueue");
    public static final ErrorCode PROCESSOR_STOP_TIMEOUT_CACHE = new ErrorCode("processor.shutdownTimeoutCache");
    public static final ErrorCode PROCESSOR_STOP_TIMEOUT_MSG_TX = new ErrorCode("processor.shutdownTimeoutMsgTx");
    public static final ErrorCode PROCESSOR_UPDATE_DEVICE_CAP_ERROR = new ErrorCode("processor.updateDeviceCAPError");
    
    /**
     * Keep-last criteria have an initialisation failure key and a separate key for criteria that
     * are not supported.
     */
    public static final ErrorCode PROCESSOR_INIT_KEEP_LAST_CRITERIA_ERROR = new ErrorCode("processor.initKeepLastCriteriaError");
    public static final ErrorCode PROCESSOR_UNSUPPORTED_KEEP_LAST_CRITERIA = new ErrorCode("processor.unsupportedKeepLastCriteria");
    
    /**
     * Device-message keys cover an invalid request parameter, a message from an invalid CS, a
     * message received and a message from an unknown device; only the third names a normal event.
     */
    public static final ErrorCode PROCESSOR_MSG_FROM_DEVICE_INVALID_REQ_PARAM = new ErrorCode("processor.messageFromDeviceInvalidReqParam");
    public static final ErrorCode PROCESSOR_RECEIVED_MSG_FROM_INVALID_CS = new ErrorCode("processor.receivedMessageFromInvalidCS");
    public static final ErrorCode PROCESSOR_RECEIVED_MSG_FROM_DEVICE = new ErrorCode("processor.receivedMessageFromDevice");
    public static final ErrorCode PROCESSOR_RECEIVED_MSG_FROM_UNKNOWN_DEVICE = new ErrorCode("processor.receivedMessageFromUnknownDevice");
    
    //-----------------------------------------------
    // Device Registration handler codes.
    //-----------------------------------------------
    public static final ErrorCode DEVICE_REGISTRATION_NAME = new ErrorCode("device.registration.name");
    /**
     * Registration keys use a two-segment prefix, "device.registration.", so each full key has
     * three dotted parts, e.g. "device.registration.csNotFound".
     */
    public static final ErrorCode DEVICE_REGISTRATION_CS_NOT_FOUND_ERROR = new ErrorCode("device.registration.csNotFound");
    public static final ErrorCode DEVICE_REGISTRATION_CS_INVALID_ERROR = new ErrorCode("device.registration.csInvalid");
    public static final ErrorCode DEVICE_REGISTRATION_CS_ERROR = new ErrorCode("device.registration.csError");
    /**
     * Register and unregister each have a general failure key here; the specific causes for each
     * follow below.
     */
    public static final ErrorCode DEVICE_REGISTRATION_REGISTER_ERROR = new ErrorCode("device.registration.registerError");
    public static final ErrorCode DEVICE_REGISTRATION_UNREGISTER_ERROR = new ErrorCode("device.registration.unRegisterError");
    /**
     * Register-time validation has one key per field checked: PIN, nonce, RE version, device
     * versions, new registration key, new reset key and device public key.
     */
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_PIN_IN_REGISTER = new ErrorCode("device.registration.invalidPinInRegister");
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_NONCE_IN_REGISTER = new ErrorCode("device.registration.invalidNonceInRegister");
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_RE_VERSION_IN_REGISTER = new ErrorCode("device.registration.invalidReVersionInRegister");
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_DEVICE_VERSIONS_IN_REGISTER = new ErrorCode("device.registration.invalidDeviceVersionsInRegister");
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_NEW_REGISTRATION_KEY_IN_REGISTER = new ErrorCode("device.registration.invalidNewRegistrationKeyInRegister");
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_NEW_RESET_KEY_IN_REGISTER = new ErrorCode("device.registration.invalidNewResetKeyInRegister");
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_DEVICE_PUBLIC_KEY_IN_REGISTER = new ErrorCode("device.registration.invalidDevicePublicKeyInRegister");
    /**
     * A bad signature, a version rollback and a version downgrade during registration are three
     * separate keys, followed by a general register-message key.
     */
    public static final ErrorCode DEVICE_REGISTRATION_REGISTER_INVALID_SIGNATURE = new ErrorCode("device.registration.registerInvalidSignature");
    public static final ErrorCode DEVICE_REGISTRATION_VERSION_ROLLBACK_IN_REGISTER = new ErrorCode("device.registration.versionRollbackInRegister");
    public static final ErrorCode DEVICE_REGISTRATION_VERSION_DOWNGRADE_REGISTER = new ErrorCode("device.registration.versionDowngradeRegister");
    public static final ErrorCode DEVICE_REGISTRATION_REGISTER_MESSAGE_ERROR = new ErrorCode("device.registration.registerMessageError");
    /**
     * Unregister validation mirrors the register set with fewer fields, PIN, nonce and signature,
     * plus keys for unregistering a device that does not exist, a wrong version and a general
     * unregister-message failure.
     */
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_PIN_IN_UNREGISTER = new ErrorCode("device.registration.invalidPinInUnregister");
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_NONCE_IN_UNREGISTER = new ErrorCode("device.registration.invalidNonceInUnregister");
    public static final ErrorCode DEVICE_REGISTRATION_UNREGISTER_INVALID_SIGNATURE = new ErrorCode("device.registration.unregisterInvalidSignature");
    public static final ErrorCode DEVICE_REGISTRATION_UNREGISTER_FOR_NONEXISTING_DEVICE = new ErrorCode("device.registration.unregisterForNonExistingDevice");
    public static final ErrorCode DEVICE_REGISTRATION_WRONG_VERSION_UNREGISTER = new ErrorCode("device.registration.wrongVersionUnregister");
    public static final ErrorCode DEVICE_REGISTRATION_UNREGISTER_MESSAGE_ERROR = new ErrorCode("device.registration.unregisterMessageError");
    /**
     * Server certificate, hello message, invalid message, invalid message version and response
     * sending keys cover problems outside the register and unregister requests themselves.
     */
    public static final ErrorCode DEVICE_REGISTRATION_SERVER_CERTIFICATE_ERROR = new ErrorCode("device.registration.serverCertificateError");
    public static final ErrorCode DEVICE_REGISTRATION_HELLO_MESSAGE_ERROR = new ErrorCode("device.registration.helloMessageError");
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_MESSAGE = new ErrorCode("device.registration.invalidMessage");
    public static final ErrorCode DEVICE_REGISTRATION_INVALID_MESSAGE_VERSION = new ErrorCode("device.registration.invalidMessageVersion");
    public static final ErrorCode DEVICE_REGISTRATION_SENDING_RESPONSE_ERROR = new ErrorCode("device.registration.sendingResponseError");
    /**
     * Successful registration and unregistration are notice keys rather than failures.
     */
    public static final ErrorCode DEVICE_REGISTRATION_DEVICE_REGISTRATION_SUCCESSFUL = new ErrorCode("device.registration.registrationSuccessful");
    public static final ErrorCode DEVICE_REGISTRATION_DEVICE_UNREGISTRATION_SUCCESSFUL = new ErrorCode("device.registration.unregistrationSuccessful");
    
    //-----------------------------------------------
    // Device credential request codes.
    //-----------------------------------------------
    public static final ErrorCode AUTH_NAME = new ErrorCode("auth");
    /**
     * These keys start "auth." while the heading constant above is the single-segment key "auth",
     * so the heading is not formed as prefix plus suffix.
     */
    public static final ErrorCode AUTH_CREDS_REQUESTED = new ErrorCode("auth.credsRequested");
    public static final ErrorCode AUTH_STATIC_CREDS_RETURNED = new ErrorCode("auth.staticCredsReturned");
    /**
     * Device credential handling has keys for the request, a failed request, unsupported device
     * authentication, returned credentials and a cancelled authentication; static credentials have
     * their own returned key above.
     */
    public static final ErrorCode AUTH_DEVICE_CREDS_REQUESTED = new ErrorCode("auth.deviceCredsRequested");
    public static final ErrorCode AUTH_DEVICE_CREDS_REQUEST_FAILED = new ErrorCode("auth.deviceCredsRequestFailed");
    public static final ErrorCode AUTH_DEVICE_AUTH_NOT_SUPPORTED = new ErrorCode("auth.deviceAuthNotSupported");
    public static final ErrorCode AUTH_DEVICE_CREDS_RETURNED = new ErrorCode("auth.deviceCredsReturned");
    public static final ErrorCode AUTH_DEVICE_AUTH_CANCELLED = new ErrorCode("auth.deviceAuthCancelled");
    
    //-----------------------------------------------
    // Listener Service.
    //-----------------------------------------------
    public static final ErrorCode LISTENER_SERVICE_NAME = new ErrorCode("listenerService.name");
    /**
     * Listener service keys cover startup, shutdown, configuration, notification filter and
     * listener failures.
     */
    public static final ErrorCode LISTENER_SERVICE_STARTUP_ERROR = new ErrorCode("listenerService.startupError");
    public static final ErrorCode LISTENER_SERVICE_SHUTDOWN_ERROR = new ErrorCode("listenerService.shutdownError");
    public static final ErrorCode LISTENER_SERVICE_CONFIG_ERROR = new ErrorCode("listenerService.configError");
    public static final ErrorCode LISTENER_SERVICE_NOTIFICATION_FILTER_ERROR = new ErrorCode("listenerService.notificationFilterError");
    public static final ErrorCode LISTENER_SERVICE_LISTENER_ERROR = new ErrorCode("listenerService.listenerError");
    
    //
    // Registration service.
    //
    
    public static final ErrorCode REGISTRATION_SERVICE_STARTUP_ERROR = new ErrorCode("registrationService.startupError");
    /**
     * The registration service has only startup and shutdown keys and no heading constant like the
     * other service groups.
     */
    public static final ErrorCode REGISTRATION_SERVICE_SHUTDOWN_ERROR = new ErrorCode("registrationService.shutdownError");
    

    //-----------------------------------------------
    // System service.
    //-----------------------------------------------
    public static final ErrorCode SYSTEM_SERVICE_NAME = new ErrorCode("system.name");

    /**
     * System keys carry a second segment naming a sub-area, "system.ls." here, and many add a
     * third, such as "system.ls.provisioning.".
     */
    public static final ErrorCode SYSTEM_LS_FAILURE = new ErrorCode("system.ls.lifecylceStatusFailure");
    public static final ErrorCode SYSTEM_LS_INVALID_LS_ACTION = new ErrorCode("system.ls.invalidLsAction");
    
    /**
     * From here the keys have four segments, for example
     * "system.ls.provisioning.receivedAppProvisioning"; the on-device failures below each name one
     * cause: memory, retrieval, invalid DD, incompatible version, wiclet not found, user
     * cancelled.
     */
    public static final ErrorCode SYSETM_LS_RECEIVED_APP_PROVISIONING = new ErrorCode("system.ls.provisioning.receivedAppProvisioning");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_MEMORY_ERROR = new ErrorCode("system.ls.provisioning.failureOnDeviceMemoryError");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_RETRIEVAL_ERROR = new ErrorCode("system.ls.provisioning.failureOnDeviceRetrievalError");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_INVALID_DD = new ErrorCode("system.ls.provisioning.failureOnDeviceInvalidDD");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_INCOMPATIBLE_VERSION = new ErrorCode("system.ls.provisioning.failureOnDeviceIncompatibleVersion");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_WICLET_NOT_FOUND = new ErrorCode("system.ls.provisioning.failureOnDeviceWicletNotFound");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_FAILURE_ON_DEVICE_USER_CANCELLED = new ErrorCode("system.ls.provisioning.failureOnDeviceUserCancelled");
    /**
     * Success and not-found keys follow, then push delete and push quarantine keys, each paired
     * with a failure key.
     */
    public static final ErrorCode SYSTEM_LS_APP_PROVISIONED = new ErrorCode("system.ls.provisioning.appProvisioned");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_APP_NOT_FOUND = new ErrorCode("system.ls.provisioning.appNotFound");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_PUSHING_APP_DELETE = new ErrorCode("system.ls.provisioning.pushingAppDelete");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_PUSHING_APP_DELETE_FAILURE = new ErrorCode("system.ls.provisioning.pushingAppDeleteFailure");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_PUSHING_APP_QUARANTINE = new ErrorCode("system.ls.provisioning.pushingAppQuarantine");
    public static final ErrorCode SYSTEM_LS_PROVISIONING_PUSHING_APP_QUARANTINE_FAILURE = new ErrorCode("system.ls.provisioning.pushingAppQuarantineFailure");
    
    /**
     * Upgrade keys use "system.ls.upgrade." and separate compatible from incompatible upgrades as
     * two keys, after received, on-device failure and old-app-not-found keys.
     */
    public static final ErrorCode SYSETM_LS_RECEIVED_APP_UPGRADE = new ErrorCode("system.ls.upgrade.receivedAppUpgrade");
    public static final ErrorCode SYSTEM_LS_UPGRADE_APP_FAILURE_ON_DEVICE = new ErrorCode("system.ls.upgrade.failureOnDevice");
    public static final ErrorCode SYSTEM_LS_UPGRADE_OLD_APP_NOT_FOUND = new ErrorCode("system.ls.upgrade.oldAppNotFound");
    public static final ErrorCode SYSTEM_LS_COMPATIBLE_APP_UPGRADE = new ErrorCode("system.ls.upgrade.compatibleAppUpgrade");
    public static final ErrorCode SYSTEM_LS_INCOMPATIBLE_APP_UPGRADE = new ErrorCode("system.ls.upgrade.incompatibleAppUpgrade");
    
    /**
     * Delete keys use "system.ls.delete." and distinguish a received request, a failure on the
     * device, deleting an application that does not exist, success and a failure to delete.
     */
    public static final ErrorCode SYSETM_LS_RECEIVED_APP_DELETE = new ErrorCode("system.ls.delete.receivedAppDelete");
    public static final ErrorCode SYSTEM_LS_DELETE_APP_FAILURE_ON_DEVICE = new ErrorCode("system.ls.delete.failureOnDevice");
    public static final ErrorCode SYSTEM_LS_DELEING_NON_EXISTING_APP = new ErrorCode("system.ls.delete.deletingNonExistingApp");
    public static final ErrorCode SYSTEM_LS_APP_DELETED = new ErrorCode("system.ls.delete.appDeleted");
    public static final ErrorCode SYSTEM_LS_APP_DELETE_FAILURE = new ErrorCode("system.ls.delete.appDeleteFailure");
 
    /**
     * Notify keys use "system.ls.notify."; the threshold key's string is
     * "system.ls.notify.notifyThresholdReached".
     */
    public static final ErrorCode SYSTEM_LS_RECEIVED_NOTIFY = new ErrorCode("system.ls.notify.receivedNotify");
    public static final ErrorCode SYSTEM_LS_NOTIFY_INTERNAL_ERROR = new ErrorCode("system.ls.notify.notifyInternalError");
    public static final ErrorCode SYSTEM_LS_NOTIFY_THRESHOLOD = new ErrorCode("system.ls.notify.notifyThresholdReached");

    /**
     * Keys under "system.rs." follow; initial and regular status reports have separate received
     * keys.
     */
    public static final ErrorCode SYSTEM_RS_FAILURE = new ErrorCode("system.rs.reStatusFailure");
    public static final ErrorCode SYSTEM_RS_RECEIVED_INITIAL_RE_STATUS = new ErrorCode("system.rs.receivedInitialReStatus");
    public static final ErrorCode SYSTEM_RS_RECEIVED_REGULAR_RE_STATUS = new ErrorCode("system.rs.receivedRegularReStatus");
    /**
     * Default CAP and reserved-app pushes each pair with a failure key, while control centre,
     * discovery and provisioning pushes have a key each with no paired failure.
     */
    public static final ErrorCode SYSTEM_RS_PUSHING_DFLT_CAP = new ErrorCode("system.rs.pushingDfltCap");
    public static final ErrorCode SYSTEM_RS_PUSHING_DFLT_CAP_FAILURE = new ErrorCode("system.rs.pushingDfltCapFailure");
    public static final ErrorCode SYSTEM_RS_PUSHING_RESERVED_APPS = new ErrorCode("system.rs.pushingReservedApps");
    public static final ErrorCode SYSTEM_RS_PUSHING_CONTROL_CENTRE = new ErrorCode("system.rs.pushingControlCentre");
    public static final ErrorCode SYSTEM_RS_PUSHING_DISCOVERY = new ErrorCode("system.rs.pushingDiscovery");
    public static final ErrorCode SYSTEM_RS_PUSHING_PROVISIONING = new ErrorCode("system.rs.pushingProvisioning");
    public static final ErrorCode SYSTEM_RS_PUSHING_RESERVED_APPS_FAILURE = new ErrorCode("system.rs.pushingReservedAppsFailure");
    /**
     * Status-app keys cover invalid, synced, not found and vendor mismatch cases before the delete
     * push, its failure and the sync failure keys.
     */
    public static final ErrorCode SYSTEM_RS_INVALID_RE_STATUS_APP = new ErrorCode("system.rs.invalidReStatusApp");
    public static final ErrorCode SYSTEM_RS_SYNCED_RE_STATUS_APP = new ErrorCode("system.rs.syncedReStatusApp");
    public static final ErrorCode SYSTEM_RS_RE_STATUS_APP_NOT_FOUND = new ErrorCode("system.rs.reStatusAppNotFound");
    public static final ErrorCode SYSTEM_RS_RE_STATUS_APP_VENDOR_MISMATCH = new ErrorCode("system.rs.reStatusAppVendorMismatch");
    public static final ErrorCode SYSTEM_RS_PUSHING_RE_STATUS_APP_DELETE = new ErrorCode("system.rs.pushingReStatusAppDelete");
    public static final ErrorCode SYSTEM_RS_PUSHING_RE_STATUS_APP_DELETE_FAILURE = new ErrorCode("system.rs.pushingReStatusAppDeleteFailure");
    public static final ErrorCode SYSTEM_RS_SYNC_RE_STATUS_APP_FAILURE = new ErrorCode("system.rs.syncReStatusAppFailure");
    /**
     * Residual apps have a synced key, two sync failure keys, one for all residual apps and one
     * for a single app, and delete success and failure keys.
     */
    public static final ErrorCode SYSTEM_RS_SYNCED_RESIDUAL_APP = new ErrorCode("system.rs.syncedResidualApp");
    public static final ErrorCode SYSTEM_RS_SYNC_RESIDUAL_APPS_FAILURE = new ErrorCode("system.rs.syncResidualAppsFailure");
    public static final ErrorCode SYSTEM_RS_SYNC_RESIDUAL_APP_FAILURE = new ErrorCode("system.rs.syncResidualAppFailure");
    public static final ErrorCode SYSTEM_RS_RESIDUAL_APP_DELETED = new ErrorCode("system.rs.residualAppDeleted");
    public static final ErrorCode SYSTEM_RS_RESIDUAL_APP_DELETE_FAILURE = new ErrorCode("system.rs.residualAppDeleteFailure");
    /**
     * Quarantine state sync has separate keys for moving to quarantined, moving to unquarantined,
     * and a failure.
     */
    public static final ErrorCode SYSTEM_RS_SYNC_APP_QUARANTINE_STATE_QUARANTINE = new ErrorCode("system.rs.syncAppQuarantineStateQurantine");
    public static final ErrorCode SYSTEM_RS_SYNC_APP_QUARANTINE_STATE_UNQUARANTINE = new ErrorCode("system.rs.syncAppQuarantineStateUnqurantine");
    public static final ErrorCode SYSTEM_RS_SYNC_APP_QUARANTINE_STATE_FAILURE = new ErrorCode("system.rs.syncAppQuarantineStateFailure");
    /**
     * This flow control sync failure is a "system.rs." key; similar keys with the "system.fc." and
     * "messageFlow." prefixes appear later, all different strings.
     */
    public static final ErrorCode SYSTEM_RS_SYNC_APP_FLOW_CONTROL_STATE_FAILURE = new ErrorCode("system.rs.syncAppFlowControlStateFailure");
    public static final ErrorCode SYSTEM_RS_PUSHING_SYNC_CAP = new ErrorCode("system.rs.pushingSyncCap");
    public static final ErrorCode SYSTEM_RS_PUSHING_SYNC_CAP_FAILURE = new ErrorCode("system.rs.pushingSyncCapFailure");
    
    /**
     * Keys under "system.pr." cover a provisioned app definition, a provisioning failure, and
     * failures to push the response or the failure notice.
     */
    public static final ErrorCode SYSTEM_PR_APP_DEFINITION_PROVISIONED = new ErrorCode("system.pr.appDefinitionProvisioned");
    public static final ErrorCode SYSTEM_PR_APP_DEFINITION_PROVISIONING_FAILURE = new ErrorCode("system.pr.appDefinitionProvisioningFailure");
    public static final ErrorCode SYSTEM_PR_PUSHING_APP_DEFINITION_PROVISIONING_RESPONSE_FAILURE = new ErrorCode("system.pr.pushingAppDefinitionProvisioningResponseFailure");
    public static final ErrorCode SYSTEM_PR_PUSHING_APP_DEFINITION_PROVISIONING_FAILURE_NOTIF_FAILURE = new ErrorCode("system.pr.pushingAppDefinitionProvisioningFailureNotifFailure");
    
    /**
     * The "system.fc." pair records a synced flow control state and its failure.
     */
    public static final ErrorCode SYSTEM_FC_SYNCED_APP_FLOW_CONTROL_STATE = new ErrorCode("system.fc.syncedAppFlowControlState");
    public static final ErrorCode SYSTEM_FC_SYNC_APP_FLOW_CONTROL_STATE_FAILURE = new ErrorCode("system.fc.syncAppFlowControlStateFailure");
    
    //
    // Backend alert service.
    //
    
    public static final ErrorCode BAS_SERVICE_NAME = new ErrorCode("bas.serviceName");
    /**
     * These keys share the "bas." prefix: configuration, missing configuration, reported events
     * and their failures, and SLIP negotiation completion and failure.
     */
    public static final ErrorCode BAS_CONFIG = new ErrorCode("bas.config");
    public static final ErrorCode BAS_CONFIG_NOT_AVAILABLE = new ErrorCode("bas.configNotAvailable");
    /**
     * The reported and failure keys pair up, as do the negotiation completed and failure keys that
     * follow.
     */
    public static final ErrorCode BAS_LS_EVENT_REPORTED = new ErrorCode("bas.lsEventReported");  
    public static final ErrorCode BAS_LS_EVENT_REPORT_FAILURE = new ErrorCode("bas.lsEventReportFailure");
    public static final ErrorCode BAS_SLIP_NEGOTIATION_COMPLETED = new ErrorCode("bas.slipNegotiationCompleted");
    public static final ErrorCode BAS_SLIP_NEGOTIATION_FAILURE = new ErrorCode("bas.slipNegotiationFailure");
    
    //
    // Connector service.
    //
    
    public static final ErrorCode CONNECTOR_SERVICE_NAME = new ErrorCode("connector.serviceName");
    /**
     * Connector keys use "connector." and cover an unavailable backend, authentication and
     * invocation failures.
     */
    public static final ErrorCode CONNECTOR_BACKEND_NOT_AVAILABLE = new ErrorCode("connector.backendNotAvailable");
    public static final ErrorCode CONNECTOR_AUTH_ERROR = new ErrorCode("connector.authError");
    public static final ErrorCode CONNECTOR_INVOCATION_ERROR = new ErrorCode("connector.connectorInvocationError");
    
    //
    // Mobile data service connector.
    //
    
    public final static ErrorCode CONNECTOR_MDS_SERVICE_NAME = new ErrorCode("connector_mds.serviceName");
    /**
     * These fields are declared "public final static" instead of "public static final"; Java
     * treats both modifier orders the same, so they behave exactly like the other constants.
     */
    public final static ErrorCode CONNECTOR_MDS_CHECK_SERVER_STATUS_ERROR = new ErrorCode("connector_mds.checkServerStatusError");
    /**
     * Keys here start "connector_mds.", with an underscore, not "connector.mds.".
     */
    public final static ErrorCode CONNECTOR_MDS_MALFORMED_MDS_URL = new ErrorCode("connector_mds.malformedMDSUrl");
    public final static ErrorCode CONNECTOR_MDS_DEVICE_UNREACHABLE = new ErrorCode("connector_mds.unreachableDeviceByMds");
    public final static ErrorCode CONNECTOR_MDS_MSG_REJECTED = new ErrorCode("connector_mds.msgRejectedByMds");
    public final static ErrorCode CONNECTOR_MDS_INIT_ERROR = new ErrorCode("connector_mds.initError");
    public final static ErrorCode CONNECTOR_MDS_SHUTDOWN_ERROR = new ErrorCode("connector_mds.shutdownError");
    /**
     * Invalid and malformed responses are two keys, as are serialize and deserialize errors.
     */
    public final static ErrorCode CONNECTOR_MDS_INVALID_RESPONSE = new ErrorCode("connector_mds.invalidResponse");
    public final static ErrorCode CONNECTOR_MDS_MALFORMED_RESPONSE = new ErrorCode("connector_mds.malformedResponse");
    public final static ErrorCode CONNECTOR_MDS_SERIALIZE_ERROR = new ErrorCode("connector_mds.messageSerializeError");
    public final static ErrorCode CONNECTOR_MDS_DESERIALIZE_ERROR = new ErrorCode("connector_mds.deserializerError");
    public final static ErrorCode CONNECTOR_MDS_CONNECTION_ERROR = new ErrorCode("connector_mds.connectionError");
    public final static ErrorCode CONNECTOR_MDS_NOT_REGISTERED = new ErrorCode("connector_mds.notRegistered");
    public final static ErrorCode CONNECTOR_MDS_MSG_SIZE_ERROR = new ErrorCode("connector_mds.messageSizeErr");
    /**
     * A duplicate request ID has its own key, "connector_mds.duplicateRequestID", separate from
     * the general connection error.
     */
    public final static ErrorCode CONNECTOR_MDS_DUPLICATE_REQUEST_ID = new ErrorCode("connector_mds.duplicateRequestID");
    
    /**
     * The next six keys extend the prefix to "connector_mds_pap." and cover deserialising,
     * unsupported versions, invalid messages, enabling or disabling validation, and deserializer
     * initialisation.
     */
    public final static ErrorCode CONNECTOR_MDS_PAP_DESERIALIZE_ERROR = new ErrorCode("connector_mds_pap.deserializeError");
    public final static ErrorCode CONNECTOR_MDS_PAP_UNSUPPORTED_PAP_VERSION = new ErrorCode("connector_mds_pap.unsupportedPapVersion");
    public final static ErrorCode CONNECTOR_MDS_PAP_INVALID_PAP_MSG = new ErrorCode("connector_mds_pap.invalidPapMsg");
    public final static ErrorCode CONNECTOR_MDS_PAP_FAILED_TO_ENABLE_VALIDATION = new ErrorCode("connector_mds_pap.enableValidationFailed");
    public final static ErrorCode CONNECTOR_MDS_PAP_FAILED_TO_DISABLE_VALIDATION = new ErrorCode("connector_mds_pap.disableValidationFailed");
    public final static ErrorCode CONNECTOR_MDS_PAP_DESERIALIZER_INIT_ERR = new ErrorCode("connector_mds_pap.deserializerInitErr");

    /**
     * The field name says COMPACT_MSG_READ, but the key is "connector_mds.msgReadError".
     */
    public final static ErrorCode CONNECTOR_MDS_COMPACT_MSG_READ_ERROR = new ErrorCode("connector_mds.msgReadError");

    /**
     * Notification keys, a push-to-CS key, a recoverable error and a busy server complete the
     * group.
     */
    public final static ErrorCode CONNECTOR_MDS_NOTIFICATION_PROCESS_INTERNAL_ERROR = new ErrorCode("connector_mds.notificationProcessInternalError");
    public final static ErrorCode CONNECTOR_MDS_INVALID_NOTIFICATION_FORMAT = new ErrorCode("connector_mds.invalidNotificationFormat");
    public final static ErrorCode CONNECTOR_MDS_PUSHING_TO_CS = new ErrorCode("connector_mds.pushingToCs");
    public final static ErrorCode CONNECTOR_MDS_ENCOUNTERED_RECOVERABLE_ERROR = new ErrorCode("connector_mds.encounteredRecoverableError");
    public final static ErrorCode CONNECTOR_MDS_SERVER_BUSY = new ErrorCode("connector_mds.serverBusy");
    
    //
    // HTTP connector.
    //
    
    public static final ErrorCode CONNECTOR_HTTP_STARTUP_ERROR = new ErrorCode("connector.http.startupError");
    /**
     * HTTP connector keys use the three-segment form "connector.http.", unlike the underscore form
     * of the group above.
     */
    public static final ErrorCode CONNECTOR_HTTP_SHUTDOWN_ERROR = new ErrorCode("connector.http.shutdownError");
    public static final ErrorCode CONNECTOR_HTTP_DESTROY_ERROR = new ErrorCode("connector.http.destroyError");

    //
    // WSE connector.
    //
    
    public static final ErrorCode CONNECTOR_WSE_NAME = new ErrorCode("connector.wse.name");
    /**
     * WSE keys begin "connector.wse.", a three-segment form like the HTTP connector's.
     */
    public static final ErrorCode CONNECTOR_WSE_STARTUP_ERROR = new ErrorCode("connector.wse.startupError");
    public static final ErrorCode CONNECTOR_WSE_SHUTDOWN_ERROR = new ErrorCode("connector.wse.shutdownError");

    /**
     * These are notice keys for subscription events and processed notifications, not failures; an
     * internal unsubscribe has its own key separate from a normal one.
     */
    public static final ErrorCode CONNECTOR_WSE_SUBSCRIBED = new ErrorCode("connector.wse.subscribed");
    public static final ErrorCode CONNECTOR_WSE_UNSUBSCRIBED = new ErrorCode("connector.wse.unsubscribed");
    public static final ErrorCode CONNECTOR_WSE_INTERNAL_UNSUBSCRIBED = new ErrorCode("connector.wse.internalUnsubscribed");
    public static final ErrorCode CONNECTOR_WSE_RECEIVED_SUBS_END = new ErrorCode("connector.wse.receivedSubsEnd");
    public static final ErrorCode CONNECTOR_WSE_SUBS_END_PROCESSED = new ErrorCode("connector.wse.subsEndProcessed");
    public static final ErrorCode CONNECTOR_WSE_RECEIVED_NOTIFICATION = new ErrorCode("connector.wse.receivedNotif");
    public static final ErrorCode CONNECTOR_WSE_NOTIF_PROCESSED = new ErrorCode("connector.wse.notifProcessed");
    
    /**
     * Subscribe failures are split into a general case and three causes: an HTTP error, an invalid
     * response and a filter error.
     */
    public static final ErrorCode CONNECTOR_WSE_SUBSCRIBE_FAILED = new ErrorCode("connector.wse.subscribeFailed");
    public static final ErrorCode CONNECTOR_WSE_SUBSCRIBE_FAILED_HTTP_ERROR = new ErrorCode("connector.wse.subscribeFailedHttpError");
    public static final ErrorCode CONNECTOR_WSE_SUBSCRIBE_FAILED_INVALID_RESPONSE = new ErrorCode("connector.wse.subscribeFailedInvalidResponse");
    public static final ErrorCode CONNECTOR_WSE_SUBSCRIBE_FAILED_FILTER_ERROR = new ErrorCode("connector.wse.subscribeFailedFilterError");

    /**
     * Unsubscribe failures mirror that split for the HTTP case, and subscription lookup, access,
     * rollback and removal each have a key.
     */
    public static final ErrorCode CONNECTOR_WSE_UNSUBSCRIBE_FAILED = new ErrorCode("connector.wse.unsubscribeFailed");
    public static final ErrorCode CONNECTOR_WSE_UNSUBSCRIBE_FAILED_HTTP_ERROR = new ErrorCode("connector.wse.unsubscribeFailedHttpError");
    public static final ErrorCode CONNECTOR_WSE_INTERNAL_UNSUBSCRIBE_FAILED = new ErrorCode("connector.wse.internalUnsubscribeFailed");
    public static final ErrorCode CONNECTOR_WSE_SUBSCRIPTION_NOT_FOUND = new ErrorCode("connector.wse.subscriptionNotFound");
    public static final ErrorCode CONNECTOR_WSE_SUBSCRIPTION_ACCESS_ERROR = new ErrorCode("connector.wse.subscriptionAccessError");
    public static final ErrorCode CONNECTOR_WSE_SUBSCRIPTION_ROLLBACK_FAILED = new ErrorCode("connector.wse.subscriptionRollbackFailed");
    public static final ErrorCode CONNECTOR_WSE_REMOVE_SUBSCRIPTION_FAILED = new ErrorCode("connector.wse.removeSubscriptionFailed");

    /**
     * Deserialisation of notifications and of subscription-end messages fail under separate keys,
     * and a missing end reason has its own.
     */
    public static final ErrorCode CONNECTOR_WSE_NOTIF_DESER_FAILED = new ErrorCode("connector.wse.notifDeserFailed");
    public static final ErrorCode CONNECTOR_WSE_SUBS_END_DESER_FAILED = new ErrorCode("connector.wse.subsEndDeserFailed");
    public static final ErrorCode CONNECTOR_WSE_SUBS_END_REASON_NOT_FOUND = new ErrorCode("connector.wse.subsEndReasonNotFound");

    /**
     * Notification validation keys cover a malformed notification, a missing subscription ID and
     * an invalid one, then filter creation, a blocking event source and handler errors.
     */
    public static final ErrorCode CONNECTOR_WSE_NOTIF_MALFORMED = new ErrorCode("connector.wse.notifMalformed");
    public static final ErrorCode CONNECTOR_WSE_NO_SUBSCRIPTION_ID_IN_NOTIF = new ErrorCode("connector.wse.noSubscriptionIdInNotif");
    public static final ErrorCode CONNECTOR_WSE_INVALID_SUBSCRIPTION_ID_IN_NOTIF = new ErrorCode("connector.wse.invalidSubscriptionIdInNotif");
    public static final ErrorCode CONNECTOR_WSE_NOTIF_FILTER_CREATION_FAILED = new ErrorCode("connector.wse.notifFilterCreationFailed");
    public static final ErrorCode CONNECTOR_WSE_BLOCKING_EVENT_SOURCE = new ErrorCode("connector.wse.blockingEventSource");
    public static final ErrorCode CONNECTOR_WSE_NOTIF_HANDLER_INTERNAL_ERROR = new ErrorCode("connector.wse.notifHandlerInternalError");
    /**
     * Suspended notifications have two keys: one for a rejected notification and one for a failed
     * count update.
     */
    public static final ErrorCode CONNECTOR_WSE_SUSPENDED_NOTIF_REJECTED = new ErrorCode("connector.wse.suspendedNotifRejected");
    public static final ErrorCode CONNECTOR_WSE_SUSPENDED_NOTIF_COUNT_UPDATE_FAILED = new ErrorCode("connector.wse.suspendedNotifCountUpdateFailed");

    /**
     * Destroy, suspend and resume each have a key; the configuration key follows on its own.
     */
    public static final ErrorCode CONNECTOR_WSE_DESTROY_ERROR = new ErrorCode("connector.wse.destroyError");
    public static final ErrorCode CONNECTOR_WSE_SUSPEND_ERROR = new ErrorCode("connector.wse.suspendError");
    public static final ErrorCode CONNECTOR_WSE_RESUME_ERROR = new ErrorCode("connector.wse.resumeError");
    
    public static final ErrorCode CONNECTOR_WSE_CONFIG_ERROR = new ErrorCode("connector.wse.configError");

    /**
     * The last two WSE keys cover internal errors while processing a notification or a
     * subscription end.
     */
    public static final ErrorCode CONNECTOR_WSE_NOTIF_PROCESSING_INTERNAL_ERROR = new ErrorCode("connector.wse.notifProcessingInternalError");
    public static final ErrorCode CONNECTOR_WSE_SUBS_END_PROCESSING_INTERNAL_ERROR = new ErrorCode("connector.wse.subsEndProcessingInternalError");

    //
    // Push connector.
    //
    
    public static final ErrorCode CONNECTOR_PUSH_NAME = new ErrorCode("connector.push.name");
    /**
     * Push connector keys begin "connector.push."; an invalid URI and a deserialisation failure
     * come first.
     */
    public static final ErrorCode CONNECTOR_PUSH_INVALID_URI = new ErrorCode("connector.push.invalidUri");
    public static final ErrorCode CONNECTOR_PUSH_DESER_FAILED = new ErrorCode("connector.push.deserFailed");

    /**
     * Lookups fail under three keys: device not found, application not found, and application not
     * found on that device.
     */
    public static final ErrorCode CONNECTOR_PUSH_DEVICE_NOT_FOUND = new ErrorCode("connector.push.deviceNotFound");
    public static final ErrorCode CONNECTOR_PUSH_APP_NOT_FOUND = new ErrorCode("connector.push.appNotFound");
    public static final ErrorCode CONNECTOR_PUSH_APP_ON_DEVICE_NOT_FOUND = new ErrorCode("connector.push.appOnDeviceNotFound");
    
    public static final ErrorCode CONNECTOR_PUSH_INTERNAL_ERROR = new ErrorCode("connector.push.internalError");

    /**
     * A received push has its own key, and an authentication failure has another beside it.
     */
    public static final ErrorCode CONNECTOR_PUSH_RECEIVED_PUSH = new ErrorCode("connector.push.receivedPush");
    public static final ErrorCode CONNECTOR_PUSH_AUTH_ERROR = new ErrorCode("connector.push.authError");

    /**
     * A blocked push initiator and a failed push filter creation are the last push keys.
     */
    public static final ErrorCode CONNECTOR_PUSH_PUSH_INITIATOR_BLOCKED = new ErrorCode("connector.push.pushInitiatorBlocked");
    public static final ErrorCode CONNECTOR_PUSH_PUSH_FILTER_CREATION_FAILED = new ErrorCode("connector.push.pushFilterCreationFailed");

    //
    // Browser push connector.
    //
    
    public static final ErrorCode CONNECTOR_BROWSERPUSH_SERVICE_NAME = new ErrorCode("connector.browserpush.serviceName");
    /**
     * Browser push keys begin "connector.browserpush." and cover loading devices and apps, start,
     * internal, database, a received NACK, and stop.
     */
    public static final ErrorCode CONNECTOR_BROWSERPUSH_DEVICE_LOAD_ERROR = new ErrorCode("connector.browserpush.deviceLoadError");
    public static final ErrorCode CONNECTOR_BROWSERPUSH_APP_LOAD_ERROR = new ErrorCode("connector.browserpush.AppLoadError");
    public static final ErrorCode CONNECTOR_BROWSERPUSH_START_ERROR = new ErrorCode("connector.browserpush.startError");
    public static final ErrorCode CONNECTOR_BROWSERPUSH_INTERNAL_ERROR = new ErrorCode("connector.browserpush.internalError");
    public static final ErrorCode CONNECTOR_BROWSERPUSH_DB_ERROR = new ErrorCode("connector.browserpush.dbError");
    public static final ErrorCode CONNECTOR_BROWSERPUSH_RECEIVED_NACK = new ErrorCode("connector.browserpush.receivedNack");
    public static final ErrorCode CONNECTOR_BROWSERPUSH_STOP_ERROR = new ErrorCode("connector.browserpush.stopError");
    
    //
    // System connector.
    //
    
    public static final ErrorCode CONNECTOR_SYSTEM_SERVICE_NAME = new ErrorCode("connector.system.name");
    /**
     * System connector keys begin "connector.system." and cover an invalid system message and a
     * missing handler for one.
     */
    public static final ErrorCode CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE = new ErrorCode("connector.system.invalidSystemMessage");
    public static final ErrorCode CONNECTOR_SYSTEM_SYSTEM_MESSAGE_HANDLER_NOT_FOUND = new ErrorCode("connector.system.systemMessageHandlerNotFound");
   
    //-----------------------------------------------
    // Serializer service errors.
    //-----------------------------------------------
    public static final ErrorCode SERIALIZER_SERIALIZATION_ERROR = new ErrorCode("serializer.serializationError");
    /**
     * Serializer keys cover serialisation, deserialisation, and a separate ID-specific
     * deserialisation failure.
     */
    public static final ErrorCode SERIALIZER_DESERIALIZATION_ERROR = new ErrorCode("serializer.deserializationError");
    public static final ErrorCode SERIALIZER_DESERIALIZATION_ID_ERROR = new ErrorCode("serializer.deserializationIdError");
    
    //-----------------------------------------------
    // Connector_db codes
    //-----------------------------------------------
    public static final ErrorCode CONNECTOR_DB_DRIVER_NOT_FOUND = new ErrorCode("connector_db.driverNotFound");
    /**
     * Database connector keys start "connector_db."; the field HANDLER_CLASS_NOT_DEFINE maps to
     * "connector_db.handlerClassNotFound".
     */
    public static final ErrorCode CONNECTOR_DB_HANDLER_CLASS_NOT_DEFINE = new ErrorCode("connector_db.handlerClassNotFound");
    public static final ErrorCode CONNECTOR_DB_DRIVER_NOT_VALID_ANY_MORE = new ErrorCode("connector_db.driverNotValidAnyMore");
    /**
     * A data-source SQL error has a three-segment key, "connector_db.datasource.sqlError",
     * distinct from the general "connector_db.sqlError" next to it.
     */
    public static final ErrorCode CONNECTOR_DB_DATASOURCE_SQL_ERROR  = new ErrorCode("connector_db.datasource.sqlError");
    public static final ErrorCode CONNECTOR_DB_ERROR  = new ErrorCode("connector_db.sqlError");
    public static final ErrorCode CONNECTOR_DB_GET_CONNECTION_ERROR  = new ErrorCode("connector_db.getConnectionlError");
    
    /**
     * Parameter problems are split into unknown parameters, missing values and unsupported types;
     * an oversized result has its own key.
     */
    public static final ErrorCode CONNECTOR_DB_UNKNOWN_PARAM  = new ErrorCode("connector_db.unknownParam");
    public static final ErrorCode CONNECTOR_DB_PARAM_VALUE_NOT_FOUND  = new ErrorCode("connector_db.paramValueNotFound");
    public static final ErrorCode CONNECTOR_DB_UNSUPPORTED_TYPE  = new ErrorCode("connector_db.unSupportedType");
    public static final ErrorCode CONNECTOR_DB_RESULT_OVER_SIZE   = new ErrorCode("connector_db.resultSizeTooLarge");
    
    public static final ErrorCode CONNECTOR_DB_PAGING_ERROR  = new ErrorCode("connector_db.pagingError");
    /**
     * Some keys here have extra dotted segments, such as "connector_db.driverID.exist" and the
     * "connector_db.invalid." family for driver ID, class name, location and jar name.
     */
    public static final ErrorCode CONNECTOR_DB_DRIVER_EXIST = new ErrorCode("connector_db.driverID.exist");
    public static final ErrorCode CONNECTOR_DB_VALIDATE_CONN_ERROR  = new ErrorCode("connector_db.validateConnError");
    public static final ErrorCode CONNECTOR_DB_INVALID_DRIVERID  = new ErrorCode("connector_db.invalid.driverid");
    public static final ErrorCode CONNECTOR_DB_INVALID_CLASSNAME  = new ErrorCode("connector_db.invalid.classname");
    public static final ErrorCode CONNECTOR_DB_INVALID_LOCATION  = new ErrorCode("connector_db.invalid.location");
    public static final ErrorCode CONNECTOR_DB_INVALID_JARNAME = new ErrorCode("connector_db.invalid.jarname");
    /**
     * The modification key, "connector_db.modification.not.allowed", has four segments, the
     * deepest in this group.
     */
    public static final ErrorCode CONNECTOR_DB_MODIFICATION_NOT_ALLOWED = new ErrorCode("connector_db.modification.not.allowed");
    public static final ErrorCode CONNECTOR_DB_INVALID_PAGING_PARAMETER = new ErrorCode("connector_db.invalidPagingParameter");
    
    /**
     * Session not found and session timeout are separate keys; the SQL statement and data-source
     * info keys that follow name information rather than failures.
     */
    public static final ErrorCode CONNECTOR_DB_SESSION_NOT_FOUND = new ErrorCode("connector_db.sessionNotFound");
    public static final ErrorCode CONNECTOR_DB_SESSION_TIMEOUT = new ErrorCode("connector_db.sessionTimeout");
    public static final ErrorCode CONNECTOR_DB_SQL_STATEMENT = new ErrorCode("connector_db.sqlStatement");
    public static final ErrorCode CONNECTOR_DB_DATASOURCE_INFO = new ErrorCode("connector_db.datasourceInfo");
    
    //-----------------------------------------------
    // Filter service errors.
    //-----------------------------------------------
    public static final ErrorCode FILTER_NAME = new ErrorCode("filter.serviceName");
    /**
     * Filter keys use "filter."; the heading constant above ends in ".serviceName". Invalid type,
     * ID creation and cache init failures come first.
     */
    public static final ErrorCode FILTER_INVALID_TYPE = new ErrorCode("filter.invalidType");
    public static final ErrorCode FILTER_ID_CREATE_ERR = new ErrorCode("filter.idCreateError");
    public static final ErrorCode FILTER_CACHE_INIT_ERR = new ErrorCode("filter.cacheInitError");
    /**
     * Depot update and general depot errors are separate, then two keys for a removed and an added
     * filter.
     */
    public static final ErrorCode FILTER_DEPOT_UPDATE_ERROR = new ErrorCode("filter.depotUpdateError");
    public static final ErrorCode FILTER_DEPOT_ERROR =  new ErrorCode("filter.depotError");
    public static final ErrorCode FILTER_REMOVED = new ErrorCode("filter.removed");
    public static final ErrorCode FILTER_ADDED = new ErrorCode("filter.added");
    
    //-----------------------------------------------
    // Application management service error codes.
    //-----------------------------------------------
    public static final ErrorCode APPLICATION_SERVICE_NAME = new ErrorCode("application.applicationServiceName");
    
    //-----------------------------------------------
    // Mapping Service error codes.
    //-----------------------------------------------
    public static final ErrorCode MAPPING_SERVICE_NAME = new ErrorCode("mapping.serviceName");
    /**
     * Mapping keys use "mapping."; a missing mapping and a missing operation mapping are distinct,
     * though OPER_MAPPING_NOT_FOUND lacks the MAPPING_ prefix in its field name.
     */
    public static final ErrorCode MAPPING_NOT_FOUND = new ErrorCode("mapping.notFound");
    public static final ErrorCode OPER_MAPPING_NOT_FOUND = new ErrorCode("mapping.operationNotFound");
    /**
     * Missing files have several keys, bundle file here and index file and definition file further
     * down, each separate so the message can name the file type.
     */
    public static final ErrorCode MAPPING_BUNDLE_FILE_NOT_FOUND = new ErrorCode("mapping.bundleFileNotFound");    
    
    /**
     * Load, store and remove each have a key, with separate keys for loading message sync data and
     * for duplicate mappings.
     */
    public static final ErrorCode MAPPING_LOAD_ERROR = new ErrorCode("mapping.loadError");
    public static final ErrorCode MAPPING_ENUM_NOT_FOUND_ERROR = new ErrorCode("mapping.enumerationNotFound");
    public static final ErrorCode MAPPING_BAD_CONNECTOR_ERROR = new ErrorCode("mapping.badConnector");
    public static final ErrorCode MAPPING_STORE_ERROR = new ErrorCode("mapping.storeError");
    public static final ErrorCode MAPPING_REMOVE_ERROR = new ErrorCode("mapping.removeError");
    public static final ErrorCode MAPPING_LOAD_MSG_SYNC_ERROR = new ErrorCode("mapping.loadMsgSyncError");
    public static final ErrorCode MAPPING_DUPLICATE_MAPPING_ERROR = new ErrorCode("mapping.duplicateMapping");
    /**
     * Two keys with the anno stem cover a message not found and an enumeration literal not bound.
     */
    public static final ErrorCode MAPPING_BADANNO_MESSAGE_NOT_FOUND = new ErrorCode("mapping.annoMessageNotFound");
    public static final ErrorCode MAPPING_BADANNO_WICLET_ENUMLITERAL_NOT_BOUND = new ErrorCode("mapping.annoWicletEnumLiteralNotBound");
    /**
     * Disallowed HTTPS and, a few entries below, an invalid WSDL path each have a key of their
     * own.
     */
    public static final ErrorCode MAPPING_HTTPS_NOT_ALLOWED = new ErrorCode("mapping.httpsNotAllowed");
    public static final ErrorCode MAPPING_INDEX_FILE_NOT_FOUND = new ErrorCode("mapping.indexFileNotFound");
    public static final ErrorCode MAPPING_WICLET_DEFINITION_FILE_NOT_FOUND = new ErrorCode("mapping.wicletDefFileNotFound");
    public static final ErrorCode MAPPING_INVALID_WSDL_PATH = new ErrorCode("mapping.invalidWsdlPath"); 
    /**
     * Notification, subscription, subscription with no response and unsubscription failures are
     * four keys with shortened stems such as "mapping.subscError".
     */
    public static final ErrorCode MAPPING_NOTIFICATION_ERROR = new ErrorCode("mapping.notifyError"); 
    public static final ErrorCode MAPPING_SUBSCRIPTION_ERROR = new ErrorCode("mapping.subscError"); 
    public static final ErrorCode MAPPING_SUBSCRIPTION_NO_RESPONSE_ERROR = new ErrorCode("mapping.subscNoRespError"); 
    public static final ErrorCode MAPPING_UNSUBSCRIPTION_ERROR = new ErrorCode("mapping.unSubscError"); 
    public static final ErrorCode MAPPING_EXTENSION_ERROR = new ErrorCode("mapping.extensionError"); 
    /**
     * The JDBC driver field says NOT_DEFINED while its key is "mapping.jdbcDriverNotFound".
     */
    public static final ErrorCode MAPPING_JDBC_DRIVER_NOT_DEFINED = new ErrorCode("mapping.jdbcDriverNotFound"); 
    public static final ErrorCode MAPPING_TARGET_ERROR = new ErrorCode("mapping.targetError");
    /**
     * Bundle compatibility and jar access, import and mismatch keys end the group, with
     * "mapping.partsError" last.
     */
    public static final ErrorCode MAPPING_BUNDLE_COMPATIBILITY_ERROR = new ErrorCode("mapping.bundleCompatibilityError");
    public static final ErrorCode MAPPING_WICLET_JAR_ACCES_ERROR = new ErrorCode("mapping.wicletJarAccessError");
    public static final ErrorCode MAPPING_WICLET_JAR_IMPORT_NOT_FOUND = new ErrorCode("mapping.wicletJarImportNotFound");
    public static final ErrorCode MAPPING_WICLET_MISMATCH_ERROR = new ErrorCode("mapping.wicletMismatchError");
    public static final ErrorCode MAPPING_PARTS_ERROR =  new ErrorCode("mapping.partsError");

    //-----------------------------------------------
    // Connection service error codes.
    //-----------------------------------------------
    public static final ErrorCode NO_CS_AVAILABLE = new ErrorCode("cs.noCSAvailableForRoundRobin");
    /**
     * The constant above lacks a CS_ prefix in its field name, yet its key starts "cs." like the
     * rest of this group.
     */
    public static final ErrorCode CS_SERVICE_NAME = new ErrorCode("cs.serviceName");
    public static final ErrorCode CS_MALFORMED_URL = new ErrorCode("cs.malformedURL");
    /**
     * Null arguments, not-found, invalid, depot, invalid length, service and status update errors
     * follow, one key each.
     */
    public static final ErrorCode CS_NULL_ARGUMENT = new ErrorCode("cs.nullAgrument");
    public static final ErrorCode CS_NOT_FOUND = new ErrorCode("cs.notFound");
    public static final ErrorCode CS_INVALID = new ErrorCode("cs.invalid");
    public static final ErrorCode CS_DEPOT_ERROR = new ErrorCode("cs.depotPersistencyError");
    public static final ErrorCode CS_INVALID_LENGTH = new ErrorCode("cs.invalidLengthError");
    public static final ErrorCode CS_SERVICE_ERROR = new ErrorCode("cs.serviceError");
    public static final ErrorCode CS_STATUS_UPDATE_ERROR = new ErrorCode("cs.statusUpdateError");
    /**
     * A duplicated CS is an error key, while added and removed name completed actions.
     */
    public static final ErrorCode CS_DUPLICATED = new ErrorCode("cs.duplicated");
    public static final ErrorCode CS_ADDED = new ErrorCode("cs.added");
    public static final ErrorCode CS_REMOVED = new ErrorCode("cs.removed");

    //-----------------------------------------------
    // Message service error codes.
    //-----------------------------------------------    
    public static final ErrorCode MESSAGE_SERVICE_NAME = new ErrorCode("message.serviceName");
    /**
     * Message keys use "message."; bundle ID format, malformed compact messages and ID assignment
     * are failure keys.
     */
    public static final ErrorCode MESSAGE_INVALID_BUNDLE_ID_FORMAT= new ErrorCode("message.invalidBundleIdFormat");
    public static final ErrorCode MESSAGE_MALFORMED_COMPACT_MSG = new ErrorCode("message.malformedCompactMsg");
    public static final ErrorCode MESSAGE_ASSIGN_ID_ERROR = new ErrorCode("message.assignIDError");
    /**
     * Empty contents and secure contents are separate keys describing the message body.
     */
    public static final ErrorCode MESSAGE_CONTENTS_EMPTY = new ErrorCode("message.emptyContents");
    public static final ErrorCode MESSAGE_CONTENTS_SECURE = new ErrorCode("message.secureContents");
    
    //-----------------------------------------------
    // Monitor service error codes.
    //-----------------------------------------------
    public static final ErrorCode MONITORED_MSG_NOT_FOUND = new ErrorCode("monitor.messageNotFound");
    /**
     * The monitor group has two keys: a missing message and a failed persistence operation.
     */
    public static final ErrorCode MONITOR_PERSISTENCY_ERROR = new ErrorCode("monitor.persistencyLayerOperationFailed");
    
    //-----------------------------------------------
    // Lifecycle service error codes.
    //-----------------------------------------------
    public static final ErrorCode LIFECYCLE_DEVICE_NOT_FOUND = new ErrorCode("lifecycle.deviceNotFound");
    /**
     * Lifecycle keys begin "lifecycle."; device lookup and invalid PIN come first.
     */
    public static final ErrorCode LIFECYCLE_INVALID_DEVICE_PIN = new ErrorCode("lifecycle.invalidDevicePIN");
    
    /**
     * A wiclet not found and a duplicated wiclet are separate keys.
     */
    public static final ErrorCode LIFECYCLE_WICLET_NOT_FOUND = new ErrorCode("lifecycle.wicletNotFound");
    public static final ErrorCode LIFECYCLE_WICLET_DUPLICATE = new ErrorCode("lifecycle.wicletDuplicated");
    
    /**
     * Provision cancelled and provision error use a different first segment, "lifecycle_wiclet.".
     */
    public static final ErrorCode LIFECYCLE_WICLET_PROVISION_CANCELLED = new ErrorCode("lifecycle_wiclet.provisionCancelled");
    public static final ErrorCode LIFECYCLE_WICLET_PROVISION_ERROR = new ErrorCode("lifecycle_wiclet.provisionError");
    
    /**
     * The depot key here is "lifecycle.depotPersistencyError", a different string from the admin
     * and cs depot keys although the part after the first dot matches.
     */
    public static final ErrorCode LIFECYCLE_DEPOT_ERROR =  new ErrorCode("lifecycle.depotPersistencyError");
    
    public static final ErrorCode LIFECYCLE_DEVICEWICLET_NOT_FOUND = new ErrorCode("lifecycle.deviceWicletNotFound");
    /**
     * These two fields lack the LIFECYCLE_ prefix, but their keys still start "lifecycle.".
     */
    public static final ErrorCode INVALID_DEVICE_UPDATING_OBJ = new ErrorCode("lifecycle.invalidDeviceUpdatingObject");
    public static final ErrorCode INVALID_WICLET_UPDATING_OBJ = new ErrorCode("lifecycle.invalidWicletUpdatingObject");    
    
    /**
     * The lifecycle heading key appears mid-group and ends in ".lifecycleServiceName", so group
     * heading keys do not share one suffix.
     */
    public static final ErrorCode LIFECYCLE_SERVICE_NAME = new ErrorCode("lifecycle.lifecycleServiceName");
       
    /**
     * Device deletion, wiclet state updates and device unregistration have keys of their own.
     */
    public static final ErrorCode LIFECYCLE_DEVICE_DELETED = new ErrorCode("lifecycle.deviceDeleted");
    public static final ErrorCode LIFECYCLE_UPDATE_WICLET_STATE = new ErrorCode("lifecycle.updateWicletState");

    public static final ErrorCode LIFECYCLE_UN_REGISTER_DEVICE = new ErrorCode("lifecycle.unRegisterDevice");
    
    /**
     * An existing device found during creation has its own key.
     */
    public static final ErrorCode LIFECYCLE_DEVICE_EXIST_ON_CREATION = new ErrorCode("lifecycle.deviceExistOnCreation");
    
    /**
     * Creation, removal, quarantine and unquarantine keys for devices and wiclets follow.
     */
    public static final ErrorCode LIFECYCLE_DEVICE_CREATED  = new ErrorCode("lifecycle.deviceCreated");
    public static final ErrorCode LIFECYCLE_WICLET_CREATED = new ErrorCode("lifecycle.wicletCreated");
    public static final ErrorCode LIFECYCLE_WICLET_REMOVED = new ErrorCode("lifecycle.wicletRemoved");
    public static final ErrorCode LIFECYCLE_WICLET_UNQUARANTINED = new ErrorCode("lifecycle.wicletUnQuarantined");
    public static final ErrorCode LIFECYCLE_WICLET_QUARANTINED = new ErrorCode("lifecycle.wicletQuarantined");
    
    /**
     * Adding a wiclet on a device and finding one already there are distinct keys.
     */
    public static final ErrorCode LIFECYCLE_WICLET_ADD_ON_DEVICE = new ErrorCode("lifecycle.wicletAddOnDevice");
    public static final ErrorCode LIFECYCLE_WICLET_FOUND_ON_DEVICE = new ErrorCode("lifecycle.wicletFoundOnDevice");
    
    /**
     * Alerts and resumes pair up: backend alert with backend resume, messaging alert with
     * messaging resume.
     */
    public static final ErrorCode LIFECYCLE_BACKEND_ALERT = new ErrorCode("lifecycle.backendAlert");
    public static final ErrorCode LIFECYCLE_BACKEND_RESUME = new ErrorCode("lifecycle.resumeFromBackendAlert");
    public static final ErrorCode LIFECYCLE_MESSAGING_ALERT = new ErrorCode("lifecycle.messagingAlert");
    public static final ErrorCode LIFECYCLE_MESSAGING_RESUME = new ErrorCode("lifecycle.resumeFromMessagingAlert");
    
    //-----------------------------------------------
    // Security manager error codes.
    //-----------------------------------------------
    public static final ErrorCode SECURITY_MGR_ADD_CERTIFICATE = new ErrorCode("securitymgr.addCertificate");
    /**
     * Security manager keys use "securitymgr.", one for adding a certificate and one for removing
     * it.
     */
    public static final ErrorCode SECURITY_MGR_REMOVE_CERTIFICATE = new ErrorCode("securitymgr.removeCertificate");
    
    //-----------------------------------------------
    // Security                  
    //-----------------------------------------------   
    public static final ErrorCode SECURITY = new ErrorCode("security");
    
    //-----------------------------------------------
    // Security Database Service.
    //-----------------------------------------------
    public static final ErrorCode SECURITY_DB_SERVICE_ERROR = new ErrorCode("security_db.serviceError");
    
    //-----------------------------------------------
    // Security Factory.    
    //-----------------------------------------------  
    public static final ErrorCode SECURITY_SERVICE_FACTORY_ERROR = new ErrorCode("security_factory.serviceError");
    
    //-----------------------------------------------
    // Security Service.
    //-----------------------------------------------
    public static final ErrorCode SECURITY_SERVER_KEY_PAIR_ACCESS_ERROR = new ErrorCode("security.serverKeyPairAccessError");
    /**
     * Security service keys start "security.", sharing the first segment with the single-segment
     * SECURITY key above, while the database and factory keys use "security_db." and
     * "security_factory.".
     */
    public static final ErrorCode SECURITY_DEVICE_SEQUENCE_ID_INFO_ACCESS_ERROR = new ErrorCode("security.deviceSequenceIdInfoAccessError");
    public static final ErrorCode SECURITY_TRUST_SERVICE_ERROR = new ErrorCode("security.trustServiceError");
    /**
     * Jar problems are split into an invalid signature and an invalid jar.
     */
    public static final ErrorCode SECURITY_INVALID_JAR_SIGNATURE = new ErrorCode("security.invalidJarSignature");
    public static final ErrorCode SECURITY_INVALID_JAR = new ErrorCode("security.invalidJar");
    public static final ErrorCode SECURITY_SSL_TRUST_ACCESS_ERROR = new ErrorCode("security.sslTrustAccessError");
    public static final ErrorCode SECURITY_SSL_SERVER_KEY_PAIR_ACCESS_ERROR = new ErrorCode("security.sslServerKeyPairAccessError");
    /**
     * Password and keystore file checks, duplicate certificate subjects and key store access each
     * have a key.
     */
    public static final ErrorCode SECURITY_INVALID_PASSWORD = new ErrorCode("security.invalidPassword");
    public static final ErrorCode SECURITY_INVALID_KEYSTORE_FILE = new ErrorCode("security.invalidKeystoreFile");
    public static final ErrorCode SECURITY_DUPLICATE_CERT_SUBJECT_ERROR = new ErrorCode("security.duplicateCertSubjectError");
    public static final ErrorCode SECURITY_KEY_STORE_ACCESS_ERROR = new ErrorCode("security.keyStoreAccessError");
    /**
     * Authentication keys cover a service error, user duplication, user not found, created,
     * removed and access error.
     */
    public static final ErrorCode SECURITY_AUTH_SERVICE_ERROR = new ErrorCode("security.authSerivceError");
    public static final ErrorCode SECURITY_AUTH_USER_DUPLICATE = new ErrorCode("security.userDuplicated");
    public static final ErrorCode SECURITY_AUTH_USER_NOT_FOUND = new ErrorCode("security.userNotFound");
    public static final ErrorCode SECURITY_AUTH_USER_CREATED = new ErrorCode("security.userCreated");
    public static final ErrorCode SECURITY_AUTH_USER_REMOVED = new ErrorCode("security.userRemoved");
    public static final ErrorCode SECURITY_AUTH_USER_ACCESS_ERROR = new ErrorCode("security.userAccessError");
    /**
     * SLIP negotiation errors and vendor mismatches end the security group; a similar negotiation
     * pair with the "bas." prefix appears earlier.
     */
    public static final ErrorCode SECURITY_SLIP_NEGOTIATION_ERROR = new ErrorCode("security.slipNegotiationError");
    public static final ErrorCode SECURITY_VENDOR_MISMATCH = new ErrorCode("security.vendorMismatch");
    //-----------------------------------------------
    // Device Filter codes.
    //-----------------------------------------------
    public final static ErrorCode DEVICE_FILTER_NAME = new ErrorCode("device.filter.name");
    /**
     * Keys here start "device.filter."; the heading above uses "public final static" and this one
     * "public static final", with no difference in meaning.
     */
    public static final ErrorCode DEVICE_FILTER_INTERNAL_ERROR = new ErrorCode("device.filter.internalError"); 
        
    //-----------------------------------------------
    // Server manager codes. 
    //-----------------------------------------------
    public static final ErrorCode SERVER_MGR_NAME = new ErrorCode("serverMgr.name");
    /**
     * Server manager keys use "serverMgr."; the shutdown key is followed by started and stopping
     * keys.
     */
    public static final ErrorCode SERVER_FORCEFULY_SHUTDOWN = new ErrorCode("serverMgr.forcefulShowdown");
    public static final ErrorCode SERVER_STARTED = new ErrorCode("serverMgr.serverStarted");
    public static final ErrorCode SERVER_STOPPING = new ErrorCode("serverMgr.serverStopping");
    
    //-----------------------------------------------
    // Server statistics information errors.
    //-----------------------------------------------
    public static final ErrorCode STATISTICS_SERVICE_NAME = new ErrorCode("statistics.name");
    /**
     * Statistics keys start "statistics."; the service instance ID and its not-found case come
     * first.
     */
    public static final ErrorCode STATISTICS_SERVICE_INSTANCE_ID = new ErrorCode("statistics.serviceInstanceID");
    public static final ErrorCode STATISTICS_SID_NOT_FOUND_ERROR = new ErrorCode("statistics.serviceInstanceIDNotFound");
    /**
     * BMS integration keys cover no integration, a DLL load error, a report error and, at the end
     * of the group, a successful report.
     */
    public static final ErrorCode STATISTICS_NO_BMS_INTEGRATION = new ErrorCode("statistics.noBMSIntegration");
    public static final ErrorCode STATISTICS_BMS_DLL_LOAD_ERROR = new ErrorCode("statistics.BMSDllLoadError");
    public static final ErrorCode STATISTICS_REPORT_ERROR = new ErrorCode("statistics.errorReportToBMS");
    /**
     * Three levels, fatal, major and minor, each have their own key, followed by released and
     * release-error keys for the MC.
     */
    public static final ErrorCode STATISTICS_FATAL_ERROR = new ErrorCode("statistics.fatalErrorGettingMC");
    public static final ErrorCode STATISTICS_MAJOR_ERROR = new ErrorCode("statistics.majorErrorGettingMC");
    public static final ErrorCode STATISTICS_MINOR_ERROR = new ErrorCode("statistics.minorErrorGettingMC");
    public static final ErrorCode STATISTICS_MC_RELEASED = new ErrorCode("statistics.MCReleased");
    public static final ErrorCode STATISTICS_MC_RELEASE_ERROR = new ErrorCode("statistics.MCReleaseError");
    public static final ErrorCode STATISTICS_REPORT_OK = new ErrorCode("statistics.reportToBMSOK");
    
    //-----------------------------------------------
    // Transformer service errors.
    //-----------------------------------------------
    public static final ErrorCode TRANSFORMER_SERVICE_NAME = new ErrorCode("transformer.serviceName");
    /**
     * Transformer keys start "transformer."; transformation, decompaction and compaction failures
     * are distinct.
     */
    public static final ErrorCode TRANSFORMER_TRANSFORMATION_ERROR = new ErrorCode("transformer.transformationError");
    public static final ErrorCode TRANSFORMER_DECOMPACTION_ERROR = new ErrorCode("transformer.decompactionError");
    public static final ErrorCode TRANSFORMER_COMPACTION_ERROR = new ErrorCode("transformer.compactionError");
    /**
     * A missing mapping and a missing mapping store are separate keys.
     */
    public static final ErrorCode TRANSFORMER_NO_MAPPING = new ErrorCode("transformer.noMapping");
    public static final ErrorCode TRANSFORMER_ELEMENT_CREATE_ERROR = new ErrorCode("transformer.elementCreateError");
    public static final ErrorCode TRANSFORMER_INVALID_COMPACT_MSG = new ErrorCode("transformer.invalidCompactMsg");
    public static final ErrorCode TRANSFORMER_NO_MAPPINGSTORE_FOUND = new ErrorCode("transformer.noMappingStoreFound");
    public static final ErrorCode TRANSFORMER_DESERIALIZE_ERROR = new ErrorCode("transformer.deserializeError");
    /**
     * A backend response without a mapping, a default value error and an array path error close
     * the group.
     */
    public static final ErrorCode TRANSFORMER_BACKEND_RESPONSE_NOT_MAPPED = new ErrorCode("transformer.backendResponseNotMapped");
    public static final ErrorCode TRANSFORMER_DEFAULT_VALUE_ERROR = new ErrorCode("transformer.elementDefaulValError");
    public static final ErrorCode TRANSFORMER_ARRAY_PATH_ERROR = new ErrorCode("transformer.arrayPathError");
    
    //-----------------------------------------------
    // Cluster service error codes.
    //-----------------------------------------------
    public static final ErrorCode CLUSTER_SERVICE_NAME = new ErrorCode("cluster.serviceName");
    /**
     * Cluster keys start "cluster."; the HTTP client has separate start and stop failures.
     */
    public static final ErrorCode CLUSTER_HTTP_CLIENT_START_ERROR = new ErrorCode("cluster.httpClientStartFailure");
    public static final ErrorCode CLUSTER_HTTP_CLIENT_STOP_ERROR = new ErrorCode("cluster.httpClientStopFailure");
    /**
     * Routable message serialisation has separate keys for each direction.
     */
    public static final ErrorCode CLUSTER_ROUTABLE_MESSAGE_DESERIALIZATION_ERROR  = new ErrorCode("cluster.routableMessageDeserializationError");
    public static final ErrorCode CLUSTER_ROUTABLE_MESSAGE_SERIALIZATION_ERROR  = new ErrorCode("cluster.routableMessageSerializationError");
    /**
     * Assignment keys cover reassignment, load, provision and removal failures, plus started and
     * ended keys for reassignment.
     */
    public static final ErrorCode CLUSTER_ASSIGNMENT_REASSIGNMENT_ERROR = new ErrorCode("cluster.reassignmentError");
    public static final ErrorCode CLUSTER_ASSIGNMENT_LOAD_ERROR = new ErrorCode("cluster.loadAssignmentError");
    public static final ErrorCode CLUSTER_ASSIGNMENT_PROVISION_ERROR = new ErrorCode("cluster.provisionAssignmentError");
    public static final ErrorCode CLUSTER_ASSIGNMENT_REMOVAL_ERROR = new ErrorCode("cluster.removalAssignmentError");
    public static final ErrorCode CLUSTER_ASSIGNMENT_REASSIGNMENT_STARTED = new ErrorCode("cluster.reassignmentStarted");
    public static final ErrorCode CLUSTER_ASSIGNMENT_REASSIGNMENT_ENDED = new ErrorCode("cluster.reassignmentEnded");
    /**
     * Membership checks split each failure by source, database or internal, for both the stonith
     * check and the self-status check.
     */
    public static final ErrorCode CLUSTER_MEMBERSHIP_STONITH_DB_ERROR = new ErrorCode("cluster.membershipStonithDBError");
    public static final ErrorCode CLUSTER_MEMBERSHIP_STONITH_INTERNAL_ERROR = new ErrorCode("cluster.membershipStonithInternalError");
    public static final ErrorCode CLUSTER_MEMBERSHIP_CHECK_SELF_STATUS_DB_ERROR = new ErrorCode("cluster.membershipCheckSelfStatusDBError");
    public static final ErrorCode CLUSTER_MEMBERSHIP_CHECK_SELF_STATUS_INTERNAL_ERROR = new ErrorCode("cluster.membershipCheckSelfStatusInternalError");
    /**
     * A node shutting down has its own membership key, separate from the heartbeat keys that
     * follow.
     */
    public static final ErrorCode CLUSTER_MEMBERSHIP_SHUTTING_DOWN_NODE = new ErrorCode("cluster.membershipShuttingDownNodeError");
    /**
     * Heartbeat keys cover send failure, delay, attempt, a terminated sender, a missing heartbeat,
     * a received one and a receive delay.
     */
    public static final ErrorCode CLUSTER_MEMBERSHIP_HEARTBEAT_SEND_FAILURE = new ErrorCode("cluster.membershipHeartbeatSendFailure");
    public static final ErrorCode CLUSTER_MEMBERSHIP_HEARTBEAT_SEND_DELAY = new ErrorCode("cluster.membershipHeartbeatSendDelay");
    public static final ErrorCode CLUSTER_MEMBERSHIP_HEARTBEAT_SEND_ATTEMPT = new ErrorCode("cluster.membershipHeartbeatSendAttempt");
    public static final ErrorCode CLUSTER_MEMBERSHIP_HEARTBEAT_SENDER_TERMINATED = new ErrorCode("cluster.membershipHeartbeatSenderTerminated");
    public static final ErrorCode CLUSTER_MEMBERSHIP_HEARTBEAT_MISSING = new ErrorCode("cluster.membershipHeartbeatMissing");
    public static final ErrorCode CLUSTER_MEMBERSHIP_HEARTBEAT_RECEIVED = new ErrorCode("cluster.membershipHeartbeatReceived");
    public static final ErrorCode CLUSTER_MEMBERSHIP_HEARTBEAT_RECEIVE_DELAY = new ErrorCode("cluster.membershipHeartbeatReceiveDelay");
    /**
     * Membership events, failover delay and a node marked down follow.
     */
    public static final ErrorCode CLUSTER_MEMBERSHIP_EVENT_ERROR = new ErrorCode("cluster.membershipEventError");
    public static final ErrorCode CLUSTER_MEMBERSHIP_FAILOVER_DELAY = new ErrorCode("cluster.membershipFailoverDelay");
    public static final ErrorCode CLUSTER_MEMBERSHIP_NODE_MARKED_DOWN = new ErrorCode("cluster.membershipNodeMarkedDown");
    /**
     * Registration has started, ended, ACK, NACK, received, error and success keys; unregistration
     * has started, ended and failed.
     */
    public static final ErrorCode CLUSTER_MEMBERSHIP_REGISTRATION_STARTED = new ErrorCode("cluster.membershipRegistrationStarted");
    public static final ErrorCode CLUSTER_MEMBERSHIP_REGISTRATION_ENDED = new ErrorCode("cluster.membershipRegistrationEnded");
    public static final ErrorCode CLUSTER_MEMBERSHIP_REGISTRATION_ACK = new ErrorCode("cluster.membershipRegistrationACK");
    public static final ErrorCode CLUSTER_MEMBERSHIP_REGISTRATION_NACK = new ErrorCode("cluster.membershipRegistrationNACK");
    public static final ErrorCode CLUSTER_MEMBERSHIP_REGISTRATION_RECEIVED = new ErrorCode("cluster.membershipRegistrationReceived");
    public static final ErrorCode CLUSTER_MEMBERSHIP_UNREGISTRATION_STARTED = new ErrorCode("cluster.membershipUnregistrationStarted");
    public static final ErrorCode CLUSTER_MEMBERSHIP_UNREGISTRATION_ENDED = new ErrorCode("cluster.membershipUnregistrationEnded");
    public static final ErrorCode CLUSTER_MEMBERSHIP_UNREGISTRATION_FAILED = new ErrorCode("cluster.membershipUnregistrationFailed");
    public static final ErrorCode CLUSTER_MEMBERSHIP_REGISTRATION_ERROR = new ErrorCode("cluster.membershipRegistrationError");
    public static final ErrorCode CLUSTER_MEMBERSHIP_REGISTRATION_SUCCESS = new ErrorCode("cluster.membershipRegistrationSuccess");
    /**
     * Routing keys split failure, unexpected exception, rejection and its handling, rerouting, and
     * error handling.
     */
    public static final ErrorCode CLUSTER_ROUTING_FAILURE = new ErrorCode("cluster.routingFailure");
    public static final ErrorCode CLUSTER_ROUTING_UNEXPECTED_EXCEPTION = new ErrorCode("cluster.routingUnexpectedException");    
    public static final ErrorCode CLUSTER_ROUTING_REJECTION = new ErrorCode("cluster.routingRejection");
    public static final ErrorCode CLUSTER_ROUTING_REJECTION_HANDLING = new ErrorCode("cluster.routingRejectionHandling");
    public static final ErrorCode CLUSTER_REROUTING_ERROR = new ErrorCode("cluster.reroutingError");
    public static final ErrorCode CLUSTER_ROUTING_ERROR_HANDLING = new ErrorCode("cluster.routingErrorHandling");
    /**
     * Peer up and down events have a key each, and configuration failure ends the group.
     */
    public static final ErrorCode CLUSTER_PEER_IS_UP_EVENT = new ErrorCode("cluster.peerIsUpEvent");
    public static final ErrorCode CLUSTER_PEER_IS_DOWN_EVENT = new ErrorCode("cluster.peerIsDownEvent");
    public static final ErrorCode CLUSTER_CONFIGURATION_FAILURE = new ErrorCode("cluster.configurationFailure");
    
    //-----------------------------------------------
    // Message flow service error codes.
    //-----------------------------------------------
    public static final ErrorCode MESSAGE_FLOW_SERVICE_NAME = new ErrorCode("messageFlow.serviceName");
    /**
     * Message flow has its own flow control sync failure key, a different string from the
     * "system.rs." and "system.fc." ones.
     */
    public static final ErrorCode MESSAGE_FLOW_SYNC_APP_FLOW_CONTROL_STATE_FAILURE = new ErrorCode("messageFlow.syncAppFlowControlStateFailure");

    //-----------------------------------------------
    // Cache error codes.
    //-----------------------------------------------
    public static final ErrorCode CACHE = new ErrorCode("cache.name");
    /**
     * Cache keys drop the Error suffix that the field names carry: CACHE_ADD_OBJECT_ERROR gives
     * "cache.addObject".
     */
    public static final ErrorCode CACHE_ADD_OBJECT_ERROR = new ErrorCode("cache.addObject");
    public static final ErrorCode CACHE_REMOVE_OBJECT_ERROR = new ErrorCode("cache.removeObject");
    
    /**
     * Creation failure and entry access failure keys do end in a failure word.
     */
    public static final ErrorCode CACHE_CREATION_FAILED = new ErrorCode("cache.creationFailed");
    public static final ErrorCode CACHE_ENTRY_ACCESS_FAILED = new ErrorCode("cache.accessFailed");
    
    //-----------------------------------------------
    // Config manager error codes.
    //-----------------------------------------------
    public static final ErrorCode CONFIG_MGR_INITIALIZED = new ErrorCode("configmgr.initialized");
    /**
     * Config manager keys cover initialised, a reinitialisation warning, failed initialisation and
     * an invalid directory.
     */
    public static final ErrorCode CONFIG_MGR_REINITIALIZATION_WARN = new ErrorCode("configmgr.notReinit");
    public static final ErrorCode CONFIG_MGR_INITIALIZATION_FAILED = new ErrorCode("configmgr.initFailed");
    public static final ErrorCode CONFIG_MGR_INVALID_DIR = new ErrorCode("configmgr.invalidDirectory");
    
    //-----------------------------------------------
    // Error manager error codes.
    //-----------------------------------------------
    public static final ErrorCode ERROR_MGR_RESOURCE_BUNDLE_MISSING = new ErrorCode("errormgr.resBundleMissing");
        
    //-----------------------------------------------  
    // File utilities error codes.
    //-----------------------------------------------
    public static final ErrorCode FILE_UTIL_IO_ERROR = new ErrorCode("fileutil.ioError");
    
    //-----------------------------------------------
    // Id factory error codes.
    //-----------------------------------------------
    public static final ErrorCode ID_FACTORY_DB_INIT_FAILED = new ErrorCode("idfactory.dbInitFailed");
    /**
     * ID factory keys start "idfactory."; hash seed and realm checks each have a key.
     */
    public static final ErrorCode ID_FACTORY_INVALID_HASH_SEED = new ErrorCode("idfactory.invalidHashSeed");    
    public static final ErrorCode ID_FACTORY_INVALID_REALM = new ErrorCode("idfactory.invalidRealm");
    public static final ErrorCode ID_FACTORY_NEXT_ID_FAILED = new ErrorCode("idfactory.nextIDFailed");
    /**
     * This constant has its own key, distinct from ID_FACTORY_NEXT_ID_FAILED, so getCode
     * returns different strings for the two, and they never compare equal by reference or by
     * equals.
     */
    public static final ErrorCode ID_FACTORY_DB_UPDATE_FAILED = new ErrorCode("idfactory.dbUpdateFailed");
    
    //-----------------------------------------------
    // Jdbc manager error codes.
    //-----------------------------------------------
    public static final ErrorCode JDBC_MGR_COMPONENT = new ErrorCode("jdbcmgr.component");
    /**
     * JDBC manager keys use "jdbcmgr."; the component key is followed by initialised,
     * reinitialisation warning and failed initialisation.
     */
    public static final ErrorCode JDBC_MGR_INITIALIZED = new ErrorCode("jdbcmgr.initialized");
    public static final ErrorCode JDBC_MGR_REINITIALIZATION_WARN = new ErrorCode("jdbcmgr.notReinit");
    public static final ErrorCode JDBC_MGR_INITIALIZATION_FAILED = new ErrorCode("jdbcmgr.initializedFailed");
    
    /**
     * Connection failure, an uninitialised connection and a failed configuration test come next.
     */
    public static final ErrorCode JDBC_MGR_CONNECTION_FAILURE = new ErrorCode("jdbcmgr.connectionFailure");
    public static final ErrorCode JDBC_MGR_CONNECTION_UNINITIALIZED = new ErrorCode("jdbcmgr.connectionUninitialized");
    public static final ErrorCode JDBC_MGR_CONFIGURATION_TEST_FAILED = new ErrorCode("jdbcmgr.configurationTestFailed");
    /**
     * Closing a connection, statement and result set each has a key: "jdbcmgr.connError",
     * "jdbcmgr.stmtError" and "jdbcmgr.rsetError".
     */
    public static final ErrorCode JDBC_MGR_CLOSE_CONN_ERROR = new ErrorCode("jdbcmgr.connError");
    public static final ErrorCode JDBC_MGR_CLOSE_STMT_ERROR = new ErrorCode("jdbcmgr.stmtError");
    public static final ErrorCode JDBC_MGR_CLOSE_RSET_ERROR = new ErrorCode("jdbcmgr.rsetError");
    
    //-----------------------------------------------
    // Jms manager error codes.
    //-----------------------------------------------
    public static final ErrorCode JMS_MGR_INITIALIZED = new ErrorCode("jmsmgr.initialized");
    /**
     * JMS manager keys mirror the config manager's initialised, reinitialisation warning and
     * failure keys, adding an invalid queue type.
     */
    public static final ErrorCode JMS_MGR_REINITIALIZATION_WARN = new ErrorCode("jmsmgr.notReinit");
    public static final ErrorCode JMS_MGR_INITIALIZATION_FAILED = new ErrorCode("jmsmgr.initFailed");
    public static final ErrorCode JMS_MGR_INVALID_QUEUE_TYPE = new ErrorCode("jmsmgr.invalidQueueType");
    
    //-----------------------------------------------
    // Managed service error codes.
    //-----------------------------------------------
    public static final ErrorCode MANAGED_SERVICE_NAME = new ErrorCode("managedService.name");
    /**
     * Managed service keys cover a new state, an illegal state and an internal error.
     */
    public static final ErrorCode MANAGED_SERVICE_NEW_STATE = new ErrorCode("managedService.newState");
    public static final ErrorCode MANAGED_SERVICE_ILLEGAL_STATE = new ErrorCode("managedService.illegalState");
    public static final ErrorCode MANAGED_SERVICE_INTERNAL_ERROR = new ErrorCode("managedService.internalError");

    //-----------------------------------------------
    // Shared object error codes.
    //-----------------------------------------------
    public static final ErrorCode SHARED_OBJECT_CREATE_ERROR = new ErrorCode("sharedobj.createError");
    /**
     * Shared object keys cover create, destroy, a passive-state check and critical mode.
     */
    public static final ErrorCode SHARED_OBJECT_DESTROY_ERROR = new ErrorCode("sharedobj.destroyError");
    public static final ErrorCode SHARED_OBJECT_IS_PASSIVE_ERROR = new ErrorCode("sharedobj.isPassiveError");
    public static final ErrorCode SHARED_OBJECT_CRITICAL_MODE = new ErrorCode("sharedobj.criticalMode");
    
    //-----------------------------------------------
    // Sql utility error codes.
    //-----------------------------------------------
    public static final ErrorCode SQL_UTIL_INVALID_DB = new ErrorCode("sqlutil.invalidDB");
    /**
     * SQL utility keys cover an invalid database, an invalid script and a failed script.
     */
    public static final ErrorCode SQL_UTIL_INVALID_SCRIPT = new ErrorCode("sqlutil.invalidScript");
    public static final ErrorCode SQL_UTIL_SCRIPT_FAILED = new ErrorCode("sqlutil.scriptFailed");
    
    //-----------------------------------------------
    // Thread util error codes.
    //-----------------------------------------------
    public static final ErrorCode THREAD_COMPONENT_NAME = new ErrorCode("thread.componentName");
    /**
     * Thread keys start "thread."; invalid priority, dropped tasks, no tasks and internal errors
     * come first.
     */
    public static final ErrorCode THREAD_INVALID_PRIORITY = new ErrorCode("thread.invalidPriority");
    public static final ErrorCode THREAD_DROPPING_TASKS = new ErrorCode("thread.dropTasks");
    public static final ErrorCode THREAD_NO_TASKS = new ErrorCode("thread.noTasks");
    public static final ErrorCode THREAD_INTERNAL_ERROR = new ErrorCode("thread.internalError");
    
    /**
     * Pool lifecycle keys: started, stopping gracefully or forcefully, stopped and blocked.
     */
    public static final ErrorCode THREAD_POOL_STARTED = new ErrorCode("thread.threadPoolStarted");
    public static final ErrorCode THREAD_POOL_STOPPING_GRACEFULLY = new ErrorCode("thread.threadPoolStoppingGracefully");
    public static final ErrorCode THREAD_POOL_STOPPING_FORCEFULLY = new ErrorCode("thread.threadPoolStoppingForcefully");
    public static final ErrorCode THREAD_POOL_STOPPED = new ErrorCode("thread.threadPoolStopped");
    public static final ErrorCode THREAD_POOL_BLOCKED = new ErrorCode("thread.threadPoolBlocked");
    
    /**
     * Allocation failure has a general key and one for a stopped pool.
     */
    public static final ErrorCode THREAD_ALLOCATE_ERROR = new ErrorCode("thread.allocateError");
    public static final ErrorCode THREAD_ALLOCATE_FAIL_POOL_STOPPED = new ErrorCode("thread.allocateFailPoolStopped");
    
    //-----------------------------------------------
    // Processor component codes.
    //-----------------------------------------------
    public static final ErrorCode PROCESSOR_SERVICE_NAME = new ErrorCode("processor.serviceName");
    /**
     * These keys reuse the "processor." prefix of the earlier processor group; most in this first
     * run name events, such as "processor.onDeviceMessage", rather than failures.
     */
    public static final ErrorCode PROCESSOR_EVENT_RECV_DEVICE_MSG = new ErrorCode("processor.onDeviceMessage");
    public static final ErrorCode PROCESSOR_EVENT_RECV_NOTIF = new ErrorCode("processor.onNotificationMessage");
    public static final ErrorCode PROCESSOR_EVENT_RECV_ACK = new ErrorCode("processor.onAckMessage");
    public static final ErrorCode PROCESSOR_EVENT_SEND_MSG = new ErrorCode("processor.sendMessage");
    /**
     * The field says RESEND_MSG, but the key is "processor.retryUnackedMsgs".
     */
    public static final ErrorCode PROCESSOR_EVENT_RESEND_MSG = new ErrorCode("processor.retryUnackedMsgs");
    public static final ErrorCode PROCESSOR_EVENT_HANDLER_INIT = new ErrorCode("processor.handlerInit");
    public static final ErrorCode PROCESSOR_EVENT_HANDLER_CLOSED = new ErrorCode("processor.handlerClosed");
    /**
     * Device online and offline are paired keys.
     */
    public static final ErrorCode PROCESSOR_EVENT_DEVICE_ONLINE = new ErrorCode("processor.deviceOnline");
    public static final ErrorCode PROCESSOR_EVENT_DEVICE_OFFLINE = new ErrorCode("processor.deviceOffline");
    public static final ErrorCode PROCESSOR_EVENT_TRANSFORM_REQUEST = new ErrorCode("processor.transformRequest");
    public static final ErrorCode PROCESSOR_EVENT_INTERNAL_REQUEST = new ErrorCode("processor.internalRequest");
    public static final ErrorCode PROCESSOR_EVENT_INTERNAL_RESPONSE = new ErrorCode("processor.internalResponse");
    public static final ErrorCode PROCESSOR_EVENT_PROCESS_MSG = new ErrorCode("processor.processMsg");
    public static final ErrorCode PROCESSOR_EVENT_HANDLER_SUSPENDED = new ErrorCode("processor.handlerSuspended");
    /**
     * Errors, pushes and push failures are separate keys, with a distinct key for failures while
     * processing a message on push.
     */
    public static final ErrorCode PROCESSOR_EVENT_ERROR = new ErrorCode("processor.processorError");
    public static final ErrorCode PROCESSOR_EVENT_PUSH_MSG = new ErrorCode("processor.pushMsgToDevice");
    public static final ErrorCode PROCESSOR_EVENT_PUSH_ERR = new ErrorCode("processor.pushError");
    public static final ErrorCode PROCESSOR_EVENT_MSGPROCONPUSH_ERR = new ErrorCode("processor.msgProcessOnPushError");
    /**
     * Rebundling, ignored events and messages, and an app deleted on the device follow.
     */
    public static final ErrorCode PROCESSOR_EVENT_REBUNDLE = new ErrorCode("processor.rebundleLargeBundle");
    public static final ErrorCode PROCESSOR_EVENT_IGNORED_EVENT = new ErrorCode("processor.ignoredHandlerEvent");
    public static final ErrorCode PROCESSOR_EVENT_IGNORED_MSG = new ErrorCode("processor.ignoredMessage");
    public static final ErrorCode PROCESSOR_EVENT_APP_DELETED = new ErrorCode("processor.appIsDeletedOnDevice");
    /**
     * Rollback of unacked messages and of expired messages have separate error keys.
     */
    public static final ErrorCode PROCESSOR_EVENT_ROLLBACK_UNACKED_MSG_ERR  = new ErrorCode("processor.rollbackUnackedMsgError");    
    public static final ErrorCode PROCESSOR_EVENT_EXPIRED_MSG_ERR = new ErrorCode("processor.rollbackExpiredMsgError");
    
    /**
     * An unexpected event and a handled event are separate keys.
     */
    public static final ErrorCode PROCESSOR_UNEXPECTED_EVENT = new ErrorCode("processor.unexpectedEvent");
    
    public static final ErrorCode PROCESSOR_EVENT_HANDLER_EVENT = new ErrorCode("processor.handleEvent");
    
    /**
     * Keys for no more messages, connector errors, dropped messages, transformation and delete
     * errors, processed messages and message removal errors follow.
     */
    public static final ErrorCode PROCESSOR_EVENT_NO_MORE_MSGS = new ErrorCode("processor.noMoreMsgs");
    public static final ErrorCode PROCESSOR_EVENT_CONNECTOR_ERR = new ErrorCode("processor.connectorErr");
    public static final ErrorCode PROCESSOR_EVENT_DROP_MSGS  = new ErrorCode("processor.dropMessages");
    public static final ErrorCode PROCESSOR_EVENT_MSG_TRANSFORMATION_ERROR = new ErrorCode("processor.messageTransformationError");
    public static final ErrorCode PROCESSOR_EVENT_DELETE_APP_ERROR = new ErrorCode("processor.deleteAppError");    
    public static final ErrorCode PROCESSOR_EVENT_MSG_PROCESSED = new ErrorCode("processor.msgProcessed");
    public static final ErrorCode PROCESSOR_EVENT_REMOVE_MSGS_ERROR = new ErrorCode("processor.removeMessagesError");
    /**
     * Message store operations each have a key: get, get all, count, store, remove and remove all,
     * with replace below.
     */
    public static final ErrorCode PROCESSOR_EVENT_GET_MSGS = new ErrorCode("processor.getMessages");
    public static final ErrorCode PROCESSOR_EVENT_GET_ALL_MSGS = new ErrorCode("processor.getAllMessages");
    public static final ErrorCode PROCESSOR_EVENT_GET_MSG_COUNT = new ErrorCode("processor.getMessageCount");
    public static final ErrorCode PROCESSOR_EVENT_STORE_MSGS = new ErrorCode("processor.storeMessages");
    public static final ErrorCode PROCESSOR_EVENT_REMOVE_MSGS = new ErrorCode("processor.removeMessages");
    public static final ErrorCode PROCESSOR_EVENT_REMOVE_ALL_MSGS = new ErrorCode("processor.removeAllMessages");
    
    public static final ErrorCode PROCESSOR_EVENT_REPLACE_MSG = new ErrorCode("processor.replaceMessage");
   
    /**
     * Lookups by pending messages have three keys: device with messages, device with messages for
     * an app, and app with messages for a device.
     */
    public static final ErrorCode PROCESSOR_EVENT_GET_DEVICE_WITH_MSGS = new ErrorCode("processor.getDeviceWithMessages");

    public static final ErrorCode PROCESSOR_EVENT_GET_DEVICE_WITH_MSGS_FOR_APP = new ErrorCode("processor.getDeviceWithMessagesForApp");
    public static final ErrorCode PROCESSOR_EVENT_GET_APP_WITH_MSGS_FOR_DEVICE = new ErrorCode("processor.getAppWithMessagesForDevice");
    /**
     * The quarantine notification threshold has its own key; the related count appears as
     * PARM_QUAR_NOTIF_COUNT in the parameter group.
     */
    public static final ErrorCode PROCESSOR_EVENT_QUAR_NOTIF_THRESHOLD_EXCEEDED = new ErrorCode("processor.quarNotifThresholdExceeded");
    /**
     * Replacing a message with an error has one key for the action and one for a failure of it.
     */
    public static final ErrorCode PROCESSOR_EVENT_REPLACE_MSG_WITH_ERR  = new ErrorCode("processor.replaceMsgWithErr");
    public static final ErrorCode PROCESSOR_EVENT_REPLACE_MSG_WITH_ERR_ERROR  = new ErrorCode("processor.replaceMsgWithErrError");
    /**
     * Unexpected messages, load errors and receive errors close this run; the receive-error
     * constant is named with QUEUE_ but its key is "processor.receiveError".
     */
    public static final ErrorCode PROCESSOR_EVENT_UNEXPECTED_MSG = new ErrorCode("processor.unexpectedMsg");
    public static final ErrorCode PROCESSOR_EVENT_LOAD_MSG_ERR = new ErrorCode("processor.loadMsgErr");
    public static final ErrorCode QUEUE_RECEIVER_RECIEVE_ERROR = new ErrorCode("processor.receiveError");

    /**
     * The central PI credentials key is "processor.processCentralPIError".
     */
    public static final ErrorCode PROCESSOR_EVENT_CENTRAL_PI_CREDENTIALS_ERROR  = new ErrorCode("processor.processCentralPIError");        
    public static final ErrorCode PROCESSOR_EVENT_SDR47228  = new ErrorCode("processor.creatingAppForMessage(SDR47228)");


    //-----------------------------------------------
    // Parameter codes.
    //-----------------------------------------------
    public static final ErrorCode PARM_ACK_STATUS = new ErrorCode("parm.ackStatus");
    /**
     * Keys from here start "parm." and each names a single value, such as an app URI or a device
     * PIN, rather than an event; PARM_ACK_STATUS gives "parm.ackStatus".
     */
    public static final ErrorCode PARM_APP_URI = new ErrorCode("parm.appURI");
    public static final ErrorCode PARM_APP_ID = new ErrorCode("parm.appID");
    /**
     * Application attributes get one key each: version, name, locale and vendor.
     */
    public static final ErrorCode PARM_APP_VERSION = new ErrorCode("parm.appVer");    
    public static final ErrorCode PARM_APP_NAME = new ErrorCode("parm.appName");    
    public static final ErrorCode PARM_APP_LOCALE = new ErrorCode("parm.appLocale");    
    public static final ErrorCode PARM_APP_VENDOR = new ErrorCode("parm.appVendor");
    /**
     * CS parameters cover URL, canonical name and ID.
     */
    public static final ErrorCode PARM_CS_URL = new ErrorCode("parm.csURL");    
    public static final ErrorCode PARM_CS_CANONICAL_NAME = new ErrorCode("parm.csCanonicalName");    
    public static final ErrorCode PARM_CS_ID = new ErrorCode("parm.csID");
    /**
     * Backend service and URL keys are followed by bundle start, end, size and URL.
     */
    public static final ErrorCode PARM_BACKEND_SERVICE = new ErrorCode("parm.backEndService");
    public static final ErrorCode PARM_BACKEND_URL  = new ErrorCode("parm.backEndURL");
    public static final ErrorCode PARM_BUNDLE_END_ID = new ErrorCode("parm.bundleEndID");
    public static final ErrorCode PARM_BUNDLE_SIZE = new ErrorCode("parm.bundleSize");
    public static final ErrorCode PARM_BUNDLE_START_ID = new ErrorCode("parm.bundleStartID");
    public static final ErrorCode PARM_BUNDLE_URL = new ErrorCode("parm.bundleURL");    
    public static final ErrorCode PARM_DEDICATED_URL = new ErrorCode("parm.dedicatedURL");    
    /**
     * Parent location maps to "parm.parentImport" and import location to "parm.import"; field and
     * key wording differ.
     */
    public static final ErrorCode PARM_PARENT_LOCATION = new ErrorCode("parm.parentImport");
    public static final ErrorCode PARM_IMPORT_LOCATION = new ErrorCode("parm.import");   
    public static final ErrorCode PARM_DELIVERY_MODE = new ErrorCode("parm.deliveryMode");    
    /**
     * Device parameters cover ID, PIN, RE version and admin policy, and policies add on-device, ID
     * and name keys.
     */
    public static final ErrorCode PARM_DEVICE_ID = new ErrorCode("parm.deviceID");
    public static final ErrorCode PARM_DEVICE_PIN = new ErrorCode("parm.devicePIN");
    public static final ErrorCode PARM_DEVICE_REVER = new ErrorCode("parm.REVersion");
    public static final ErrorCode PARM_DEVICE_ADMIN_POLICY = new ErrorCode("parm.clientAdminPolicy");
    public static final ErrorCode PARM_POLICY_ON_DEVICE = new ErrorCode("parm.policyOnDevice");
    public static final ErrorCode PARM_POLICY_ID = new ErrorCode("parm.policyID");
    public static final ErrorCode PARM_POLICY_NAME = new ErrorCode("parm.policyName");    
    /**
     * The old device PIN key is separate from the current PIN key, so both values can be labelled
     * in one message.
     */
    public static final ErrorCode PARM_OLD_DEVICE_PIN = new ErrorCode("parm.oldDevicePIN");
    public static final ErrorCode PARM_PART = new ErrorCode("parm.part");
    public static final ErrorCode PARM_TASK_ID = new ErrorCode("parm.taskID");
    /**
     * Authentication parameters cover target and proxy addresses, an attempt number for each,
     * scheme, endpoint type and session ID.
     */
    public static final ErrorCode PARM_TARGET_ENDPOINT_ADDRESS = new ErrorCode("parm.targetEndpointAddress");
    public static final ErrorCode PARM_PROXY_ADDRESS = new ErrorCode("parm.proxyAddress");
    public static final ErrorCode PARM_TARGET_AUTH_ATTEMPT_NUMBER = new ErrorCode("parm.targetAuthAttemptNumber");
    public static final ErrorCode PARM_PROXY_AUTH_ATTEMPT_NUMBER = new ErrorCode("parm.proxyAuthAttemptNumber");
    public static final ErrorCode PARM_AUTH_SCHEME = new ErrorCode("parm.authScheme");
    public static final ErrorCode PARM_ENDPOINT_TYPE = new ErrorCode("parm.endpointType");
    public static final ErrorCode PARM_AUTH_SESSION_ID = new ErrorCode("parm.authSessionID");
    /**
     * Event and error parameters each pair a code with a description.
     */
    public static final ErrorCode PARM_EVENT_CODE = new ErrorCode("parm.eventCode");
    public static final ErrorCode PARM_EVENT_DESC = new ErrorCode("parm.eventDesc");
    public static final ErrorCode PARM_EVENT_PARM = new ErrorCode("parm.eventParm");
    public static final ErrorCode PARM_ERROR_CODE = new ErrorCode("parm.errorCode");
    public static final ErrorCode PARM_ERROR_DESC = new ErrorCode("parm.errorDesc");
    public static final ErrorCode PARM_INTERNAL_MSG = new ErrorCode("parm.internalMessage");
    /**
     * Message parameters cover ID, code, name, type and correlation ID.
     */
    public static final ErrorCode PARM_MSG_ID = new ErrorCode("parm.msgID");
    public static final ErrorCode PARM_MSG_CODE = new ErrorCode("parm.msgCode");
    public static final ErrorCode PARM_MSG_NAME = new ErrorCode("parm.msgName");
    public static final ErrorCode PARM_MSG_TYPE = new ErrorCode("parm.msgType");
    public static final ErrorCode PARM_MSG_CORR_ID = new ErrorCode("parm.correlationID");    
    /**
     * A replaced message and the messages replacing it have separate keys.
     */
    public static final ErrorCode PARM_REPLACED_MSG = new ErrorCode("parm.replaceMessage");
    public static final ErrorCode PARM_REPLACE_WITH_MSG = new ErrorCode("parm.replaceWithMessages");
    public static final ErrorCode PARM_SECURITY_MODE = new ErrorCode("parm.securityMode");
    public static final ErrorCode PARM_SECURITY_VERSION = new ErrorCode("parm.securityVer");
    public static final ErrorCode PARM_IS_DELETED = new ErrorCode("parm.isDeleted");
    /**
     * Subscription parameters cover ID, end reason, external ID, the subscription itself, device
     * subscription ID and management URL.
     */
    public static final ErrorCode PARM_SUBSCR_ID = new ErrorCode("parm.subscriptionID");
    public static final ErrorCode PARM_SUBSCR_END_REASON = new ErrorCode("parm.subscriptionEndReason");
    public static final ErrorCode PARM_SUBSCR_EXTERNAL_ID = new ErrorCode("parm.subscrExternalID");
    public static final ErrorCode PARM_SUBSCRIPTION = new ErrorCode("parm.subscription");
    public static final ErrorCode PARM_DEVICE_SUBSCR_ID = new ErrorCode("parm.deviceSubscrID");
    public static final ErrorCode PARM_SUBSCR_MNGM_URL = new ErrorCode("parm.subscrMngmUrl");
    public static final ErrorCode PARM_ACTION = new ErrorCode("parm.action");
    public static final ErrorCode PARM_VENDOR_ERR_DESC = new ErrorCode("parm.vendorErrMsg");
    /**
     * State flags cover active, flow, quarantined, offline, shutdown, blocked, can close, pending
     * acks, handler closed and task presence.
     */
    public static final ErrorCode PARM_ACTIVE_STATE = new ErrorCode("parm.activeState");
    public static final ErrorCode PARM_FLOW_STATE = new ErrorCode("parm.flowState");
    public static final ErrorCode PARM_IS_QUARANTINED = new ErrorCode("parm.isQuarantined");
    public static final ErrorCode PARM_IS_OFFLINE = new ErrorCode("parm.isOffline");
    public static final ErrorCode PARM_IS_SHUTDOWN = new ErrorCode("parm.isShutdown");
    public static final ErrorCode PARM_IS_BLOCKED = new ErrorCode("parm.isBlocked");
    public static final ErrorCode PARM_CAN_CLOSE = new ErrorCode("parm.canClose");
    public static final ErrorCode PARM_IS_PENDING_ACKS = new ErrorCode("parm.isPendingAcks");
    public static final ErrorCode PARM_IS_IN_HANDLER_CLOSED = new ErrorCode("parm.isInHandlerClosed");
    public static final ErrorCode PARM_HAS_TASKS = new ErrorCode("parm.hasTasks");
    public static final ErrorCode PARM_MSG_CLASS = new ErrorCode("parm.msgClass");
    public static final ErrorCode PARM_ERR_CAUSE = new ErrorCode("parm.errCause");
    /**
     * Connection details have user name, host and port keys, followed by a thread allocation flag.
     */
    public static final ErrorCode PARM_USERNAME = new ErrorCode("parm.userName");
    public static final ErrorCode PARM_HOST = new ErrorCode("parm.host");
    public static final ErrorCode PARM_PORT = new ErrorCode("parm.port");
    public static final ErrorCode PARM_IS_THREAD_ALLOCATED = new ErrorCode("parm.isThreadAllocated");
    /**
     * Flow counts cover ack wait, send window size and quarantine notification count, then message
     * alert status.
     */
    public static final ErrorCode PARM_ACK_WAIT_COUNT = new ErrorCode("parm.ackWaitCount");
    public static final ErrorCode PARM_SEND_WINDOW_SIZE = new ErrorCode("parm.sendWindSize");
    public static final ErrorCode PARM_QUAR_NOTIF_COUNT = new ErrorCode("parm.quarNotifCount");
    public static final ErrorCode PARM_MSG_ALERT_STATUS = new ErrorCode("parm.msgAlertStatus");
    /**
     * Message body parameters cover notifications, subscription ends and pushes.
     */
    public static final ErrorCode PARM_NOTIFICATION_MESSAGE = new ErrorCode("parm.notificationMsg");
    public static final ErrorCode PARM_SUBS_END_MESSAGE = new ErrorCode("parm.subscripitonEndMsg");
    public static final ErrorCode PARM_PUSH_MESSAGE = new ErrorCode("parm.pushMessage");
    public static final ErrorCode PARM_PATH = new ErrorCode("parm.path");
    /**
     * Queue name, operation map ID, exception, capacity, task container and name keys follow.
     */
    public static final ErrorCode PARM_QUEUE_NAME = new ErrorCode("parm.queueName");
    public static final ErrorCode PARM_OPER_MAP_ID = new ErrorCode("parm.operMapId");
    public static final ErrorCode PARM_EXCEPTION = new ErrorCode("parm.exception");
    public static final ErrorCode PARM_CAPACITY = new ErrorCode("parm.capacity");
    public static final ErrorCode PARM_TASK_CONTAINER = new ErrorCode("parm.taskContainer");
    public static final ErrorCode PARM_NAME = new ErrorCode("parm.name");    
    /**
     * Proxy exclusions get "parm.nonProxyHosts", followed by a file name key.
     */
    public static final ErrorCode PARM_NON_PROXY_HOSTS = new ErrorCode("parm.nonProxyHosts");    
    public static final ErrorCode PARM_FILE_NAME = new ErrorCode("parm.fileName");    
    /**
     * Direction and delivery flags: inbound, background and reliable.
     */
    public static final ErrorCode PARM_IS_INBOUND = new ErrorCode("parm.isInbound");    
    public static final ErrorCode PARM_IS_BACKGROUND = new ErrorCode("parm.isBackground");
    public static final ErrorCode PARM_IS_RELIABLE = new ErrorCode("parm.isReliable");
    /**
     * Cache and queue sizes each get a key: device, wiclet and queue caches, then device, ack and
     * notification queues.
     */
    public static final ErrorCode PARM_DEVICE_CACHE_SIZE = new ErrorCode("parm.deviceCacheSize");
    public static final ErrorCode PARM_WICLET_CACHE_SIZE = new ErrorCode("parm.wicletCacheSize");
    public static final ErrorCode PARM_QUEUE_CACHE_SIZE = new ErrorCode("parm.queueCacheSize");
    public static final ErrorCode PARM_DEVICE_QUEUE_SIZE = new ErrorCode("parm.deviceQueueSize");
    public static final ErrorCode PARM_ACK_QUEUE_SIZE = new ErrorCode("parm.ackQueueSize");
    public static final ErrorCode PARM_NOTIF_QUEUE_SIZE = new ErrorCode("parm.notifQueueSize");
    /**
     * Timing and count keys: timeout, time and count.
     */
    public static final ErrorCode PARM_TIMEOUT = new ErrorCode("parm.timeout");
    public static final ErrorCode PARM_TIME = new ErrorCode("parm.time");
    public static final ErrorCode PARM_COUNT = new ErrorCode("parm.count");
    /**
     * URL and URI are separate keys, as is the bundle wiclet URI.
     */
    public static final ErrorCode PARM_URL = new ErrorCode("parm.url");
    public static final ErrorCode PARM_URI = new ErrorCode("parm.uri");
    public static final ErrorCode PARM_BUNDLE_WICLET_URI = new ErrorCode("parm.bundleWicletUri");
    /**
     * Policy flags for SSL and unsigned apps, then type and pending transaction count.
     */
    public static final ErrorCode PARM_SSL_ALLOWED = new ErrorCode("parm.sslAllowed");
    public static final ErrorCode PARM_UNSIGNED_APP_ALLOWED = new ErrorCode("parm.unsignedAppAllowed");
    public static final ErrorCode PARM_TYPE = new ErrorCode("parm.type");
    public static final ErrorCode PARM_PENDING_TX_COUNT = new ErrorCode("parm.pendingTxCount");
    
    /**
     * These keys name the central push user and password parameters; the constants hold only the
     * key text, never a value.
     */
    public static final ErrorCode PARM_CENTRAL_PI_USER  = new ErrorCode("parm.centralPushUser");
    public static final ErrorCode PARM_CENTRAL_PI_PASSWORD = new ErrorCode("parm.centralPushPassword");
    
    /**
     * A generic password key and a queue type key follow.
     */
    public static final ErrorCode PARM_PASSWORD  = new ErrorCode("parm.password");
    public static final ErrorCode PARM_QUEUETYPE  = new ErrorCode("parm.queueType");

    /**
     * Keystore, alias, key, value, max, size and status keys are general-purpose labels.
     */
    public static final ErrorCode PARM_KEYSTORE = new ErrorCode("parm.keystore");
    public static final ErrorCode PARM_ALIAS = new ErrorCode("parm.alias");    
    public static final ErrorCode PARM_KEY = new ErrorCode("parm.key");
    public static final ErrorCode PARM_VALUE = new ErrorCode("parm.value");
    public static final ErrorCode PARM_MAX = new ErrorCode("parm.max");
    public static final ErrorCode PARM_SIZE = new ErrorCode("parm.size");
    public static final ErrorCode PARM_STATUS = new ErrorCode("parm.status");
    
    public static final ErrorCode PARM_WICLET_NAME = new ErrorCode("parm.wicletName");
    /**
     * Version keys separate bundle, server and plain version, with a bundle wiclet version below.
     */
    public static final ErrorCode PARM_BUNDLE_VERSION = new ErrorCode("parm.bundleVersion");
    public static final ErrorCode PARM_SERVER_VERSION = new ErrorCode("parm.serverVersion");
    public static final ErrorCode PARM_VERSION = new ErrorCode("parm.version");
    
    public static final ErrorCode PARM_BUNDLE_WICLET_VERSION = new ErrorCode("parm.bundleWicletVersion");
    
    /**
     * Locale has a general key and a bundle wiclet key.
     */
    public static final ErrorCode PARM_LOCALE = new ErrorCode("parm.locale");    
    public static final ErrorCode PARM_BUNDLE_WICLET_LOCALE = new ErrorCode("parm.bundleWicletLocale");    
    
    /**
     * Component and field names each have a key.
     */
    public static final ErrorCode PARM_CMP_NAME = new ErrorCode("parm.componentName");
    public static final ErrorCode PARM_FIELD_NAME = new ErrorCode("parm.fieldName");

    public static final ErrorCode PARM_WICLET_ID = new ErrorCode("parm.wicletID");
    
    /**
     * Operation, filter, element and level keys follow.
     */
    public static final ErrorCode PARM_OPERATION = new ErrorCode("parm.operation");
    
    public static final ErrorCode PARM_FILTER = new ErrorCode("parm.filter");
    public static final ErrorCode PARM_ELEMENT = new ErrorCode("parm.element");
    public static final ErrorCode PARM_LEVEL = new ErrorCode("parm.level");
    
    /**
     * JDBC URL and driver ID keys use "parm."; the driver class, jars and info keys use "param.",
     * a different first segment.
     */
    public static final ErrorCode PARM_JDBC_URL = new ErrorCode("parm.jdbcURL");
    public static final ErrorCode PARM_JDBC_DRIVER_ID = new ErrorCode("parm.driverID");
    public static final ErrorCode PARM_JDBC_DRIVER_CLASS = new ErrorCode("param.driverClass");
    public static final ErrorCode PARM_JDBC_DRIVER_JARS = new ErrorCode("param.driverJars");
    public static final ErrorCode PARM_JDBC_DRIVER_INFO = new ErrorCode("param.driverInfo");
    
    /**
     * Database paging parameters, page size, offset and total, use "param." with an underscore
     * stem, e.g. "param.db_pageSize".
     */
    public static final ErrorCode PARM_DB_PAGE_SIZE = new ErrorCode("param.db_pageSize");
    public static final ErrorCode PARM_DB_OFFSET = new ErrorCode("param.db_offset");
    public static final ErrorCode PARM_DB_TOTAL = new ErrorCode("param.db_total");
    
    /**
     * Session ID, SQL statement and state also use "param.".
     */
    public static final ErrorCode PARM_SESSION_ID = new ErrorCode("param.sessionID");
    public static final ErrorCode PARM_STATEMENT = new ErrorCode("param.sqlStatement");    
    public static final ErrorCode PARM_STATE = new ErrorCode("param.state");    
    
    /**
     * The cache region key uses "parm." again.
     */
    public static final ErrorCode PARM_CACHE_REGION = new ErrorCode("parm.cacheRegion");
    
    /**
     * Cluster parameters cover node ID, status description, missed heartbeat delay and failover
     * delay.
     */
    public static final ErrorCode PARM_NODE_ID = new ErrorCode("parm.nodeID");
    public static final ErrorCode PARM_STATUS_DESCRIPTION = new ErrorCode("parm.statusDescription");
    public static final ErrorCode PARM_MISSED_HEARTBEAT_DELAY = new ErrorCode("parm.missedHeartbeatDelay");
    public static final ErrorCode PARM_FAILOVER_DELAY = new ErrorCode("parm.failoverDelay");
    
    //-----------------------------------------------
    // Proxy codes.
    //-----------------------------------------------
    public static final ErrorCode PAC_FILE_LOAD_ERR = new ErrorCode("httpproxy.pacfile.load");
    /**
     * Proxy keys start "httpproxy."; PAC file load and select come first.
     */
    public static final ErrorCode PAC_FILE_SELECT_ERR = new ErrorCode("httpproxy.pacfile.select");
    /**
     * Automatic proxy keys share "httpproxy.auto." and cover unknown, failed, script, handle, URL,
     * login, download, scheme and windll cases.
     */
    public static final ErrorCode HTTP_PROXY_AUTO_UNKNOWN = new ErrorCode("httpproxy.auto.unknown");
    public static final ErrorCode HTTP_PROXY_AUTO_FAILED = new ErrorCode("httpproxy.auto.failed");
    public static final ErrorCode HTTP_PROXY_AUTO_SCRIPT = new ErrorCode("httpproxy.auto.script");
    public static final ErrorCode HTTP_PROXY_AUTO_HANDLE = new ErrorCode("httpproxy.auto.handle");
    public static final ErrorCode HTTP_PROXY_AUTO_URL = new ErrorCode("httpproxy.auto.url");
    public static final ErrorCode HTTP_PROXY_AUTO_LOGIN = new ErrorCode("httpproxy.auto.login");
    public static final ErrorCode HTTP_PROXY_AUTO_DOWNLOAD = new ErrorCode("httpproxy.auto.download");
    public static final ErrorCode HTTP_PROXY_AUTO_SCHEME = new ErrorCode("httpproxy.auto.scheme");
    public static final ErrorCode HTTP_PROXY_AUTO_WINDLL = new ErrorCode("httpproxy.auto.windll");
    /**
     * The unreachable-URL key has four segments: "httpproxy.url.not.reachable".
     */
    public static final ErrorCode HTTP_PROXY_URL_NOT_REACHEABLE  = new ErrorCode("httpproxy.url.not.reachable");
    /**
     * Setup, init and service keys come next, then "httpproxy.proxy." keys for ignored, enabled
     * and disabled.
     */
    public static final ErrorCode HTTP_PROXY_SETUP = new ErrorCode("httpproxy.setup");
    public static final ErrorCode HTTP_PROXY_INIT = new ErrorCode("httpproxy.init");
    public static final ErrorCode HTTP_PROXY_SERVICE  = new ErrorCode("httpproxy.service");        
    public static final ErrorCode HTTP_PROXY_IGNORED = new ErrorCode("httpproxy.proxy.ignored");
    public static final ErrorCode HTTP_PROXY_ENABLED = new ErrorCode("httpproxy.proxy.enabled");
    public static final ErrorCode HTTP_PROXY_DISABLED = new ErrorCode("httpproxy.proxy.disabled");
  
    /**
     * Admin proxy keys start "admin.proxy."; their first segment matches the admin group, though
     * they sit with the proxy keys.
     */
    public static final ErrorCode ADMIN_PROXY_DB_ERROR = new ErrorCode("admin.proxy.db.error");
    /**
     * Regex, proxy string, user password, priority, PAC auto and PAC URL keys each cover one
     * setting.
     */
    public static final ErrorCode ADMIN_PROXY_REGEX = new ErrorCode("admin.proxy.regex");
    public static final ErrorCode ADMIN_PROXY_PROXYSTRING = new ErrorCode("admin.proxy.proxystring");
    public static final ErrorCode ADMIN_PROXY_USER_PASSWORD = new ErrorCode("admin.proxy.userpassword");
    public static final ErrorCode ADMIN_PROXY_PRIORITY = new ErrorCode("admin.proxy.priority");
    public static final ErrorCode ADMIN_PROXY_PAC_AUTO = new ErrorCode("admin.proxy.pacauto");
    public static final ErrorCode ADMIN_PROXY_PACURL = new ErrorCode("admin.proxy.pacurl");
    /**
     * Regex syntax, priority uniqueness and regex uniqueness each have a key.
     */
    public static final ErrorCode ADMIN_PROXY_REGEX_SYNTAX = new ErrorCode("admin.proxy.regexsyntax");
    public static final ErrorCode ADMIN_PROXY_PRIORITYUNIQUE = new ErrorCode("admin.proxy.priorityunique");
    public static final ErrorCode ADMIN_PROXY_REGEX_UNIQUE = new ErrorCode("admin.proxy.regexunique");
    
    //-----------------------------------------------
    // Versioning errors.
    //-----------------------------------------------    
    public static final ErrorCode VERSIONING_RESERVED_WICLETS = new ErrorCode("versioning.noReservedWicletVersions");
    /**
     * Versioning keys start "versioning."; reserved wiclets, system messages and no match are the
     * failure cases.
     */
    public static final ErrorCode VERSIONING_SYSTEM_MESSAGES = new ErrorCode("versioning.noSystemMessagesVersions");
    public static final ErrorCode VERSIONING_NO_MATCH = new ErrorCode("versioning.noMatchError");
    /**
     * The handshake keys use "versionHandshake.", a separate first segment, for feature and for
     * device and server minimum and maximum.
     */
    public static final ErrorCode VERSIONING_FEATRUE = new ErrorCode("versionHandshake.feature");
    public static final ErrorCode VERSIONING_DEV_MIN = new ErrorCode("versionHandshake.devMin");
    public static final ErrorCode VERSIONING_DEV_MAX = new ErrorCode("versionHandshake.devMax");
    public static final ErrorCode VERSIONING_SRV_MIN = new ErrorCode("versionHandshake.srvMin");
    public static final ErrorCode VERSIONING_SRV_MAX = new ErrorCode("versionHandshake.srvMax");
    //-----------------------------------------------
    // Internal.
    //-----------------------------------------------
    private String code;

    /**
     * Stores the key given by each static initializer; no check is made, so the value is whatever
     * literal the declaration passed. The field it sets is declared after all constants, which
     * does not matter: it is an instance field with no initializer, assigned here before the new
     * object is stored in its constant. Nothing else in the class assigns that field, so each key
     * stays fixed.
     */
    private ErrorCode(String code) {
        this.code = code;
    }

    /**
     * Returns the stored key unchanged; for QUEUE_MAX_SIZE_REACHED it yields
     * "queue.maxSizeReached". Every declaration here passes a string literal, so no constant
     * returns null. Two constants built from the same literal return equal strings, so callers
     * that need to tell constants apart compare the ErrorCode references rather than these
     * strings.
     */
    public String getCode() {
        return this.code;
    }
}
