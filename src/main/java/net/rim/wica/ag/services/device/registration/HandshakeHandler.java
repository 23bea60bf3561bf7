package net.rim.wica.ag.services.device.registration;

import java.sql.Timestamp;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceException;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.cs.CSConfigException;
import net.rim.wica.ag.services.cs.CSConfigInvalidException;
import net.rim.wica.ag.services.cs.CSConfigNotFoundException;
import net.rim.wica.ag.services.cs.CSConfigService;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DevicePublicKey;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.ag.services.lifecycle.DeviceWicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.FeatureVersion;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.lifecycle.RegistrationKey;

import org.apache.commons.logging.Log;

/**
 * This handler performs handshake processing for all versions of
 * handshake. For each handshake version the derived classes subclass this
 * base class adding the version handling functionality.
 */
public class HandshakeHandler {
    /** Logger. */
    private static Log _logger = LogFactory.getLog(DeviceInitListener.class);

    /** Address of the remote end that sent handshake message. */
    private String _remoteAddr;

    /**
     * Constructor.
     * 
     * @param remoteAddr Address of the remote end that sent handshake message.
     */
    public HandshakeHandler(String remoteAddr) {
        _remoteAddr = remoteAddr;
    }

    /**
     * Returns address of the remote end that sent handshake message.
     * 
     * @return Address of the remote end that sent handshake message.
     */
    protected String getRemoteAddress() {
        return _remoteAddr;
    }

    /**
     * Registers a device in the device service.
     * 
     * @param pin               Device PIN.
     * @param reVersion         Relationship model version.
     * @param featureVersions   Requested feature version.
     * @param key               Device's key.
     * @param resetKey          Device's reset key.
     * @param isReset           If true then this is a reset operation.
     * @param oldHandshake      If true then we are registering a pre-v2
     *                          handshake supported device.
     * @return Device registration receipt.
     * @throws CSConfigNotFoundException    If no CS configuration can be found
     *                                      for a given device (e.g. address was
     *                                      outside provisioned assignments).
     * @throws CSConfigInvalidException     If configuration for a given device
     *                                      is invalid.
     * @throws CSConfigException            If other CS configuration related
     *                                      error occured.
     * @throws LifecycleException           If other failures occured while
     *                                      working with the device service.
     * @throws WicletNotFoundException      If the internal ID for the SMW
     *                                      could not be found.
     * @throws ApplicationServiceException  If could not obtain the internal
     *                                      ID for the SMW.
     */
    protected DeviceRegistrationReceipt register(String pin, String reVersion,
                                                 FeatureVersion[] featureVersions,
                                                 byte[] key, byte[] resetKey,
                                                 boolean isReset,
                                                 boolean oldHandshake)
            throws CSConfigNotFoundException, CSConfigInvalidException,
            CSConfigException, LifecycleException, WicletNotFoundException,
            ApplicationServiceException {
        CSConfigService csService = CSConfigServiceFactory.createCSConfigService();
        MDS cs;
        if (!csService.isSingleDomainMode()) {
            cs = csService.getCS(_remoteAddr);
        } else {
            cs = csService.getDummyCS();
        }
        
        LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
        ApplicationService applicationService = ApplicationServiceFactory.createApplicationService();
        
        boolean firstHandshake;
        if (oldHandshake) {
            // Create the PIN and add the CS
            DevicePublicKey dpk = DevicePublicKey.create(key);
            firstHandshake = lifecycleService.createDevice(pin, cs, true, dpk, reVersion, featureVersions);
        } else {
            RegistrationKey regKey = RegistrationKey.create(key);
            RegistrationKey resKey = RegistrationKey.create(resetKey);
            // Create the PIN and add the CS
            firstHandshake = lifecycleService.createDevice(pin, cs, true, regKey, reVersion,
                                                           featureVersions, resKey, isReset);
        }

        long deviceId = lifecycleService.getDeviceID(pin);
        
        long intSysId = getWicletIdForSystemMessages(lifecycleService, applicationService, deviceId);
        
        // Remove the previous SMW and put the current one on
        try {
            DeviceWiclet dw = lifecycleService.getDeviceWicletExternal(deviceId, 0L);
            if (dw.getWicletID() != intSysId) {
                lifecycleService.removeWicletFromDevice(deviceId, dw.getWicletID());
            }
        } catch (DeviceWicletNotFoundException e) {
            //not a problem, just means that the SMW is missing
        }

        lifecycleService.addWicletToDevice(deviceId, intSysId, 0L, new Timestamp(System.currentTimeMillis()), false);
        
        return new DeviceRegistrationReceipt(deviceId, firstHandshake);
    }
    
    /**
     * Removes a device from the MSS.
     * 
     * @param device Device to remove.
     * @return The device's ID.
     * @throws LifecycleException   If there are problems in the Lifecycle
     *                              module.
     * @throws AdminException       If there are problems in the Admin module.
     */
    protected long unregister(Device device) throws LifecycleException, AdminException {
        long deviceId = device.getDeviceID();
        
        LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();        
        lifecycleService.removeDevice(deviceId);
        
        return deviceId;
    }

    /**
     * Logs an invalid MDS.
     * 
     * @param pin   Device PIN.
     * @param e     The exception reported.
     */
    protected void logInvalidMds(String pin, Exception e) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_CS_INVALID_ERROR);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        msg.addException(e);
        _logger.error(msg, e);
    }

    /**
     * Logs an invalid MDS.
     * 
     * @param pin       Device PIN.
     * @param mdsUrl    MDS URL.
     */
    protected void logInvalidMds(String pin, String mdsUrl) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_CS_INVALID_ERROR);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        msg.addParm(ErrorCode.PARM_CS_URL, mdsUrl);
        _logger.error(msg);
    }

    /**
     * Logs that the MDS was not found.
     * 
     * @param pin   Device PIN.
     * @param e     The exception reported.
     */
    protected void logMdsNotFound(String pin, Exception e) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_CS_NOT_FOUND_ERROR);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        msg.addException(e);
        _logger.error(msg, e);
    }

    /**
     * Logs an MDS related error.
     * 
     * @param pin   Device PIN.
     * @param e     The exception reported.
     */
    protected void logMdsError(String pin, Exception e) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_CS_ERROR);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        msg.addException(e);
        _logger.error(msg, e);
    }

    /**
     * Logs the error reported when a device is registered.
     * 
     * @param pin   Device PIN.
     * @param e     The exception reported.
     */
    protected void logRegisterError(String pin, Exception e) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_REGISTER_ERROR);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        msg.addException(e);
        _logger.error(msg, e);
    }

    /**
     * Logs the error reported when a device is unregistered.
     * 
     * @param pin   Device PIN.
     * @param e     The exception reported.
     */
    protected void logUnregisterError(String pin, Exception e) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_UNREGISTER_ERROR);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        msg.addException(e);
        _logger.error(msg, e);
    }
    
    /**
     * Logs the error reporting wrong device PIN.
     * 
     * @param pin   Device PIN.
     */
    protected void logInvalidPinInRegister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_PIN_IN_REGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting inconsistent nonce value.
     * 
     * @param pin   Device PIN.
     */
    protected void logInvalidNonceInRegister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_NONCE_IN_REGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting fail to parse relationship model version.
     * 
     * @param pin   Device PIN.
     */
    protected void logInvalidReVersionInRegister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_RE_VERSION_IN_REGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting fail to parse device versions TLV.
     * 
     * @param pin   Device PIN.
     */
    protected void logInvalidDeviceVersionsInRegister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_DEVICE_VERSIONS_IN_REGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting fail to parse new registration key TLV.
     * 
     * @param pin   Device PIN.
     */
    protected void logInvalidNewRegistrationKeyInRegister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_NEW_REGISTRATION_KEY_IN_REGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting fail to parse new reset key TLV.
     * 
     * @param pin   Device PIN.
     */
    protected void logInvalidNewResetKeyInRegister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_NEW_REGISTRATION_KEY_IN_REGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting fail to sufficient bytes in device key data
     * byte array.
     * 
     * @param pin   Device PIN.
     */
    protected void logInvalidDevicePublicKeyInRegister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_DEVICE_PUBLIC_KEY_IN_REGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting invalid signature in register message.
     * 
     * @param pin   Device PIN.
     */
    protected void logRegisterInvalidSignature(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_REGISTER_INVALID_SIGNATURE);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting security version rollback in register message.
     * 
     * @param pin   Device PIN.
     */
    protected void logVersionRollbackInRegister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_VERSION_ROLLBACK_IN_REGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting security version downgrade in register message.
     * 
     * @param pin   Device PIN.
     */
    protected void logVersionDowngradeRegister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_VERSION_DOWNGRADE_REGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs that there was problem with processing Register message.
     * 
     * @param pin   Device PIN.
     * @param e     Error.
     */
    protected void logRegisterMessageError(String pin, Exception e) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_REGISTER_MESSAGE_ERROR);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        msg.addException(e);
        _logger.error(msg, e);
    }
    
    /**
     * Logs the error reporting wrong device PIN.
     * 
     * @param pin   Device PIN.
     */
    protected void logInvalidPinInUnregister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_PIN_IN_UNREGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting too early request (e.g. repeat of previous
     * valid messages).
     * 
     * @param pin   Device PIN.
     */
    protected void logInvalidNonceInUnregister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_NONCE_IN_UNREGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs the error reporting invalid signature in Unregister message.
     * 
     * @param pin   Device PIN.
     */
    protected void logUnregisterInvalidSignature(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_UNREGISTER_INVALID_SIGNATURE);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs that the unregister message refered to a device that doesn't exist.
     *
     * @param pin   Device PIN.
     */
    protected void logUnregisterForNonexistingDevice(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_UNREGISTER_FOR_NONEXISTING_DEVICE);
            msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
            _logger.error(msg);
    }
    
    /**
     * Logs the error reporting wrong handshake version for unregister
     * message.
     * 
     * @param pin   Device PIN.
     */
    protected void logWrongVersionUnregister(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_WRONG_VERSION_UNREGISTER);
        msg.addParm(ErrorCode.PARM_DEVICE_PIN, pin);
        _logger.error(msg);
    }
    
    /**
     * Logs that there was problem with processing Unregister message.
     * 
     * @param e     Error.
     */
    protected void logUnregisterMessageError(Exception e) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_UNREGISTER_MESSAGE_ERROR);
        msg.addException(e);
        _logger.error(msg, e);
    }
    
    /**
     * Logs that server cannot process request due to server side error.
     * 
     * @param e     Error.
     */
    protected void logServerCertificateError(Exception e) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_SERVER_CERTIFICATE_ERROR);
        msg.addException(e);
        _logger.error(msg, e);
    }
    
    /**
     * Logs error for unexpected problem with Hello message processing.
     * 
     * @param e     Error.
     */
    protected void logHelloMessageError(Exception e) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_HELLO_MESSAGE_ERROR);
        msg.addException(e);
        _logger.error(msg, e);
    }
    
    /**
     * Logs that there was problem parsing the message.
     */
    protected void logInvalidMessage() {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_MESSAGE);
        _logger.error(msg);
    }
    
    /**
     * Logs invalid handshake message version.
     */
    protected void logInvalidMessageVersion() {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_INVALID_MESSAGE_VERSION);
            _logger.error(msg);
    }

    /**
     * Logs that sending reply to the device caused error.
     * 
     * @param e     Error.
     */
    protected void logSendingResponseError(Exception e) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME,
            ErrorCode.DEVICE_REGISTRATION_SENDING_RESPONSE_ERROR);
        msg.addException(e);
        _logger.error(msg, e);
    }
    
    /**
     * Logs that the device was registered successfully.
     * 
     * @param pin   Device PIN.
     */
    protected void logDeviceRegistration(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME, 
            ErrorCode.DEVICE_REGISTRATION_DEVICE_REGISTRATION_SUCCESSFUL);
        msg.addParm(
            ErrorCode.PARM_DEVICE_PIN, 
            pin.toUpperCase());
        _logger.info(msg);
    }
        
    /**
     * Logs that the device was unregistered successfully.
     * 
     * @param pin   Device PIN.
     */
    protected void logDeviceUnregistration(String pin) {
        LogMessage msg = LogUtil.createLogMessage(
            ErrorCode.DEVICE_REGISTRATION_NAME, 
            ErrorCode.DEVICE_REGISTRATION_DEVICE_UNREGISTRATION_SUCCESSFUL);
        msg.addParm(
            ErrorCode.PARM_DEVICE_PIN, 
            pin.toUpperCase());
        _logger.info(msg);
    }

    /**
     * Returns the internal ID of the system messages wiclet matching the
     * device's system messages version.
     */
    private long getWicletIdForSystemMessages(LifecycleService lifecycleService,
                                              ApplicationService applicationService, long deviceId)
	    throws ApplicationServiceException, WicletNotFoundException, LifecycleException {
		Device dev = lifecycleService.getDevice(deviceId);
		String wicVer = dev.getSystemMsgsVersion();
		return applicationService.getInternalWicletID("rim.net/mds/systemmessages", wicVer, "en");
	}

}
