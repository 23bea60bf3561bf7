/*
 * Processes version 2 register and unregister handshake messages and returns the signed OK reply
 * as bytes. Each request is checked in a fixed order: the PIN is present, the signature matches
 * the key stored for that PIN, and the message fields are valid; only then is lifecycle state
 * changed through the inherited register or unregister call. Replies are signed with an AES
 * registration key: the new one sent in a register, or the stored one for an unregister. Failures
 * are logged and rethrown as BadHandshakeMessageException for malformed or unauthentic input, or
 * as HandshakeInternalErrorException for server-side faults.
 */
package net.rim.wica.ag.services.device.registration;

import java.security.PrivateKey;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.admin.AdminService;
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
import net.rim.wica.ag.services.lifecycle.RegistrationKey;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairAccessException;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairService;
import net.rim.wica.ag.services.versioning.VersioningService;
import net.rim.wica.ag.services.versioning.VersioningServiceFactory;
import net.rim.wica.transport.handshake.HandshakeMessageException;
import net.rim.wica.transport.handshake.HandshakeMessageFactory;
import net.rim.wica.transport.handshake.OkV1;
import net.rim.wica.transport.handshake.RegisterV1;
import net.rim.wica.transport.handshake.UnregisterV1;
import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.KeyType;
import net.rim.wica.transport.security.SecurityProvider;
import net.rim.wica.transport.security.SecurityProviderException;
import net.rim.wica.versioning.DeviceVersions;
import net.rim.wica.versioning.ServerVersions;

public class HandshakeV2Handler extends HandshakeHandler
{
  /**
   * Gives the server version for a device version and creates the OK replies; the proxy that
   * builds this handler passes in its own factory.
   */
  private HandshakeMessageFactory _hmFactory;

  public HandshakeV2Handler(HandshakeMessageFactory hmFactory, String remoteAddr) {
    super(remoteAddr);
    _hmFactory = hmFactory;
  }

  public byte[] handleRegister(RegisterV1 m)
    throws BadHandshakeMessageException, HandshakeInternalErrorException
  {
    // An empty PIN is rejected before any lookup, since every later device query is keyed by the
    // PIN.
    String pin = m.getPIN();
    if (pin == null || pin.length() == 0) {
      logInvalidPinInRegister(pin);
      throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_INVALID_PIN_IN_REGISTER);
    }

    try {
      Device device = getDevice(pin);
      // Starts true, so when no device exists for the PIN, or the device holds no key of the
      // needed kind, the signature is not checked and the register goes ahead.
      boolean registerMessageAuthentic = true;
      // A reset-state register is checked against the stored reset key; an ordinary register is
      // checked against the stored primary registration key.
      if (m.resetState()) {
        if (device != null && device.getResetKey() != null) {
          // decodeDeviceKey throws an unchecked IllegalArgumentException if the stored key has no
          // encoded bytes, and none of the catches below handle it.
          Key resetKey = decodeDeviceKey(device.getResetKey());
          registerMessageAuthentic = m.verifySignature(resetKey);
        }
      } else {
        if (device != null && device.getPrimaryRegistrationKey() != null) {
          Key registrationKey = decodeDeviceKey(device.getPrimaryRegistrationKey());
          registerMessageAuthentic = m.verifySignature(registrationKey);
        }
      }
      if (!registerMessageAuthentic) {
        logRegisterInvalidSignature(pin);
        throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_REGISTER_INVALID_SIGNATURE);
      }

      // The signature is checked on the message as received. Only after that is the message
      // unsecured with the server's RSA private key, and every field below is read from the
      // unsecured message.
      Key serverPrivateKey = getServerPrivateKey();
      m.unsecure(serverPrivateKey);

      int messageVersion = m.getMessageVersion();
      int deviceVersion = m.getDeviceVersion();
      // The factory maps the device's version to the one this server uses, and the message must be
      // built for that version. For example, a message version of 1 when the factory gives 2 is
      // rejected as a version rollback.
      int serverVersion = _hmFactory.getServerVersion(deviceVersion);
      String reVersion = m.getReVersion();
      byte[] deviceVersions = m.getDeviceVersions();
      byte[] nonce = m.getNonce();
      byte[] encodedNewRegistrationKey = m.getRK();
      byte[] encodedNewResetKey = m.getResetKey();

      if (messageVersion != serverVersion) {
        logVersionRollbackInRegister(pin);
        throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_VERSION_ROLLBACK_IN_REGISTER);
      }

      if (reVersion == null || reVersion.length() == 0) {
        logInvalidReVersionInRegister(pin);
        throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_INVALID_RE_VERSION_IN_REGISTER);
      }

      if (deviceVersions == null) {
        logInvalidDeviceVersionsInRegister(pin);
        throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_INVALID_DEVICE_VERSIONS_IN_REGISTER);
      }

      if (nonce == null || nonce.length == 0) {
        logInvalidNonceInRegister(pin);
        throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_INVALID_NONCE_IN_REGISTER);
      }

      if (encodedNewRegistrationKey == null || encodedNewRegistrationKey.length == 0) {
        logInvalidNewRegistrationKeyInRegister(pin);
        throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_INVALID_NEW_REGISTRATION_KEY_IN_REGISTER);
      }

      if (encodedNewResetKey == null || encodedNewResetKey.length == 0) {
        logInvalidNewResetKeyInRegister(pin);
        throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_INVALID_NEW_REGISTRATION_KEY_IN_REGISTER);
      }

      // Deserializes the device's version list, lets the versioning service choose matching server
      // versions, and derives the per-feature versions that are stored with the registration.
      VersioningService versioning = VersioningServiceFactory.getInstance();
      DeviceVersions dvs = DeviceVersions.createByDeserializing(deviceVersions);
      ServerVersions svs = versioning.handshakeMatch(dvs);
      FeatureVersion[] featureVersions = versioning.getDeviceVersionInfo(dvs, svs, deviceVersion, serverVersion);
      // The receipt from the inherited register call supplies the device id and whether this is
      // the device's first handshake.
      DeviceRegistrationReceipt drr = register(pin, reVersion, featureVersions, encodedNewRegistrationKey, encodedNewResetKey, m.resetState(), false);
      long deviceId = drr.getDeviceId();
      long serverId = getServerId();
      boolean firstHandshake = drr.isFirstHandshake();
      byte[] serverVersions = svs.serialize();

      // Builds a version 2 OK reply that echoes the request's nonce, names both ids and returns
      // the chosen server versions.
      OkV1 okV1 = _hmFactory.createOkV1(2);
      okV1.setDeviceId(deviceId);
      okV1.setServerId(serverId);
      okV1.setFirstHandshake(firstHandshake);
      okV1.setNonce(nonce);
      okV1.setServerVersions(serverVersions);
      // The reply is signed with the new registration key the device has just sent, decoded as
      // AES, not with any key stored before this call.
      Key newRegistrationKey = decodeRegistrationKey(encodedNewRegistrationKey);
      okV1.sign(newRegistrationKey);

      logDeviceRegistration(pin);
      return okV1.serialize();
    }
    catch (CSConfigInvalidException e) {
      // CS configuration problems go back to the device as bad-message failures, each with its own
      // error code.
      logInvalidMds(pin, e);
      throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_CS_INVALID_ERROR);
    }
    catch (CSConfigNotFoundException e){
      logMdsNotFound(pin, e);
      throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_CS_NOT_FOUND_ERROR);
    }
    catch (CSConfigException e) {
      logMdsError(pin, e);
      throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_CS_ERROR);
    }
    //other errors conditions
    catch (HandshakeMessageException e) {
      // A malformed message is reported as a bad message. Security provider errors and other AG
      // errors below are server faults and become internal errors.
      logRegisterMessageError(pin, e);
      throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_REGISTER_MESSAGE_ERROR);
    }
    catch (SecurityProviderException e) {
      logRegisterError(pin, e);
      throw new HandshakeInternalErrorException(ErrorCode.DEVICE_REGISTRATION_REGISTER_ERROR);
    }
    catch (BadHandshakeMessageException e) {
      throw e;
    }
    catch (AGException e) {
      logRegisterError(pin, e);
      throw new HandshakeInternalErrorException(ErrorCode.DEVICE_REGISTRATION_REGISTER_ERROR);
    }

  }

  /**
   * Unlike register, an unknown device is an error here. getDevice throws DeviceNotFoundException,
   * which becomes a bad message with its own code.
   */
  public byte[] handleUnregister(UnregisterV1 m)
    throws HandshakeInternalErrorException, BadHandshakeMessageException
  {
    String pin = m.getPIN();
    if (pin == null || pin.length() == 0) {
      logInvalidPinInUnregister(pin);
      throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_INVALID_PIN_IN_UNREGISTER);
    }

    try {

      LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
      long deviceId = lifecycleService.getDeviceID(pin);
      Device device = lifecycleService.getDevice(deviceId);

      Key registrationKey = getRegistrationKey(pin);
      // Starts false, so a device with no stored registration key can never unregister.
      boolean unregisterMessageAuthentic = false;
      if (registrationKey != null) {
        unregisterMessageAuthentic = m.verifySignature(registrationKey);
      }
      if (!unregisterMessageAuthentic) {
        logUnregisterInvalidSignature(pin);
        throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_UNREGISTER_INVALID_SIGNATURE);
      }

      int messageVersion = m.getMessageVersion();
      byte[] nonce = m.getNonce();
      if (nonce == null || nonce.length == 0) {
        logInvalidNonceInUnregister(pin);
        throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_INVALID_NONCE_IN_UNREGISTER);
      }

      // The message version must equal the security version recorded for the device. For example,
      // a device stored with version 2 cannot unregister with a version 1 message.
      if (messageVersion != device.getSecurityVersion()) {
        logWrongVersionUnregister(pin);
        throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_WRONG_VERSION_UNREGISTER);
      }
      // State changes only after the signature, nonce and version all pass. The reply is built
      // afterwards, so a failure while building or signing it leaves the device already
      // unregistered.
      unregister(device);

      OkV1 okV1 = _hmFactory.createOkV1(2);
      long serverId = getServerId();

      okV1.setDeviceId(deviceId);
      okV1.setNonce(nonce);
      okV1.setServerId(serverId);
      // An unregister reply carries no server versions and no first-handshake flag, and it is
      // signed with the same stored key the request was verified against.
      okV1.setServerVersions(null);
      okV1.sign(registrationKey);

      logDeviceUnregistration(pin);
      return okV1.serialize();
    }
    catch (DeviceNotFoundException e) {
      logUnregisterForNonexistingDevice(pin);
      throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_UNREGISTER_FOR_NONEXISTING_DEVICE);
    }
    catch (HandshakeMessageException e) {
      logUnregisterMessageError(e);
      throw new BadHandshakeMessageException(ErrorCode.DEVICE_REGISTRATION_UNREGISTER_MESSAGE_ERROR);
    }
    catch (SecurityProviderException e) {
      logUnregisterError(pin, e);
      throw new HandshakeInternalErrorException(ErrorCode.DEVICE_REGISTRATION_UNREGISTER_MESSAGE_ERROR);
    }
    catch (BadHandshakeMessageException e) {
      throw e;
    }
    catch (AGException e) {
      logUnregisterError(pin, e);
      throw new HandshakeInternalErrorException(ErrorCode.DEVICE_REGISTRATION_UNREGISTER_MESSAGE_ERROR);
    }
  }

  /**
   * Asks the admin service for the server's id on every call; the value is not cached.
   */
  private long getServerId()
    throws AGException
  {
    AdminService adminService = AdminServiceFactory.createAdminService();
    return adminService.getID();
  }

  /**
   * Decodes raw registration-key bytes as an AES key. It is used for the new key in a register,
   * which is not stored yet.
   */
  private Key decodeRegistrationKey(byte [] registrationKey)
    throws SecurityProviderException
  {
    SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
    SecurityProvider sp = ssf.createSecurityProvider();
    return sp.decodeKey(KeyType.AES, registrationKey);
  }

  /**
   * Looks up the stored primary registration key for a PIN and decodes it as AES. Returns null
   * when the device, its key or the key's bytes are missing, but a LifecycleException from the id
   * lookup still propagates.
   */
  private Key getRegistrationKey(String pin)
    throws LifecycleException, SecurityProviderException
  {
    Key registrationKey = null;
    LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
    long deviceId = lifecycleService.getDeviceID(pin);
    Device device = null;
    try {
      device = lifecycleService.getDevice(deviceId);
    }
    catch (DeviceNotFoundException e) {
      // will be returning null
    }
    if (device != null) {
      RegistrationKey rk = device.getPrimaryRegistrationKey();
      if (rk != null) {
        byte[] encodedRegistrationKey = rk.getEncoded();
        if (encodedRegistrationKey != null) {
          SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
          SecurityProvider sp = ssf.createSecurityProvider();
          registrationKey = sp.decodeKey(KeyType.AES, encodedRegistrationKey);
        }
      }
    }
    return registrationKey;
  }

  /**
   * Returns the stored device for a PIN, or null when getDevice reports it missing; errors from
   * getDeviceID are not caught.
   */
  private Device getDevice(String pin)
    throws LifecycleException
  {
    LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
    long deviceId = lifecycleService.getDeviceID(pin);
    Device device = null;
    try {
      device = lifecycleService.getDevice(deviceId);
    }
    catch (DeviceNotFoundException e) {
      // will be returning null
    }
    return device;
  }

  /**
   * Decodes a stored device key as AES. A null key or null encoded bytes fails with
   * IllegalArgumentException instead of being passed on.
   */
  private Key decodeDeviceKey(RegistrationKey deviceKey)
    throws SecurityProviderException
  {
    if (deviceKey == null || deviceKey.getEncoded() == null)
    {
      throw new IllegalArgumentException("Encoded key cannot be null");
    }
    SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
    SecurityProvider sp = ssf.createSecurityProvider();
    return sp.decodeKey(KeyType.AES, deviceKey.getEncoded());
  }


  /**
   * Wraps the server's java.security private key as an RSA Key, used to unsecure register
   * messages.
   */
  private Key getServerPrivateKey()
    throws ServerKeyPairAccessException
  {
    SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
    ServerKeyPairService skps = ssf.createServerKeyPairService();
    PrivateKey nativeServerPrivateKey =  skps.getPrivateKey();
    return new Key(nativeServerPrivateKey, KeyType.RSA);
  }

}
