/*
 * Supplies the transport security layer with keys. The server's RSA private key comes from the
 * server key-pair service. Per-device keys are read from the lifecycle device record and decoded
 * by the security provider: the primary public key as ECDSA, and the primary and secondary
 * registration keys as AES. The three services are obtained once in the constructor and reused by
 * every call. Lookups return null when the device, the key or its encoded bytes are absent, and
 * rethrow lookup or decoding failures as KeyProviderException with the cause kept.
 */
package net.rim.wica.ag.services.security.device.transport.provider;

import java.security.PrivateKey;

import net.rim.wica.ag.services.lifecycle.Device;
import net.rim.wica.ag.services.lifecycle.DeviceNotFoundException;
import net.rim.wica.ag.services.lifecycle.DevicePublicKey;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.lifecycle.RegistrationKey;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairAccessException;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairService;
import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.KeyProvider;
import net.rim.wica.transport.security.KeyProviderException;
import net.rim.wica.transport.security.KeyType;
import net.rim.wica.transport.security.SecurityProvider;
import net.rim.wica.transport.security.SecurityProviderException;

public class ServerKeyProvider implements KeyProvider  {
    /**
     * Used for every device lookup by id.
     */
    private LifecycleService _ds;
    /**
     * Turns stored encoded key bytes into transport Key objects of a requested KeyType.
     */
    private SecurityProvider _sp;
    private ServerKeyPairService _skps;
    
    public ServerKeyProvider() {
        SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
        _skps = ssf.createServerKeyPairService();
        _sp = ssf.createSecurityProvider();
        _ds = LifecycleServiceFactory.createLifecycleService();
    }

    public Key getPrivateKey()
        throws KeyProviderException
    {
        try {
            PrivateKey nativePrivateKey = _skps.getPrivateKey();
            // The native key is wrapped and tagged RSA. A failure reading the key pair becomes a
            // KeyProviderException.
            return new Key(nativePrivateKey, KeyType.RSA);
        } catch (ServerKeyPairAccessException e) {
            throw new KeyProviderException(e);
        }
    }

    public Key getRemotePublicKey(long id)
        throws KeyProviderException
    {
        Key key = null;
        try {
            Device device = _ds.getDevice(id);
            // Any link in the chain may be absent. A null at any level leaves key null, so callers
            // must handle a null return for a device with no usable public key.
            if( device != null) {
                 DevicePublicKey primaryPublicKey = device.getPrimaryPublicKey();
                 if( primaryPublicKey != null ) {
                     byte[] encodedPrimaryPublicKey = primaryPublicKey.getEncoded();
                     if( encodedPrimaryPublicKey != null ) {
                         key = _sp.decodeKey(KeyType.ECDSA, encodedPrimaryPublicKey);
                     }
                 }
            }
            return key;
        } catch (DeviceNotFoundException e) {
            throw new KeyProviderException(e);
        } catch (SecurityProviderException e) {
            throw new KeyProviderException(e);
        } catch (LifecycleException e) {
            throw new KeyProviderException(e);
        }
    }

    public Key getPrimaryRegistrationKey(long id)
        throws KeyProviderException
    {
        Key key = null;
        try {
            Device device = _ds.getDevice(id);
            if( device != null) {
                 RegistrationKey primaryRegKey = device.getPrimaryRegistrationKey();
                 if( primaryRegKey != null ) {
                     byte[] encodedPrimaryRegKey = primaryRegKey.getEncoded();
                     if( encodedPrimaryRegKey != null ) {
                         // Registration keys are decoded as AES, unlike the ECDSA device public
                         // key.
                         key = _sp.decodeKey(KeyType.AES, encodedPrimaryRegKey);
                     }
                 }
            }
            return key;
        } catch (DeviceNotFoundException e) {
            throw new KeyProviderException(e);
        } catch (SecurityProviderException e) {
            throw new KeyProviderException(e);
        } catch (LifecycleException e) {
            throw new KeyProviderException(e);
        }

    }

    public Key getSecondaryRegistrationKey(long id)
        throws KeyProviderException
    {
        Key key = null;
        try {
            Device device = _ds.getDevice(id);
            if( device != null) {
                 RegistrationKey secondaryRegKey = device.getSecondaryRegistrationKey();
                 if( secondaryRegKey != null ) {
                     byte[] encodedSecondaryRegKey = secondaryRegKey.getEncoded();
                     if( encodedSecondaryRegKey != null ) {
                         // Handled the same way as the primary key, but reads the secondary
                         // registration key. Returns null when the device has none.
                         key = _sp.decodeKey(KeyType.AES, encodedSecondaryRegKey);
                     }
                 }
            }
            return key;
        } catch (DeviceNotFoundException e) {
            throw new KeyProviderException(e);
        } catch (SecurityProviderException e) {
            throw new KeyProviderException(e);
        } catch (LifecycleException e) {
            throw new KeyProviderException(e);
        }
    }

    public Key getResetKey(long id)
        throws KeyProviderException
    {
        throw new UnsupportedOperationException("This operation has not yet been implemented");
    }
}
