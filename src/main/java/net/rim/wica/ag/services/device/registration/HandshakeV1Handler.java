package net.rim.wica.ag.services.device.registration;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.base.stream.BinaryStreamException;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.cs.CSConfigException;
import net.rim.wica.ag.services.cs.CSConfigInvalidException;
import net.rim.wica.ag.services.cs.CSConfigNotFoundException;
import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DeviceNotFoundException;
import net.rim.wica.ag.services.lifecycle.FeatureVersion;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairService;
import net.rim.wica.ag.services.versioning.VersioningService;
import net.rim.wica.ag.services.versioning.VersioningServiceFactory;

/**
 * This handler performs handshake handling of version 1 handshake messages.
 */
public class HandshakeV1Handler extends HandshakeHandler {
    /**
     * Constructor.
     * 
     * @param remoteAddr Address of the remote end that sent handshake message.
     */
    public HandshakeV1Handler(String remoteAddr) {
        super(remoteAddr);
    }

    /**
     * Handles a v1 Register message.
     * 
     * @param pin               Device PIN.
     * @param reVersion         Relationship model version.
     * @param devicePublicKey   Device public key.
     * @return Packed Register message response message
     * @throws BadHandshakeMessageException If handshake message contains wrong
     *          data that prevents its processing.
     * @throws HandshakeInternalErrorException If error occurs while trying to
     *          process the message.
     */
    public byte[] handleV1Regsiter(String pin, String reVersion, byte[] devicePublicKey)
        throws BadHandshakeMessageException, HandshakeInternalErrorException {
        try {
            // Ensure that a downgrade registration is not allowed.
            int registerdDeviceSecurityVersion = getRegisteredDeviceSecurityVersion(pin);
            if (registerdDeviceSecurityVersion > 1) {
                // Trying to do a downgrade, so log a message and send a
                // message so the device knows what has happened.
                logVersionDowngradeRegister(pin);
                throw new BadHandshakeMessageException(
                    ErrorCode.DEVICE_REGISTRATION_VERSION_DOWNGRADE_REGISTER);
            }

            // Ensure we have the device key.
            if ((devicePublicKey == null) || (devicePublicKey.length == 0)) {
                logInvalidDevicePublicKeyInRegister(pin);
                throw new 
                    BadHandshakeMessageException(
                        ErrorCode.DEVICE_REGISTRATION_INVALID_DEVICE_PUBLIC_KEY_IN_REGISTER);
            }
            
            if (reVersion == null) {
                // The relationship model version must be set.
                reVersion = "1.0.1.0";
            }

            VersioningService versioning = VersioningServiceFactory.getInstance();
            FeatureVersion[] featureVersions = versioning.getDefaultVersions();
            
            // register the device
            DeviceRegistrationReceipt drr = register(pin, reVersion, featureVersions, devicePublicKey, null, false, true);
            long deviceId = drr.getDeviceId();
            long serverId = AdminServiceFactory.createAdminService().getID();
            SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
            ServerKeyPairService skpService = ssf.createServerKeyPairService();
            byte[] serverPublicKey = skpService.getPublicKey().getEncoded();

            logDeviceRegistration(pin);
            return packResult(deviceId, serverId, serverPublicKey);
        } catch (CSConfigInvalidException e) {
            logInvalidMds(pin, e);
            throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_CS_INVALID_ERROR);
        } catch (CSConfigNotFoundException e) {
            logMdsNotFound(pin, e);
            throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_CS_NOT_FOUND_ERROR);
        } catch(CSConfigException e) {
            logMdsError(pin, e);
            throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_CS_ERROR);
        } catch (BadHandshakeMessageException e) {
            throw e;
        } catch (AGException e) {
            logRegisterError(pin, e);
            throw new HandshakeInternalErrorException(ErrorCode.DEVICE_REGISTRATION_REGISTER_ERROR);
        } catch (BinaryStreamException e) {
            logRegisterError(pin, e);
            throw new HandshakeInternalErrorException(ErrorCode.DEVICE_REGISTRATION_REGISTER_ERROR);            
        }
    }

    /**
     * Packs the given values into message buffer.
     * 
     * @param deviceId          Device ID..
     * @param serverId          Server ID.
     * @param serverPublicKey   Server's public key.
     * @return Packed Register message response message
     * @throws BinaryStreamException    If error occurs while writing.
     */
    private byte[] packResult(long deviceId, long serverId,
                              byte[] serverPublicKey)
        throws BinaryStreamException {
        BinaryOutputStream bos = new BinaryOutputStream();
        bos.writeString(null);
        bos.writeLong(deviceId);
        bos.writeLong(serverId);
        bos.writeBytes(serverPublicKey);

        return bos.toByteArray();
    }
    
    /**
     * Handles a v1 Unregister message.
     * 
     * @param pin Device PIN.
     * @throws BadHandshakeMessageException If Unregister message contains wrong 
     *          data that prevents its processing.
     * @throws HandshakeInternalErrorException If error occurs while trying to
     *          process the message.
     */
    public void handleV1Unregsiter(String pin)
        throws BadHandshakeMessageException, HandshakeInternalErrorException {
        try {
            LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
            long deviceId = lifecycleService.getDeviceID(pin);
            Device device = lifecycleService.getDevice(deviceId);

            // We can only do a v1 unregister for devices that have not been registered via a v2 handshake.
            
            int registerdDeviceSecurityVersion = device.getSecurityVersion();

            if (registerdDeviceSecurityVersion > 1) {
                // The device has been registered via a v2 handshake. Let it know what happened.
                logWrongVersionUnregister(pin);
                throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_WRONG_VERSION_UNREGISTER);
            }
            unregister(device);
            logDeviceUnregistration(pin);
        } catch (DeviceNotFoundException e) {
            // no problem, the device didn't exist in the MSS anyway
            logUnregisterForNonexistingDevice(pin);
        } catch (LifecycleException e) {
            logUnregisterError(pin, e);
            throw new HandshakeInternalErrorException(ErrorCode.DEVICE_REGISTRATION_UNREGISTER_ERROR);
        } catch (AdminException e) {
            logUnregisterError(pin, e);
            throw new HandshakeInternalErrorException(ErrorCode.DEVICE_REGISTRATION_UNREGISTER_ERROR);
        }
    }

    /**
     * Returns security version of a registered device.
     * 
     * @param pin Device PIN.
     * @return security version of a registered device with specified PIN,
     *          -1 if the device has not been registered.
     * @throws LifecycleException If there is a problem with the DeviceService
     */
    private int getRegisteredDeviceSecurityVersion(String pin) throws LifecycleException {
        int deviceSecurityVersion;
        try {
            LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
            long deviceId = lifecycleService.getDeviceID(pin);
            Device device = lifecycleService.getDevice(deviceId);
            deviceSecurityVersion = device.getSecurityVersion();
        } catch (DeviceNotFoundException e) {
            deviceSecurityVersion = -1;
        }
        return deviceSecurityVersion;
    }
}
